/*
 * Draws a ring as a faint full circle with a solid arc on top. The arc starts at twelve o'clock
 * and sweeps clockwise by the progress percentage. The ring fits the largest centred square inside
 * the padding, and its stroke is a tenth of that square's side. Progress can come from any thread:
 * it is kept in a volatile field and the redraw is posted to the UI thread.
 */
package jp.belviren.ministationair2.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class CircleProgressBar extends View {

    private static final int RING_BACKGROUND = 0x55FFFFFF;
    private static final int RING_PROGRESS = 0xFFFFFFFF;

    // Written by the download thread, read while drawing.
    private volatile int mProgress = 0;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * May be called from any thread; the ring is redrawn on the UI thread.
     */
    public void setProgressNotInUiThread(int iProgress) {
        mProgress = iProgress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The oval is inset by half the stroke so the stroke stays inside the square. For example,
        // a 200x100 content area gives size 100, stroke 10 and an oval 90 wide.
        mOval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2,
                top + size - stroke / 2);
        mPaint.setStrokeWidth(stroke);

        mPaint.setColor(RING_BACKGROUND);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(RING_PROGRESS);
        // -90 degrees is the top. Progress 25 sweeps 360f*25/100 = 90 degrees, and the float keeps
        // a fractional sweep instead of cutting it to whole degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}
