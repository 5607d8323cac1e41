package cl.MelviLia.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cl.MelviLia.R;

/**
 * A round play button: its background is the play picture while idle and the pause picture while
 * playing, with the part of the ring played so far drawn round it.
 */
public class CircleProgress extends View {
	Drawable mFirstBackground;
	Drawable mSecondBackground;
	int mMax;
	boolean mFill;
	int mPaintWidth;
	int mInsideInterval;
	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF mOval = new RectF();
	int mDuration = 0;
	int mPlayingPos = 0;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		// Defaults: max 100, stroke, 4 px line, green, no inner gap.
		mMax = a.getInteger(R.styleable.CircleProgressBar_max, 100);
		mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
		mPaintWidth = a.getDimensionPixelSize(R.styleable.CircleProgressBar_Paint_Width, 4);
		mPaint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_Color, Color.GREEN));
		mInsideInterval = a.getDimensionPixelSize(R.styleable.CircleProgressBar_Inside_Interval, 0);
		a.recycle();
		mPaint.setStrokeWidth(mPaintWidth);
		// With fill the progress is drawn as a wedge from the centre; otherwise only the arc is
		// drawn.
		mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	/**
	 * The first picture is shown at once; SetIdleStatus brings it back.
	 */
	public void SetFirstBackground(Drawable d) {
		mFirstBackground = d;
		setBackgroundDrawable(d);
	}

	public void SetSecondBackground(Drawable d) {
		mSecondBackground = d;
	}

	/**
	 * SetSecondBackground must have been called first, or the background becomes null.
	 */
	public void SetPlayingStatus() {
		setBackgroundDrawable(mSecondBackground);
	}

	public void SetIdleStatus() {
		setBackgroundDrawable(mFirstBackground);
	}

	/** The ring's length, in the same unit as the playing position. */
	public void SetDuration(int duration) {
		mDuration = duration;
		invalidate();
	}

	public void SetPlayingPos(int pos) {
		mPlayingPos = pos;
		invalidate();
	}

	/** The part played, out of max. */
	int getProgress() {
		// E.g. duration 30000, position 7500, max 100 gives 25. The long keeps position × max from
		// overflowing. A position past the end is held at max, and no duration gives 0.
		return mDuration <= 0 ? 0 : Math.min(mMax, (int) ((long) mPlayingPos * mMax / mDuration));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the line width keeps the stroke inside the view. E.g. width 4 with a gap of 2 gives
		// an inset of 4.
		int inset = mPaintWidth / 2 + mInsideInterval;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		// Starts at twelve o'clock and sweeps clockwise; 25 of 100 gives 90 degrees.
		canvas.drawArc(mOval, -90, 360f * getProgress() / mMax, mFill, mPaint);
	}
}
