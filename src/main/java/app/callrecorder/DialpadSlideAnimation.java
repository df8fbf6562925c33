/*
 * Slides the option panel of the contact shown on the dialpad open or shut by animating its bottom
 * margin, using the views held by the dialpad's contact info. Opening sets up the expanded row and
 * starts ContactSettingsTask for the sanitized number in international form. Closing, on the last
 * frame, hides the panel and the expanded layout. For rows with a recording it also turns the
 * player state off and resets the panel and player sizes through resizeOptionsLayout. The start
 * and end margins are fixed in the constructor from the panel's visibility and height.
 */
package app.callrecorder;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.ContactSettingsTask;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

import app.logging.Logger;

public class DialpadSlideAnimation extends Animation {
    public int startMargin;
    public int endMargin;
    public LinearLayout.LayoutParams layoutParams;
    public View mAnimatedView;
    public boolean mWasVisible = false;
    public boolean done = false;
    public DialpadViewState dialpad;

    public DialpadSlideAnimation(DialpadViewState dialpad, int duration) {
        this.dialpad = dialpad;
        setDuration(duration);
        this.mAnimatedView = dialpad.getContactInfo().itemOptions;
        this.layoutParams = ((LinearLayout.LayoutParams) this.mAnimatedView.getLayoutParams());
        this.mWasVisible = this.mAnimatedView.getVisibility() == View.VISIBLE;
        Logger.d("mAnimatedView: %s", this.mAnimatedView);
        Logger.d("Visible after: %s", this.mWasVisible);
        // Opening: show the options for the row's call type, switch to the expanded background,
        // hide the call button and blocked image, and lay out the recording options again.
        if (!this.mWasVisible) {
            dialpad.getContactInfo().setOptionsVisibility(true, dialpad.getContactInfo().hasRecording, dialpad.getContactInfo().callType);
            dialpad.getContactInfo().setExpandedBackground(CallMasterApp.getInstance(), dialpad.getContactInfo().callType, dialpad.getContactInfo().hasRecording);
            dialpad.getContactInfo().callButton.setVisibility(View.GONE);
            dialpad.getContactInfo().blockedImageFrame.setVisibility(View.GONE);
            if (dialpad.getContactInfo().hasRecording) {
                dialpad.getContactInfo().recordingOptions.invalidate();
                dialpad.getContactInfo().recordingOptions.requestLayout();
            }
            String str = CallUtils.sanitizeNumber(dialpad.getLabel());
            String internationalNumber = CallUtils.getInternationalNumber(CallMasterApp.getInstance(), str);
            new ContactSettingsTask(CallMasterApp.getInstance(), dialpad).execute(new String[]{internationalNumber});
            // A hidden panel starts one panel-height below. If its height is still 0, the current
            // bottom margin is used instead.
            this.startMargin = (0 - this.mAnimatedView.getHeight());
            if (this.startMargin == 0) {
                this.startMargin = this.layoutParams.bottomMargin;
            }
        } else {
            // A visible panel starts from margin 0 and will slide shut.
            this.startMargin = 0;
        }
        // Example: a panel 150 high slides from -150 to 0 when opening and from 0 to -150 when
        // closing. A closed panel with height and margin both 0 does not move.
        this.endMargin = this.startMargin == 0 ? 0 - this.mAnimatedView.getHeight() : 0;
        Logger.d("Margin start: %d", this.startMargin);
        Logger.d("Margin end: %d", this.endMargin);
        // Made visible first so the closing slide is drawn too. It is hidden only after the last
        // frame.
        this.mAnimatedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0F) {
            // Linear step. At 0.4 between -150 and 0 the margin is -150 + 60 = -90.
            this.layoutParams.bottomMargin = (this.startMargin + (int) (interpolatedTime * (this.endMargin - this.startMargin)));
            this.mAnimatedView.requestLayout();
        } else if (!this.done) {
            this.layoutParams.bottomMargin = (this.endMargin);
            this.mAnimatedView.requestLayout();
            Logger.d("applyTransformation: %s", this.mWasVisible);
            Logger.d("mAnimatedView: %s", this.mAnimatedView);
            if (this.mWasVisible) {
                this.mAnimatedView.setVisibility(View.GONE);
                this.dialpad.getContactInfo().setOptionsVisibility(false, this.dialpad.getContactInfo().hasRecording, this.dialpad.getContactInfo().callType);
                this.dialpad.getContactInfo().callLayoutExpanded.setVisibility(View.GONE);
                // Rows with a recording also turn the player state off and restore the panel and
                // player to their recording-time sizes.
                if (this.dialpad.getContactInfo().hasRecording) {
                    this.dialpad.getContactInfo().setPlayerState(false);
                    resizeOptionsLayout();
                }
                // setOptionsVisibility above has already restored the row's buttons by call type.
                this.dialpad.getContactInfo().itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
            }
            this.done = true;
        }
    }

    /**
     * Sets the options panel and the player to full width, since -1 is MATCH_PARENT. Each gets a
     * height from a dimension resource and a matching negative bottom margin, keeping its start
     * margin and zeroing the top and end ones. The player is hidden. The options height is the
     * recording height that HeightAnimation also toggles to.
     */
    public final void resizeOptionsLayout() {
        Context context = CallMasterApp.getInstance();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.dialpad.getContactInfo().itemOptions.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = ((int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_rec_height));
        int i = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_rec_height_negative);
        layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, i);
        this.dialpad.getContactInfo().itemOptions.setLayoutParams(layoutParams);
        this.dialpad.getContactInfo().itemPlayer.setVisibility(View.GONE);
        layoutParams = (LinearLayout.LayoutParams) this.dialpad.getContactInfo().itemPlayer.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = ((int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_player_height));
        i = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_player_height_negative);
        layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, i);
        this.dialpad.getContactInfo().itemPlayer.setLayoutParams(layoutParams);
    }
}
