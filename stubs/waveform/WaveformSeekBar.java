// Stand-in for the waveform seek bar library (not served):
// draws the samples as bars, those before the progress (0..100) in colour.
package waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveformSeekBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] sample;
    private int progress;

    public WaveformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSample(int[] sample) {
        this.sample = sample;
        invalidate();
    }

    public int[] getSample() {
        return sample;
    }

    /** Percent of the waveform played; below 0 shows none reached. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sample == null || sample.length == 0 || getWidth() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float barWidth = 2 * density;
        float step = barWidth + density;
        int bars = Math.max(1, Math.min(sample.length, (int) (getWidth() / step)));
        // each bar shows the loudest sample of its share of the samples
        int[] peaks = new int[bars];
        int loudest = 1;
        for (int i = 0; i < sample.length; i++) {
            int bar = (int) ((long) i * bars / sample.length);
            peaks[bar] = Math.max(peaks[bar], Math.abs(sample[i]));
            loudest = Math.max(loudest, peaks[bar]);
        }
        int reached = (int) ((long) Math.max(0, Math.min(100, progress)) * bars / 100);
        float middle = getHeight() / 2f;
        for (int bar = 0; bar < bars; bar++) {
            float half = Math.max(density / 2, middle * peaks[bar] / loudest);
            barPaint.setColor(bar < reached ? 0xFFFF8F00 : 0xFFBDBDBD);
            canvas.drawRect(bar * step, middle - half, bar * step + barWidth, middle + half, barPaint);
        }
    }
}
