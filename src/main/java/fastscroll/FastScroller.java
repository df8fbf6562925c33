/*
 * Draws a translucent bar of section labels over a ListView and turns touches on it into jumps.
 * The list must pass its drawing, size changes, adapter changes and touch events to draw,
 * onSizeChanged, setAdapter and onTouchEvent, and call invalidate after show, hide or stop.
 * Nothing is drawn or touchable until the bar is shown and sized and the adapter yields sections.
 * While a drag is under way, indexing and currentSection drive a large letter preview in the
 * middle of the list.
 */
package fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * Index bar along the right edge of a list whose adapter is a SectionIndexer. Touching or dragging
 * along the bar jumps to the section under the finger and shows its letter in the middle of the
 * list.
 */
public class FastScroller {

    /**
     * The list that hosts the bar; the bar redraws it with invalidate and moves it with
     * setSelection.
     */
    public final ListView listView;
    /**
     * Pixels per dp, so every size below is given in dp and scaled by it.
     */
    public final float density;
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint previewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null when the adapter, after unwrapping, is not a SectionIndexer; getSections then yields an
     * empty array and the bar stays hidden.
     */
    public SectionIndexer indexer = null;
    /**
     * Null until the first onSizeChanged; shouldIntercept and draw both check it before using it.
     */
    public RectF barRect = null;
    public boolean shown = false;
    /**
     * True from an ACTION_DOWN inside the bar until the finger lifts or the gesture is cancelled.
     */
    public boolean indexing = false;
    /**
     * The section under the finger while indexing, clamped to the valid range; -1 when there is
     * none.
     */
    public int currentSection = -1;

    public FastScroller(Context context, ListView listView) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        // Alpha 64 of 255 makes the bar a faint shadow; the preview at 305 uses 160, so it is
        // darker.
        barPaint.setColor(Color.argb(64, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setColor(Color.argb(160, 0, 0, 0));
        previewTextPaint.setColor(Color.WHITE);
        previewTextPaint.setTextAlign(Paint.Align.CENTER);
        previewTextPaint.setTextSize(40 * density);
        // The list may already have its adapter and size when fast scrolling is turned on.
        setAdapter(listView.getAdapter());
        // Before the first layout the width is 0, and the bar is then sized by the list's own
        // onSizeChanged call.
        if (listView.getWidth() > 0) {
            onSizeChanged(listView.getWidth(), listView.getHeight(), 0, 0);
        }
    }

    public void draw(Canvas canvas) {
        Object[] sections = getSections();
        // Sections are fetched first because an indexer can lose all its sections, and then
        // nothing is drawn even when the bar is shown.
        if (!shown || barRect == null || sections.length == 0) {
            return;
        }
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);
        // Each label gets an equal slot; a 468 px bar with 26 sections gives slots of 18 px.
        float step = barRect.height() / sections.length;
        // Labels shrink to 80% of a slot on short bars but never grow past 12 dp: with 18 px slots
        // and a density of 2 the size is 14.4 px.
        textPaint.setTextSize(Math.min(step * 0.8f, 12 * density));
        // ascent is negative, so this offset puts each label's glyphs in the vertical middle of
        // its slot.
        float baseline = (step - textPaint.descent() - textPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(),
                    barRect.top + step * i + baseline, textPaint);
        }
        // The bounds check also covers a shrinking section list whose currentSection is now past
        // its end.
        if (indexing && currentSection >= 0 && currentSection < sections.length) {
            float size = 72 * density;
            // A 72 dp square centred in the list.
            RectF preview = new RectF((listView.getWidth() - size) / 2, (listView.getHeight() - size) / 2,
                    (listView.getWidth() + size) / 2, (listView.getHeight() + size) / 2);
            canvas.drawRoundRect(preview, 8 * density, 8 * density, previewPaint);
            // Subtracting half of descent plus ascent puts the letter's vertical middle on the
            // square's centre.
            canvas.drawText(String.valueOf(sections[currentSection]), preview.centerX(),
                    preview.centerY() - (previewTextPaint.descent() + previewTextPaint.ascent()) / 2,
                    previewTextPaint);
        }
    }

    public boolean shouldIntercept(float x, float y) {
        return shown && barRect != null && barRect.contains(x, y);
    }

    /**
     * Consumes the touches that start on the bar, until the finger lifts.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that starts inside the bar begins indexing; later moves are
                // followed even outside it because scrollToSection clamps.
                if (shouldIntercept(ev.getX(), ev.getY())) {
                    indexing = true;
                    scrollToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // barRect is non-null here, since indexing can only begin after shouldIntercept
                // found a bar.
                if (indexing) {
                    scrollToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    // Clearing the section and redrawing removes the preview.
                    currentSection = -1;
                    listView.invalidate();
                    return true;
                }
                break;
        }
        // False leaves every other touch to the list.
        return false;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        float margin = 8 * density;
        // A 20 dp bar inset 8 dp from the right, top and bottom; at density 2 and width 1080 it
        // spans x 1024 to 1064.
        barRect = new RectF(w - margin - 20 * density, margin, w - margin, h - margin);
    }

    public void setAdapter(ListAdapter adapter) {
        // A list with header or footer views wraps its adapter.
        if (adapter instanceof WrapperListAdapter) {
            // Only one layer of wrapping is removed.
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    public void show() {
        shown = true;
        listView.invalidate();
    }

    public void hide() {
        shown = false;
        indexing = false;
        listView.invalidate();
    }

    /**
     * Same as hide; it also ends any drag under way.
     */
    public void stop() {
        hide();
    }

    public Object[] getSections() {
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // Never returns null, so callers only need to check the length.
        return sections != null ? sections : new Object[0];
    }

    public void scrollToSection(float y) {
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        // Maps the finger's height on the bar to a section: y 250, top 16, height 468 and 26
        // sections give (234 × 26) / 468 = 13.
        int section = (int) ((y - barRect.top) * sections.length / barRect.height());
        // A drag above or below the bar lands on the first or last section.
        currentSection = Math.max(0, Math.min(sections.length - 1, section));
        // The indexer counts the adapter's rows; the list's positions start with its header views.
        listView.setSelection(indexer.getPositionForSection(currentSection) + listView.getHeaderViewsCount());
        listView.invalidate();
    }
}
