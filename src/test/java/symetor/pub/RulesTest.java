/*
 * Checks small pure helpers that other code builds on. These cover the mapping of server error
 * codes to local ones, parsing of server XML replies, PCM level and decibel conversions, date
 * parsing and double-click timing, carrier detection from phone numbers, and text formatting.
 */
package symetor.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import symetor.data.ResultXML;
import symetor.data.ServDevRegistInfoXML;
import symetor.net.SerErrorUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Calendar;
import java.util.Date;

/** The small rules the jobs rest on: error codes, levels, dates, phone numbers and text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void serverCodesMapToLocalCodes() {
		// Known server codes map to their negation minus 10000, for example 1301 becomes -11301,
		// and 0 stays 0.
		assertEquals(0, SerErrorUtil.getErrorCodeFromSerCode(0));
		assertEquals(-10001, SerErrorUtil.getErrorCodeFromSerCode(1));
		assertEquals(-10018, SerErrorUtil.getErrorCodeFromSerCode(18));
		assertEquals(-11301, SerErrorUtil.getErrorCodeFromSerCode(1301));
		assertEquals(-13101, SerErrorUtil.getErrorCodeFromSerCode(3101));
		// a code the app does not know
		assertEquals(-10000, SerErrorUtil.getErrorCodeFromSerCode(19));
		assertEquals(-10000, SerErrorUtil.getErrorCodeFromSerCode(-1));
	}

	static InputStream xml(String s) throws Exception {
		return new ByteArrayInputStream(s.getBytes("utf-8"));
	}

	@Test
	public void repliesKeepTextWithEntitiesAndListCommits() throws Throwable {
		StringBuffer text = new StringBuffer();
		IntBuffer code = IntBuffer.allocate(1);
		// An errors element makes getResult return -1. Its text is unescaped into the buffer and
		// its code attribute goes into the IntBuffer.
		assertEquals(-1, new ResultXML().getResult(xml("<xml><errors code=\"3\">a &amp; b</errors></xml>"), text, code));
		assertEquals("a & b", text.toString());
		assertEquals(3, code.get(0));
		// a device that lists the rings it uploaded
		assertEquals(7, new ServDevRegistInfoXML().getDevInfo(xml("<xml><deviceinfo seralloc_id=\"7\"/><commit>a.mid</commit></xml>")).devInfo.getServerAllocID());
	}

	@Test
	public void pcmLevelsAndDecibels() {
		assertEquals(-90, PCMDB.pcm2db((short) 0));
		// Levels come from a table of sample magnitudes: 0 gives -90 and 10 gives -70.
		assertEquals(-70, PCMDB.pcm2db((short) 10));
		// between two entries (13 and 15) it rounds down
		assertEquals(-68, PCMDB.pcm2db((short) 14));
		// The sign of the sample is ignored, so -14 gives the same level as 14.
		assertEquals(-68, PCMDB.pcm2db((short) -14));
		assertEquals(0, PCMDB.pcm2db((short) 31623));
		// Both the largest table magnitude, 31623, and the most negative sample give 0.
		assertEquals(0, PCMDB.pcm2db(Short.MIN_VALUE));
		// db2pcm goes the other way: -30 gives 1000, -90 gives 0 and 0 gives 31623.
		assertEquals(1000, PCMDB.db2pcm(-30));
		assertEquals(0, PCMDB.db2pcm(-90));
		assertEquals(31623, PCMDB.db2pcm(0));
		// Reducing a 16-bit sample to 8 bits divides by 256: 16384 / 256 = 64, and -32768 gives
		// -128.
		assertEquals(64, PCMDB.pcm16to8((short) 16384));
		assertEquals(-128, PCMDB.pcm16to8(Short.MIN_VALUE));
	}

	@Test
	public void datesAndDoubleClicks() throws Exception {
		// The string is read as year, month, day, hour, minute and second in fourteen digits, so
		// the last two give second 2.
		Date d = DateUtil.stringToDate("20050819134502");
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		assertEquals(2005, c.get(Calendar.YEAR));
		assertEquals(Calendar.AUGUST, c.get(Calendar.MONTH));
		assertEquals(2, c.get(Calendar.SECOND));
		// Any other layout, such as a dashed date, gives null instead of throwing.
		assertNull(DateUtil.stringToDate("2005-08-19"));
		// The first call only records the time, so its result is ignored.
		DateUtil.isFastDoubleClick();
		Thread.sleep(5);
		assertTrue(DateUtil.isFastDoubleClick());
		// After a pause of 1600 ms the next call no longer counts as a double click.
		Thread.sleep(1600);
		assertFalse(DateUtil.isFastDoubleClick());
	}

	@Test
	public void phoneNumbersByCarrier() {
		// The carrier is chosen by the three-digit prefix: 130, 139 and 189 each map to a
		// different constant.
		assertEquals(PublicFunc.PHONE_UNICOM, PublicFunc.checkPhoneNumber("13012345678"));
		assertEquals(PublicFunc.PHONE_MM, PublicFunc.checkPhoneNumber("13912345678"));
		assertEquals(PublicFunc.PHONE_TELECOM, PublicFunc.checkPhoneNumber("18912345678"));
		assertEquals(PublicFunc.NOTPHONE, PublicFunc.checkPhoneNumber("12012345678"));
		// A number with one digit short is rejected even with a known prefix.
		assertEquals(PublicFunc.NOTPHONE, PublicFunc.checkPhoneNumber("1391234567"));
	}

	@Test
	public void minutesAndLineBreaks() {
		// 125 seconds gives 2 minutes and 5 seconds, with the seconds padded to two digits.
		assertEquals("2 : 05", PublicFunc.getMinFormat(125));
		assertEquals("0 : 00", PublicFunc.getMinFormat(0));
		// The text holds a literal backslash and n, which is turned into a real newline. Null
		// input gives null back.
		assertEquals("a\nb\nc", PublicFunc.replaceStringEnter("a\\nb\\nc"));
		assertEquals("", PublicFunc.replaceStringEnter(""));
		assertNull(PublicFunc.replaceStringEnter(null));
	}
}
