/*
 * Shows the premium screen, either as a subscriber view or as an upgrade offer, inside a
 * MainActivity tab or a PremiumActivity. The real layout sits in a ViewStub that is inflated only
 * after the fragment has resumed: the first time in onResume, and on later view recreations
 * directly in onCreateView, guarded by premiumLoaded. bindLayouts then stores the inflated views,
 * and updateButtons picks the subscriber or offer layout. It wires the buttons to four listener
 * objects, which reach the private handlers through static bridge methods.
 */
package app.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;

import app.audio.PreferenceStore;
import app.audio2.AnalyticsLogger;
import app.callrecorder.CommonUtils;
import app.logging.Logger;

public class PremiumFragment extends Fragment {
    /**
     * Each listener keeps a reference to this fragment and calls back through one of the static
     * bridges below.
     */
    public final View.OnClickListener cancelBtnClick = new CancelClickListener(this);
    public final View.OnClickListener forumBtnClick = new ForumClickListener(this);
    public LinearLayout notPremiumLayout;
    public LinearLayout premiumLayout;
    public View rootView;
    public final View.OnClickListener tabBtnClick = new TabClickListener(this);
    public final View.OnClickListener upgradeBtnClick = new UpgradeClickListener(this);
    public ViewStub viewStub;
    /**
     * Both are read from the arguments in onCreate. isReminder selects the two-button layout and
     * the plain description text; isFullscreen adds an analytics event to startPurchase.
     */
    public boolean isReminder = false;
    public boolean isFullscreen = false;

    /**
     * Guards the single allowed ViewStub inflate. It becomes true in hideProgress and is reset
     * when the view is destroyed, so a recreated view inflates its own stub.
     */
    public Boolean premiumLoaded = false;
    /**
     * Set on the first onResume and never cleared here, so a later view recreation inflates the
     * stub in onCreateView without waiting.
     */
    public Boolean resumed = false;


    /**
     * Acts only inside PremiumActivity, and on that path it always finishes the activity. With no
     * caller key it starts a purchase. From MemorySettingsActivity it only returns RESULT_OK, with
     * no analytics. From MainActivity it logs and starts a purchase without setting a result. Any
     * other caller is logged and gets RESULT_OK.
     */
    private void handleUpgradeClick(View v) {
        final FragmentActivity activity = getActivity();
        if (activity instanceof PremiumActivity) {
            final PremiumActivity premiumActivity = (PremiumActivity) activity;
            String callerClass = premiumActivity.getCallerClassKey();
            if (callerClass != null) {
                if (callerClass.equals("MemorySettingsActivity")) {
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    AnalyticsLogger.logEvent(activity.getApplicationContext(), "upgrade_limitdialog_clicked");
                    if (callerClass.equals("MainActivity")) {
                        startPurchase(activity);
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                    }
                }
            } else {
                startPurchase(activity);
            }
            activity.finish();
        }
    }

    /**
     * These static bridges let the listener classes reach the private handlers.
     */
    public static void forumClick(PremiumFragment d, View view) {
        d.openForumProfile(view);
    }

    public static void cancelClick(PremiumFragment d, View view) {
        d.cancelPremium(view);
    }

    public static void tabClick(PremiumFragment d, View view) {
        d.openMainTab(view);
    }

    public static void upgradeClick(PremiumFragment d, View view) {
        d.handleUpgradeClick(view);
    }

    /**
     * Only inside PremiumActivity: logs the cancel, returns RESULT_CANCELED and closes the
     * activity. In any other host the click does nothing.
     */
    private void cancelPremium(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof PremiumActivity) {
            AnalyticsLogger.logEvent(activity.getApplicationContext(), "upgrade_cancel_clicked");
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Only inside MainActivity: logs the click and asks the activity to start its purchase flow.
     */
    private void openMainTab(View v) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            AnalyticsLogger.logEvent(activity.getApplicationContext(), "upgrade_tab_clicked");
            ((MainActivity) activity).startPurchaseFlow();
        }
    }

    /**
     * Opens the fixed profile page in whatever app handles the view intent. FLAG_ACTIVITY_NEW_TASK
     * starts it as its own task.
     */
    private void openForumProfile(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://forum.example/memberlist.php?mode=viewprofile&u=100000"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    public PremiumFragment() {
    }

    /**
     * Marks the stub as inflated before touching any views, so the guard holds even when no parent
     * or progress bar is found.
     */
    public void hideProgress(View parent) {
        premiumLoaded = true;
        if (parent != null) {
            ProgressBar pb = parent.findViewById(R.id.inflateProgressbar);
            if (pb != null) {
                pb.setVisibility(View.GONE);
            }
        }
    }

    @Override // Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isReminder = args.getBoolean("is_reminder", false);
            isFullscreen = args.getBoolean("is_fullscreen", false);
        }
    }

    @Override // Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host layout holds the stub and a progress bar, which hideProgress hides once the
        // content is inflated.
        View rootView = inflater.inflate(R.layout.fragment_view_stub, container, false);
        viewStub = rootView.findViewById(R.id.fragmentViewStub);
        viewStub.setLayoutResource(R.layout.premium_fragment);
        // On first creation resumed is still false, so inflation waits for onResume. A view
        // recreated after an earlier resume is inflated here.
        if (resumed && !premiumLoaded) {
            View premiumContent = viewStub.inflate();
            bindLayouts(premiumContent);
            hideProgress(rootView);
        }
        return rootView;
    }

    @Override // Fragment
    public void onDestroyView() {
        super.onDestroyView();
        premiumLoaded = false;
    }

    @Override // Fragment
    public void onResume() {
        super.onResume();
        resumed = true;
        // viewStub is null before onCreateView, and premiumLoaded prevents a second inflate,
        // because a ViewStub can be inflated only once.
        if (viewStub != null && !premiumLoaded) {
            View premiumContent = viewStub.inflate();
            bindLayouts(premiumContent);
            // getView returns the host view from onCreateView, which holds the progress bar.
            hideProgress(getView());
        }
    }

    /**
     * Stores the inflated content as rootView, which updateButtons and updateDescription need
     * before they do anything.
     */
    public final void bindLayouts(View view) {
        rootView = view;
        premiumLayout = rootView.findViewById(R.id.user_premium_layout);
        notPremiumLayout = rootView.findViewById(R.id.user_not_premium_layout);
        updateButtons(getActivity());
    }

    /**
     * Sends a local broadcast with the action start_purchase_broadcast. It stays within the app
     * process, and whichever receiver is registered for it runs the purchase. In fullscreen mode
     * the click is also logged.
     */
    public final void startPurchase(Context context) {
        Logger.info("Broadcasting start purchase message");
        if (isFullscreen) {
            AnalyticsLogger.logEvent(context.getApplicationContext(), "upgrade_activity_clicked");
        }
        Intent iii = new Intent("start_purchase_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(iii);
    }

    /**
     * Does nothing until bindLayouts has set all three views. Subscribers see the premium layout,
     * whose button opens the forum profile.
     */
    public void updateButtons(Context context) {
        if (rootView != null && premiumLayout != null && notPremiumLayout != null) {
            if (PreferenceStore.getInstanceWithContext(context).isPremiumSubscribed()) {
                FrameLayout contactBtn = rootView.findViewById(R.id.btn_unsubscribe);
                contactBtn.setOnClickListener(this.forumBtnClick);
                notPremiumLayout.setVisibility(View.GONE);
                premiumLayout.setVisibility(View.VISIBLE);
                return;
            }
            LinearLayout oneBtnLayout = rootView.findViewById(R.id.one_button_layout);
            final LinearLayout twoBtnLayout = rootView.findViewById(R.id.two_buttons_layout);;
            final LinearLayout cardsAndInfo = rootView.findViewById(R.id.cards_and_info);
            final LinearLayout community = rootView.findViewById(R.id.card_community);
            final LinearLayout unlimitedBlocking = rootView.findViewById(R.id.card_unlimited_blocking);
            final LinearLayout unlimitedRecordings = rootView.findViewById(R.id.card_unlimited_recording);
            final LinearLayout adsRemoval = rootView.findViewById(R.id.card_ads);
            final LinearLayout prioritySupport = rootView.findViewById(R.id.card_support);
            updateDescription((TextView) rootView.findViewById(R.id.sub_desc_txt));
            // Reminder mode: Continue cancels, while the upgrade button and every feature card run
            // the upgrade handler. The bottom padding uses the activity dimension.
            if (isReminder) {
                oneBtnLayout.setVisibility(View.GONE);
                FrameLayout btnContinue = rootView.findViewById(R.id.btn_continue);
                btnContinue.setOnClickListener(this.cancelBtnClick);
                LinearLayout btnUpgradeTwo = rootView.findViewById(R.id.btn_upgrade_2);
                btnUpgradeTwo.setOnClickListener(this.upgradeBtnClick);
                twoBtnLayout.setVisibility(View.VISIBLE);
                int paddingInPx = (int)CommonUtils.getDimension(getResources(), R.dimen.premium_features_padding_bottom_activity);
                cardsAndInfo.setPadding(0, 0, 0, paddingInPx);
                community.setOnClickListener(this.upgradeBtnClick);
                unlimitedBlocking.setOnClickListener(this.upgradeBtnClick);
                unlimitedRecordings.setOnClickListener(this.upgradeBtnClick);
                adsRemoval.setOnClickListener(this.upgradeBtnClick);
                prioritySupport.setOnClickListener(this.upgradeBtnClick);
            } else {
                twoBtnLayout.setVisibility(View.GONE);
                LinearLayout btnUpgradeOne = rootView.findViewById(R.id.btn_upgrade_1);
                btnUpgradeOne.setOnClickListener(this.tabBtnClick);
                oneBtnLayout.setVisibility(View.VISIBLE);
                int paddingInPx = (int)CommonUtils.getDimension(getResources(), R.dimen.premium_features_padding_bottom_fragment);
                cardsAndInfo.setPadding(0, 0, 0, paddingInPx);
                community.setOnClickListener(this.tabBtnClick);
                unlimitedBlocking.setOnClickListener(this.tabBtnClick);
                unlimitedRecordings.setOnClickListener(this.tabBtnClick);
                adsRemoval.setOnClickListener(this.tabBtnClick);
                prioritySupport.setOnClickListener(this.tabBtnClick);
            }
            premiumLayout.setVisibility(View.GONE);
            notPremiumLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing before the layout is bound, and looks up the TextView by id when it is given
     * null. The price comes from CallMasterApp's SKU details when they exist and is formatted into
     * upgrade_desc. Otherwise the fallback text is used. Outside reminder mode a premium_not_req
     * line is placed above it.
     */
    public void updateDescription(TextView tv) {
        if (rootView == null) {
            return;
        }
        if (tv == null) {
            tv = rootView.findViewById(R.id.sub_desc_txt);
        }
        if (tv != null) {
            String description;
            if (CallMasterApp.getSkuDetails() != null) {
                String price = CallMasterApp.getSkuDetails().getPrice();
                description = getString(R.string.upgrade_desc, price);
            } else {
                description = getString(R.string.upgrade_desc_fallback);
            }
            if (isReminder) {
                tv.setText(description);
            } else {
                tv.setText(getString(R.string.premium_not_req) + "\n" + description);
            }
        }
    }
}
