package symetor.minterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import symetor.pub.PublicFunc;
import symetor.pubUI.VUBar;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** Recording from the microphone into MP3, MIDI and AAC, with the VU bar. */
@RunWith(RobolectricTestRunner.class)
public class RGGRecorderTest {
	Context ctx = RuntimeEnvironment.getApplication();

	/** The samples the microphone delivered. */
	static volatile long sample;

	/** The device's microphone: a 440 Hz tone of amplitude 10000, delivered in real time. */
	static void microphone(final int sampleRate) {
		// Reset for each recording. It is written by whichever thread reads the microphone and
		// read by the test, hence volatile.
		sample = 0;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, sample++) {
					data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * sample / sampleRate));
				}
				try {
					// Sleeping for the buffer's length paces reads at real time: 1024 samples at
					// 44100 Hz sleep 23 ms.
					Thread.sleep(size * 1000L / sampleRate);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	static class LevelBar extends VUBar {
		volatile short level;

		LevelBar(Context ctx) {
			super(ctx, null);
		}

		@Override
		public void setVU(short[] pcm) {
			level = pcm[0];
			super.setVU(pcm);
		}
	}

	byte[] record(int mode, int sampleRate, VUBar bar) throws Exception {
		microphone(sampleRate);
		RGGRecorder rec = new RGGRecorder(ctx);
		assertTrue(rec.init("1.0.0", 168));
		assertTrue(rec.initRecorder(mode));
		rec.setVUBar(bar);
		File f = new File(PublicFunc.getRECORD_PATH(ctx), "rec." + rec.getSuffix(mode));
		rec.startRecord(f.getPath());
		assertTrue(rec.getIsRecording());
		// Records 1.5 s. The pause after stopRecord gives the file time to be completed before it
		// is read.
		Thread.sleep(1500);
		rec.stopRecord();
		Thread.sleep(300);
		return Files.readAllBytes(f.toPath());
	}

	static int u(byte b) {
		// Java bytes are signed, and masking gives 0 to 255 for comparing with hex constants.
		return b & 0xff;
	}

	@Test
	public void mp3RecordingHoldsMpegFramesAndTheVuBarGetsTheLevels() throws Exception {
		LevelBar bar = new LevelBar(ctx);
		bar.setChn(1);
		bar.startWork();
		byte[] mp3 = record(RGGRecorder.ENC_MP3, 44100, bar);
		bar.stopWork();
		assertTrue(bar.level > 9000);
		// a bar from a layout works with its default channels
		VUBar plain = new VUBar(ctx, null);
		plain.startWork();
		plain.setVU(new short[] { 1000 });
		plain.stopWork();
		// MPEG-1 layer III at 96 kbps and 44100 Hz: frames of 313 bytes, 314 when padded
		int pos = 0;
		for (int frame = 0; frame < 20; frame++) {
			assertEquals(0xFF, u(mp3[pos]));
			// The mask drops the protection bit, so frames with or without a CRC both pass.
			assertEquals(0xFA, u(mp3[pos + 1]) & 0xFE);
			assertEquals(0x70, u(mp3[pos + 2]) & 0xF0);
			// 144 × 96000 / 44100 = 313.5, truncated to 313. The padding bit is bit 1 of the third
			// header byte.
			pos += 313 + ((mp3[pos + 2] >> 1) & 1);
		}
	}

	@Test
	public void midiRecordingHoldsTheTonesNote() throws Exception {
		byte[] mid = record(RGGRecorder.ENC_MID, 11025, null);
		// The header chunk is 14 bytes, so the track chunk starts at 14. Its 8-byte header ends at
		// 22, the delta time takes 22, and the program change comes at 23.
		assertEquals("MThd", new String(mid, 0, 4, "US-ASCII"));
		assertEquals("MTrk", new String(mid, 14, 4, "US-ASCII"));
		// the instrument, then A4 (note 69) held as one note
		assertEquals(0xC0, u(mid[23]));
		assertEquals(0, mid[24]);
		int on = 0;
		// 0x90 is a note-on on channel 0. The bound keeps i + 1 inside the array.
		for (int i = 25; i < mid.length - 2; i++) {
			if (u(mid[i]) == 0x90) {
				on++;
				assertEquals(69, mid[i + 1]);
			}
		}
		assertEquals(1, on);
	}

	@Test
	public void aacRecordingHoldsAdtsFrames() throws Exception {
		// the device's AAC codec, as Robolectric stands it in: 1024 samples a frame, handed on as they are
		ShadowMediaCodec.addEncoder(AACEncoder.MIME, new ShadowMediaCodec.CodecConfig(2048, 2048,
				new ShadowMediaCodec.CodecConfig.Codec() {
					public void process(ByteBuffer in, ByteBuffer out) {
						// The codec copies its input unchanged, so the output size equals the PCM
						// bytes read.
						out.put(in);
					}
				}));
		byte[] aac = record(RGGRecorder.ENC_AAC, 44100, null);
		int pos = 0, frames = 0;
		while (pos < aac.length) {
			assertEquals(0xFF, u(aac[pos]));
			// 0xF1 means no CRC, so every header is 7 bytes, which the size check below relies on.
			assertEquals(0xF1, u(aac[pos + 1]));
			// AAC LC, 44100 Hz (index 4), one channel
			assertEquals(0x50, u(aac[pos + 2]));
			assertEquals(0x40, u(aac[pos + 3]) & 0xC0);
			// The 13-bit frame length takes the low 2 bits of byte 3, all of byte 4 and the top 3
			// bits of byte 5. It counts the header too.
			pos += ((aac[pos + 3] & 3) << 11) | (u(aac[pos + 4]) << 3) | (u(aac[pos + 5]) >> 5);
			frames++;
		}
		assertEquals(aac.length, pos);
		// Each frame is a 7-byte header plus raw 16-bit samples, so the payload is 2 bytes per
		// sample read.
		assertTrue(frames > 5);
		// every sample read, the last read's too, is in the file (the codec hands them on as they are)
		assertEquals(2 * sample, aac.length - 7 * frames);
	}

	@Test
	public void pcmEncoderWritesLittleEndianSamples() throws Exception {
		File f = new File(PublicFunc.getRECORD_PATH(ctx), "raw.pcm");
		PCMEncoder enc = new PCMEncoder();
		assertTrue(enc.openfile(f.getPath()));
		// encode returns the number of samples written. Little-endian order gives 0x0102 as 02 01
		// and -2 as FE FF.
		assertEquals(2, enc.encode(new short[] { 0x0102, -2 }, 2));
		assertTrue(enc.closefile());
		assertArrayEquals(new byte[] { 2, 1, (byte) 0xFE, (byte) 0xFF }, Files.readAllBytes(f.toPath()));
		// A folder that does not exist makes openfile return false.
		assertFalse(enc.openfile(PublicFunc.getRECORD_PATH(ctx) + "/missing/raw.pcm"));
	}

	@Test
	public void aReleasedRecorderDoesNotStartAgain() throws Exception {
		microphone(44100);
		RGGRecorder rec = new RGGRecorder(ctx);
		assertTrue(rec.init("1.0.0", 168));
		assertTrue(rec.initRecorder(RGGRecorder.ENC_MP3));
		String path = new File(PublicFunc.getRECORD_PATH(ctx), "rec.mp3").getPath();
		rec.startRecord(path);
		rec.stopRecord();
		// The recorder is released by stopRecord, so this start leaves it not recording.
		rec.startRecord(path);
		assertFalse(rec.getIsRecording());
		rec.stopRecord();
	}
}
