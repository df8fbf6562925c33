// Stand-in for io.feeeei:circleseekbar's CircleSeekBar (not served): a ring with a thumb; the
// value runs clockwise from the top, 0..max_process (layout attribute), and a drag changes it.
package io.feeeei.circleseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

public class CircleSeekBar extends View {

    /** Told of every value set, by code or by a drag. */
    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekBar, int curProcess);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int maxProcess;
    private int curProcess;
    private OnSeekBarChangeListener listener;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
        // Only max_process is read from the layout here (default 100, raised to at least 1); the
        // library's view also takes its ring and thumb colours from layout attributes, which this
        // stub ignores, drawing the fixed colours set below instead.
        maxProcess = Math.max(1, a.getInt(R.styleable.CircleSeekBar_max_process, 100));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * density);
        ringPaint.setColor(0xFFBDBDBD);
        reachedPaint.setStyle(Paint.Style.STROKE);
        reachedPaint.setStrokeWidth(6 * density);
        reachedPaint.setColor(0xFFFFA000);
        thumbPaint.setColor(0xFFFF6F00);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setCurProcess(int process) {
        curProcess = Math.max(0, Math.min(maxProcess, process));
        invalidate();
        if (listener != null) {
            listener.onChanged(this, curProcess);
        }
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = thumbRadius();
        float size = Math.min(getWidth(), getHeight());
        ring.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        canvas.drawOval(ring, ringPaint);
        float sweep = 360f * curProcess / maxProcess;
        canvas.drawArc(ring, -90, sweep, false, reachedPaint);
        double angle = Math.toRadians(sweep - 90);
        canvas.drawCircle((float) (ring.centerX() + ring.width() / 2 * Math.cos(angle)),
                (float) (ring.centerY() + ring.height() / 2 * Math.sin(angle)), thumbRadius(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a tap moves the thumb too
            case MotionEvent.ACTION_MOVE:
                // clockwise angle from the top, 0..360
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
                int process = (int) Math.round((degrees < 0 ? degrees + 360 : degrees) * maxProcess / 360);
                if (process != curProcess) {
                    setCurProcess(process);
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }
}
