/*
 * Slides a contact row's option panel open or shut by animating its bottom margin. The constructor
 * checks whether the panel is visible. If it is hidden, the constructor shows the expanded
 * controls and starts SettingsLoadTask for the contact's international number. applyTransformation
 * moves the margin on each frame. At the end of a closing run it hides the panel, restores the
 * row's buttons and background, and starts BlockStateTask to refresh the block state. The slide
 * distance comes from the view's current height.
 */
package app.callrecorder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.contactlist.BlockStateTask;
import app.contactlist.ContactItem;
import app.contactlist.SettingsLoadTask;
import androidx.core.content.ContextCompat;

public class CallItemExpandAnimation extends Animation {
    public ContactItem item;
    public LinearLayout.LayoutParams layoutParams;
    public int startMargin;
    public int endMargin;
    public boolean wasVisible = false;
    public View view;
    public boolean done = false;

    public CallItemExpandAnimation(final ContactItem item, int duration) {
        setDuration(duration);
        // With a null item only the duration is set, and every view field stays null.
        if (item == null) {
            return;
        }
        this.item = item;
        this.view = item.getLayout();
        this.layoutParams = ((LinearLayout.LayoutParams) this.view.getLayoutParams());
        boolean bool = false;
        if (this.view.getVisibility() == View.VISIBLE) {
            bool = true;
        }
        this.wasVisible = bool;
        // Opening: hide the call and blocked buttons, show the expanded layout, and load the
        // contact's settings.
        if (!this.wasVisible) {
            if (this.item.getContainer() != null) {
                View container = this.item.getContainer();
                ((FrameLayout) container.findViewById(R.id.call_btn)).setVisibility(View.GONE);
                ((LinearLayout) container.findViewById(R.id.blocked_contact_btn)).setVisibility(View.GONE);
                ((LinearLayout) container.findViewById(R.id.call_layout_expanded)).setVisibility(View.VISIBLE);
            }
            final String str = this.item.getLabel();
            String internationalNumber = CallUtils.getInternationalNumber(CallMasterApp.getInstance(), str);
            new SettingsLoadTask(CallMasterApp.getInstance(), item).execute(new String[]{internationalNumber});
        }
        this.startMargin = this.layoutParams.bottomMargin;
        // An open panel (margin 0) slides up by its own height; any other margin slides back to 0.
        // Example: height 120 gives 0 to -120 when closing and -120 to 0 when opening.
        this.endMargin = this.startMargin == 0 ? 0 - this.view.getHeight() : 0;
        // Made visible first so the closing slide is drawn as well. It is hidden again only at the
        // end.
        this.view.setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0F) {
            // Linear step between the margins. Halfway from -120 to 0 gives -60.
            this.layoutParams.bottomMargin = (this.startMargin + (int) (interpolatedTime * (this.endMargin - this.startMargin)));
            this.view.requestLayout();
        } else if (!this.done) {
            this.layoutParams.bottomMargin = (this.endMargin);
            this.view.requestLayout();
            // Only a run that began with the panel visible is a closing run. It hides the panel
            // and controls, refreshes the block state for the card's position, and restores the
            // selectable background.
            if (this.wasVisible) {
                this.view.setVisibility(View.GONE);
                if (this.item.getContainer() != null) {
                    View container = this.item.getContainer();
                    ((FrameLayout) container.findViewById(R.id.call_btn)).setVisibility(View.GONE);
                    ((LinearLayout) container.findViewById(R.id.blocked_contact_btn)).setVisibility(View.GONE);
                    ((LinearLayout) container.findViewById(R.id.call_layout_expanded)).setVisibility(View.GONE);
                    final String str = CallUtils.getInternationalNumber(CallMasterApp.getInstance(), this.item.getLabel());
                    new BlockStateTask(CallMasterApp.getInstance(), this.item.getCard(), this.item.getCard().position).execute(new String[]{str});
                    container.setBackground(ContextCompat.getDrawable(CallMasterApp.getInstance(), R.drawable.selectable_item_bg));
                }
            }
            this.done = true;
        }
    }
}
