/*
 * Toggles a view's height between the with-recording and with-player option heights from dimension
 * resources, interpolating LayoutParams.height on each frame.
 */
package app.callrecorder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

public class HeightAnimation extends Animation {
    public int startHeight;
    public int endHeight;
    public LinearLayout.LayoutParams layoutParams;
    public boolean done = false;
    public View view;

    public HeightAnimation(View view, int duration) {
        setDuration(duration);
        this.view = view;
        this.layoutParams = ((LinearLayout.LayoutParams) this.view.getLayoutParams());
        this.startHeight = this.layoutParams.height;
        int recordingHeight = (int) CommonUtils.getDimension(CallMasterApp.getInstance().getResources(), R.dimen.history_item_options_with_rec_height);
        int playerHeight = (int) CommonUtils.getDimension(CallMasterApp.getInstance().getResources(), R.dimen.history_item_options_with_player_height);
        // A view at the recording height goes to the player height. Any other starting height,
        // including the player height, goes to the recording height.
        if (this.startHeight == recordingHeight) {
            this.endHeight = playerHeight;
            return;
        }
        this.endHeight = recordingHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0F) {
            // Both branches are the same linear step, written so the difference stays positive.
            // 200 to 300 at 0.25 gives 225, and 300 to 200 at 0.25 gives 275.
            if (this.startHeight < this.endHeight) {
                this.layoutParams.height = (this.startHeight + (int) (interpolatedTime * (this.endHeight - this.startHeight)));
            } else {
                this.layoutParams.height = (this.startHeight - (int) (interpolatedTime * (this.startHeight - this.endHeight)));
            }
            this.view.requestLayout();
        } else if (!this.done) {
            this.layoutParams.height = (this.endHeight);
            this.view.requestLayout();
            this.done = true;
        }
    }
}
