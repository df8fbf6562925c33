package app.quickreturn;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

/**
 * Works out a list's scroll position in pixels from the heights of the rows seen so far.
 */
public class ScrollPositionTracker {

    public final ListView listView;
    public final SparseIntArray rowHeights = new SparseIntArray();

    public ScrollPositionTracker(ListView listView) {
        this.listView = listView;
    }

    /**
     * Rows above the first visible one that were never seen count with its height.
     */
    public int computeScroll(int firstVisibleItem, int visibleItemCount) {
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        for (int i = 0; i < visibleItemCount && i < listView.getChildCount(); i++) {
            rowHeights.put(firstVisibleItem + i, listView.getChildAt(i).getHeight());
        }
        int scroll = -first.getTop();
        for (int position = 0; position < firstVisibleItem; position++) {
            scroll += rowHeights.get(position, first.getHeight());
        }
        return scroll;
    }
}
