/*
 * Slides the player panel of a call-history row in or out by animating its bottom margin. At the
 * end of a closing run it hides the panel and turns the holder's player state off.
 */
package app.callrecorder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter;

import app.logging.Logger;

public class SlideAnimation extends Animation {
    public CallHistoryAdapter.CallHistoryViewHolder owner;
    public int startMargin;
    public int endMargin;
    public LinearLayout.LayoutParams layoutParams;
    public View view;
    public boolean wasVisible = false;
    public boolean done = false;

    public SlideAnimation(CallHistoryAdapter.CallHistoryViewHolder owner, int duration) {
        this.owner = owner;
        setDuration(duration);
        this.view = owner.itemPlayer;
        this.layoutParams = ((LinearLayout.LayoutParams) this.view.getLayoutParams());
        wasVisible = (this.view.getVisibility() == View.VISIBLE);
        Logger.d("mAnimatedView: %s", this.view);
        Logger.d("Visible after: %s", this.wasVisible);
        // A visible panel starts at 0 and slides shut. A hidden one starts one panel-height below,
        // or at its current margin when its height is still 0.
        if (this.wasVisible) {
            this.startMargin = 0;
        } else {
            this.startMargin = (0 - this.view.getHeight());
            if (this.startMargin == 0) {
                this.startMargin = this.layoutParams.bottomMargin;
            }
        }
        // Only a start of 0 gets an end of minus the height; any other start leaves endMargin at
        // 0. Example: height 80 gives -80 to 0 when opening and 0 to -80 when closing.
        if (this.startMargin == 0) {
            this.endMargin = (0 - this.view.getHeight());
        }
        Logger.d("Margin start: %d", this.startMargin);
        Logger.d("Margin end: %d", this.endMargin);
        // Visible from the first frame so the closing slide is drawn too.
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0F) {
            this.layoutParams.bottomMargin = (this.startMargin + (int) (interpolatedTime * (this.endMargin - this.startMargin)));
            this.view.requestLayout();
        } else if (!this.done) {
            this.layoutParams.bottomMargin = (this.endMargin);
            this.view.requestLayout();
            Logger.d("applyTransformation: %s", this.wasVisible);
            Logger.d("mAnimatedView: %s", this.view);
            if (this.wasVisible) {
                this.view.setVisibility(View.GONE);
                this.owner.setPlayerState(false);
            }
            this.done = true;
        }
    }
}
