/*
 * Draws one level bar per channel into an offscreen bitmap and copies that bitmap onto the view.
 * setVU stores the latest per-channel sample values. After startWork, a Timer fires every 50 ms
 * and posts a message to a Handler. The Handler calls refreshVU, which clears the bitmap, draws
 * each bar and requests a redraw. The bar layout and bitmap size are computed lazily in the first
 * onDraw, so refreshVU draws nothing until the view has been drawn once.
 */
package symetor.pubUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import symetor.pub.PCMDB;

import java.util.Timer;
import java.util.TimerTask;

public class VUBar extends View
{
	/**
	 * setChn asserts this range, but asserts run only when enabled, so otherwise out-of-range
	 * counts pass.
	 */
	public static final int MAX_CHN_NUM = 7;
	public static final int MIN_CHN_NUM = 1;
	
	
	public static final int ORI_VERTICAL_UP = 0;
	public static final int ORI_VERTICAL_DN = 1;
	public static final int ORI_HORIZONTAL_RIGHT = 2;
	public static final int ORI_HORIZONTAL_LEFT = 3;
	
	public static final int DISP_LINEAR = 0;
	public static final int DISP_DB = 1;
	
	public static final int NO_SCALE = 0;
	public static final int SCALE_LEFT = 1;
	public static final int SCALE_RIGHT = 2;
	public static final int SCALE_CENTER = 3;
	
	public static final int MSG_REFRESH_VU = 0;
	
	class VU_RT
	{
		private short[] mCurVU;        //当前各通道VU值
		private int[] mShowVUPixel;   //当前显示的像素长度
	}
	
	class VU_OPTION
	{
		private int mDispPoclicy = DISP_DB;
		private int mChn = 2;
		private int mOrientation = ORI_VERTICAL_UP;
		private int mInterSpace = 1;
		/**
		 * Thickness of each bar across its short side; initDisplay recomputes it and it stays 0
		 * until the first onDraw.
		 */
		private int mVUWidth = 0;
		/**
		 * Decibel level shown as an empty bar; vu2pixel divides by its negation, so it must stay
		 * negative.
		 */
		private int mMinDisplayVUValue = -60;
	}
	
	Context mCtx;
	TimerTask mRefreshVUTask = null;
	Timer mRefreshVUTimer ;
	VU_OPTION mVUOpt = new VU_OPTION();
	VU_RT mVURt = new VU_RT();
	private boolean mStartWork = false;
	private int mH = 0;
	private int mW = 0;
	/**
	 * Cleared by setChn and setOrientation so the next onDraw recomputes the layout and
	 * reallocates the bitmap.
	 */
	private boolean mInited = false;
	
	BOARD_CANVAS mVuCas = new BOARD_CANVAS();
	//刷新vu显示，分离绘制
	class BOARD_CANVAS
	{
		Bitmap mBoardBmp = null;
		Canvas mBoardCas = null;
		boolean mInited = false;
		boolean isInited()
		{
			return mInited;
		}
		
		boolean init(int w,int h)
		{
			mBoardBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);     
			mBoardCas = new Canvas(mBoardBmp);
			
			mInited = true;
			return true;
		}
		
		//绘制vu之前的准备
		protected void preDraw()
		{
			if(this.isInited())
			{
				cleanBmpCvs();
			}
		}
		
		//一些绘制完毕后的细节
		protected void drawScale()
		{
			
		}
		
		
		/**
		 * CLEAR mode wipes every pixel to transparent so the previous frame's bars do not remain.
		 */
		int cleanBmpCvs()
		{
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mBoardCas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			
			return 0;
		}
		
		Rect getRTVURect(Rect rt,int pixel)
		{
			// Edits the passed rectangle in place, which works because getSingleVURect returns a
			// fresh Rect on each call.
			Rect vurt = rt;
			if(mVUOpt.mOrientation == ORI_VERTICAL_UP)
			{
				// With bottom 300 and pixel 200, the bar spans 100 to 300, growing up from the
				// bottom edge.
				vurt.top = vurt.bottom - pixel;	
			}
			else if(mVUOpt.mOrientation == ORI_VERTICAL_DN)
			{
				vurt.bottom = vurt.top + pixel;			
			}
			else if(mVUOpt.mOrientation == ORI_HORIZONTAL_RIGHT)
			{
				vurt.right = vurt.left + pixel;
			}
			else if(mVUOpt.mOrientation == ORI_HORIZONTAL_LEFT)
			{
				vurt.left = vurt.right - pixel;
			}
			return vurt;
		}
		
		//绘制单独通道
		protected void drawSingleVU(int chnidx,int pixel)
		{						
			Rect rt = getSingleVURect(chnidx);
			Rect vurt = getRTVURect(rt,pixel);		
			
			Paint paint = new Paint();
			// Colors are spaced evenly along the diagonal from the view's top-left (red) to
			// bottom-right (green), so a taller upward bar shows more red.
			Shader shader = new LinearGradient(0, 0, mW, mH, new int[] {  Color.RED, Color.YELLOW  ,Color.GREEN}, null, Shader.TileMode.REPEAT); 
			paint.setShader(shader);
			paint.setAlpha(200);
			mBoardCas.drawRect(vurt, paint);
		}
		
		//绘制单个通道背板
		protected void drawSingleVUBoard(int chnindex)
		{
			Rect rt = getSingleVURect(chnindex);
		
		}
	};
	
	
	public VUBar(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		this.mCtx = context;
		setChn(mVUOpt.mChn);
	}
	

	public VUBar(Context context,AttributeSet attrs,int chn,int orientation)
	{
		super(context,attrs);
		setChn(chn);
		setOrientation(orientation);
	}
	
	 
	/**
	 * Zeros the stored channel values and, once the bitmap exists, erases it.
	 */
	private void initWork()
	{
		for(int i=0;i < mVURt.mCurVU.length;i++)
		{
			mVURt.mCurVU[i] = 0;
		}
		
		mVuCas.preDraw();
	}
	
	
	public void startWork()
	{
		mStartWork = true;
		startTimer();
		initWork();
	}
	
	
	public void stopWork()
	{
		mStartWork = false;
		initWork();
		
		if(mRefreshVUTimer != null)
		{
			mRefreshVUTimer.cancel();
			mRefreshVUTask.cancel();
		}
		// A cancelled java.util.Timer cannot be scheduled again, so both fields are nulled to let
		// startTimer build a new one.
		mRefreshVUTimer = null;
		mRefreshVUTask = null;
	}
	
	private void startTimer()
	{	
		// Prevents repeated startWork calls from scheduling a second timer.
		if(mRefreshVUTimer == null)
		{
			mRefreshVUTimer = new Timer();
			mRefreshVUTask = new TimerTask()
			{
				@Override
				public void run()
				{
					Message message = new Message();
					message.what = MSG_REFRESH_VU;
					mRefreshVUHandler.sendMessage(message);
				}
				
				// The no-argument Handler binds to the Looper of the thread running startTimer, so
				// startWork needs a Looper thread such as the UI thread; refreshVU then runs
				// there, not on the timer thread.
				Handler mRefreshVUHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						switch(msg.what)
						{
						case MSG_REFRESH_VU:
							refreshVU();
							break;
						default:
							break;
						}
					}
				};
			};
			// No initial delay, then every 50 ms, about 20 refreshes per second.
			mRefreshVUTimer.schedule(mRefreshVUTask, 0,50);
		}
	}
	
	
	private void refreshVU()
	{
		if(!mVuCas.isInited() || !mStartWork)
			return;
		
		mVuCas.preDraw();
		for (int i=0;i<mVUOpt.mChn;i++)
		{
			refreshSingleVU(i,mVURt.mCurVU[i]);
		}
		mVuCas.drawScale();
		
		// Requests a redraw that can be posted from any thread; onDraw then copies the bitmap.
		this.postInvalidate();
	}
	
	private void refreshSingleVU(int chnidx,short vu)
	{
		int len = this.getVUTotalLength();
		int pixel = vu2pixel(vu,len);
		mVuCas.drawSingleVU(chnidx,pixel);
	}
	
	
	int getVUTotalLength()
	{
		return (mVUOpt.mOrientation == ORI_VERTICAL_UP) || (mVUOpt.mOrientation==ORI_VERTICAL_DN)
				?mH :mW;
	}
	
	int vu2pixel(short vu,int totallen)
	{
		// 取绝对值时用int，避免-32768转回short后仍为负数
		int value = Math.abs((int) vu);
		int len = 0;
		if(mVUOpt.mDispPoclicy == DISP_LINEAR)
		{
			// Example: value 16384 with totallen 300 gives 300*16384/32768 = 150 pixels.
			len  = totallen * (value) / (32768);
		}
		else if(mVUOpt.mDispPoclicy == DISP_DB)
		{
			int db = PCMDB.pcm2db(vu);
			// Example: with the default minimum of -60, db -20 gives 300*40/60 = 200 pixels out of
			// 300; anything at or below -60 gives 0.
			len = totallen * (Math.max(db-mVUOpt.mMinDisplayVUValue,0)) / -(mVUOpt.mMinDisplayVUValue);
		}
		return len;	
	}

	public void setDisplayPolicy(int poclicy)
	{
		assert (poclicy == DISP_LINEAR || poclicy == DISP_DB);
		mVUOpt.mDispPoclicy = poclicy;
	}
	
	public int getDisplayPolicy()
	{
		return mVUOpt.mDispPoclicy;
	}
	
	public void setChn(int filterChn)
	{
		assert (filterChn >= MIN_CHN_NUM && filterChn <= MAX_CHN_NUM);
		mVUOpt.mChn = filterChn;
		// Reallocating the arrays discards earlier values, and keeps their length equal to mChn,
		// which refreshVU loops over.
		mVURt.mCurVU = new short[mVUOpt.mChn];
		mVURt.mShowVUPixel = new int[mVUOpt.mChn];
		this.mInited =false;
		this.invalidate();
	}
	
	public int getChn()
	{
		return mVUOpt.mChn;
	}

	public void setOrientation(int orientation)
	{
		mVUOpt.mOrientation = orientation;
		this.mInited =false;
	}
	
	public void setInterSpace(int interspace)
	{
		assert (interspace >= 0);
		mVUOpt.mInterSpace = interspace;
	}
	
	public void setVU(short[] pcm)
	{
		// Extra entries are ignored; a shorter array leaves the remaining channels at their
		// previous values.
		int count = Math.min(pcm.length, mVURt.mCurVU.length);
		for (int i=0;i< count;i++)
		{
			mVURt.mCurVU[i] = pcm[i];
		}
	}
	
	
	private int initDisplay()
	{
		mH = this.getHeight();
		mW = this.getWidth();
		
		if(mVUOpt.mOrientation == ORI_VERTICAL_UP || mVUOpt.mOrientation == ORI_VERTICAL_DN)
		{
			// Example: width 100, gap 1, two channels gives (100-1)/2 = 49, so the bars occupy
			// 0–49 and 50–99.
			mVUOpt.mVUWidth = (mW - (mVUOpt.mInterSpace)*(mVUOpt.mChn-1))/mVUOpt.mChn;
		}
		else
		{
			mVUOpt.mVUWidth = (mH - (mVUOpt.mInterSpace)*(mVUOpt.mChn-1))/mVUOpt.mChn;
		}
		
		mVuCas.init(mW,mH);
		return 0;
	}
	
	Rect getSingleVURect(int chnidx)
	{
		Rect rt = new Rect();
		if(mVUOpt.mOrientation == ORI_VERTICAL_UP || mVUOpt.mOrientation == ORI_VERTICAL_DN)
		{
			rt.left = (mVUOpt.mVUWidth + mVUOpt.mInterSpace)*chnidx;
			rt.right= rt.left + mVUOpt.mVUWidth;		
			rt.top = 0;
			rt.bottom = mH;	
		}
		else
		{
			rt.left = 0;
			rt.right = mW;	
			rt.top = (mVUOpt.mVUWidth + mVUOpt.mInterSpace)*chnidx;
			rt.bottom = rt.top + mVUOpt.mVUWidth;	
		}
		return rt;
	}
	
	
	private void drawBmpCanvas(Canvas canvas)
	{
		Rect src = new Rect();
		Rect dst = new Rect();
		
		src.left = 0;
		src.right = mW ;
		src.top = 0;
		src.bottom = mH;
		
		// dst is the same Rect as src, so the bitmap is copied 1:1 at the origin.
		dst = src;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(mVuCas.mBoardBmp, src, dst, paint);
	}
	

	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Layout waits for the first draw because getWidth and getHeight report the real size only
		// after the view has been laid out.
		if(!mInited)
		{
			mInited = true;
			initDisplay();

		}
		drawBmpCanvas(canvas);
		super.onDraw(canvas);
	}

	
}
