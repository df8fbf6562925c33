/*
 * Builds the call-blocking settings screen lazily: onCreateView returns a placeholder whose
 * ViewStub is inflated either there (once the fragment has been resumed before) or in onResume,
 * and bindViews then wires every view and runs the first refresh. The master checkbox, the call
 * screening role on Android 10 and later, and the stored BlockSettings flags decide whether the
 * cover frames hide the controls. A ViewPager holds the blacklist page and the whitelist page, and
 * onPageSelected and the tab helpers keep the pressed and unpressed tab headers in step with it.
 * Settings activities are started with request codes 10111 and 10112, and onActivityResult
 * refreshes the matching cards.
 */
package app.callblock;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlacklistFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsBlockActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.SettingsDoNotDisturbActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.block.WhitelistFragment;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.CustomViewPager;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.ShadowLayout;

import app.audio.PreferenceStore;
import app.audio2.AnalyticsLogger;
import app.premium.PremiumConfig;

/**
 * A fragment that shows call block settings.
 */
public class BlockSettingsFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public CheckBox globalBlockCheckBox;
    public ShadowLayout blacklistNotPressed;
    public LinearLayout blacklistPressed;
    public ShadowLayout whitelistNotPressed;
    public LinearLayout whitelistPressed;
    public FrameLayout enableDisableCover;
    public FrameLayout enableDisableCoverButtons;
    public ShadowLayout blockSettingsEnabled;
    public ShadowLayout doNotDisturbEnabled;
    public FrameLayout blockSettingsDisabled;
    public FrameLayout doNotDisturbDisabled;
    /**
     * Set when turning blocking on had to ask MainActivity for the call screening role;
     * onRoleResult reads it to decide whether to re-check the toggle, and clears it every time.
     */
    public boolean awaitingRoleGrant = false;

    // schedule layout
    public LinearLayout scheduleEnabledLayout;
    public LinearLayout scheduleDisabledLayout;
    public TextView startTimeText;
    public TextView endTimeText;
    public LinearLayout scheduleEnabledDisabledButtonLayout;
    public LinearLayout scheduleDisabledDisabledButtonLayout;
    public TextView startTimeDisabledButtonText;
    public TextView endTimeDisabledButtonText;
    public AppBarLayout appBarLayout;
    public CustomViewPager pager;
    public BlockPagerAdapter pagerAdapter;

    //Premium items
    public LinearLayout upgradeLayout;
    public TextView upgradeHyperlink;
    public ViewStub fragmentViewStub;
    /**
     * Guards the one-shot ViewStub inflation; reset in onDestroyView and onDetach so a newly
     * created view gets inflated again.
     */
    public Boolean viewInflated;
    /**
     * Becomes true on the first onResume and is never reset here, so a view recreated later is
     * inflated straight away in onCreateView instead of waiting for the next onResume.
     */
    public Boolean resumed = false;

    public BlockSettingsFragment() {
        viewInflated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The returned root holds only the stub and the progress bar that onInflated hides. The
        // real settings layout comes from inflating the stub, which a ViewStub allows just once,
        // hence the viewInflated guard.
        View fragmentView = inflater.inflate(R.layout.fragment_view_stub, container, false);
        fragmentViewStub = fragmentView.findViewById(R.id.fragmentViewStub);
        fragmentViewStub.setLayoutResource(R.layout.settings_fragment);
        // On first creation resumed is still false, so inflation waits for onResume; after the
        // view has been destroyed and recreated, resumed is already true and the new stub is
        // filled here.
        if (resumed && !viewInflated) {
            bindViews(fragmentViewStub.inflate());
            onInflated(fragmentView);
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView makes a fresh stub, so the flag has to drop with the old view or the
        // new stub would never be inflated.
        viewInflated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        viewInflated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // If layout is not inflated yet, do it here
        if (fragmentViewStub != null && !viewInflated) {
            View fragmentView = fragmentViewStub.inflate();
            bindViews(fragmentView);
            // getView() is the root returned by onCreateView, the same view onCreateView hands to
            // onInflated, so the progress bar lookup works on both paths.
            onInflated(getView());
        }
    }

    /**
     * Marks the stub as used and hides the loading indicator; with a null view or a layout that
     * lacks the progress bar, only the flag is set.
     */
    public void onInflated(View view) {
        viewInflated = true;
        if (view != null) {
            ProgressBar inflateProgressbar = view.findViewById(R.id.inflateProgressbar);
            if (inflateProgressbar != null) {
                inflateProgressbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order matters: each field is assigned before updateScheduleViews and
     * updateBlockSettingsVisibility run, since both skip their work on null views.
     * refreshBlockingState runs last because setBlockingUi uses the checkbox and both cover frames
     * without null checks.
     */
    public final void bindViews(final View view) {
        // blocking settings
        globalBlockCheckBox = view.findViewById(R.id.cb_block_global);
        globalBlockCheckBox.setButtonDrawable(R.drawable.checkbox_selector_settings);
        enableDisableCover = view.findViewById(R.id.enable_disable_cover);
        enableDisableCoverButtons = view.findViewById(R.id.enable_disable_cover_buttons);
        // Attached before refreshBlockingState calls setChecked, so a state change made by that
        // first refresh also reaches this listener.
        globalBlockCheckBox.setOnCheckedChangeListener(new BlockControllerCheckedListener(this));

        // whitelist/blacklist tabs
        FrameLayout whitelistCover = view.findViewById(R.id.btn_whitelist_cover);
        // The listener fields are created by field initializers during construction, so they
        // already exist when bindViews attaches them.
        whitelistCover.setOnClickListener(whitelistCoverListener);
        FrameLayout blacklistCover = view.findViewById(R.id.btn_blacklist_cover);
        blacklistCover.setOnClickListener(blacklistCoverListener);

        blacklistPressed = view.findViewById(R.id.btn_blacklist_pressed);
        blacklistNotPressed = view.findViewById(R.id.btn_blacklist_not_pressed);
        whitelistPressed = view.findViewById(R.id.btn_whitelist_pressed);
        whitelistNotPressed = view.findViewById(R.id.btn_whitelist_not_pressed);

        // viewpager for whitelist/blacklist lists
        pager = view.findViewById(R.id.pager);
        pager.addOnPageChangeListener(this);
        pagerAdapter = new BlockPagerAdapter(getChildFragmentManager());
        // Keeps the page next to the current one alive, so while tab 0 or 1 is showing the other
        // one stays attached for refreshFirstPage, refreshSecondPage and handleBackPressed.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(pagerAdapter);

        // appbarlayout for scroll collapsing
        appBarLayout = view.findViewById(R.id.app_bar_layout);

        // call block settings item
        RelativeLayout blockSettingsButton = view.findViewById(R.id.btn_block_settings);
        blockSettingsButton.setOnClickListener(blockSettingsClickListener);

        // schedule
        scheduleEnabledLayout = view.findViewById(R.id.schedule_enabled_layout);
        scheduleDisabledLayout = view.findViewById(R.id.schedule_disabled_layout);
        startTimeText = view.findViewById(R.id.start_time_text);
        endTimeText = view.findViewById(R.id.end_time_text);
        scheduleEnabledDisabledButtonLayout = view.findViewById(R.id.schedule_enabled_layout_btn_disabled);
        scheduleDisabledDisabledButtonLayout = view.findViewById(R.id.schedule_disabled_layout_btn_disabled);
        startTimeDisabledButtonText = view.findViewById(R.id.start_time_text_btn_disabled);
        endTimeDisabledButtonText = view.findViewById(R.id.end_time_text_btn_disabled);

        updateScheduleViews(getActivity());

        // dnd settings item
        RelativeLayout doNotDisturbButton = view.findViewById(R.id.btn_do_not_disturb);
        doNotDisturbButton.setOnClickListener(doNotDisturbClickListener);

        // block settings card
        blockSettingsEnabled = view.findViewById(R.id.btn_block_settings_enabled);
        blockSettingsDisabled = view.findViewById(R.id.btn_block_settings_disabled);
        FrameLayout blockSettingsDisabledCover = view.findViewById(R.id.btn_block_settings_disabled_cover);
        blockSettingsDisabledCover.setOnClickListener(blockSettingsCoverListener);
        FrameLayout itemSettingsRadioButton = view.findViewById(R.id.btn_block_settings_disabled_radio);
        itemSettingsRadioButton.setOnClickListener(blockSettingsRadioListener);

        // dnd card
        doNotDisturbEnabled = view.findViewById(R.id.btn_do_not_disturb_enabled);
        doNotDisturbDisabled = view.findViewById(R.id.btn_do_not_disturb_disabled);
        FrameLayout doNotDisturbDisabledCover = view.findViewById(R.id.btn_do_not_disturb_disabled_cover);
        doNotDisturbDisabledCover.setOnClickListener(doNotDisturbCoverListener);

        FrameLayout dndRadioButton = view.findViewById(R.id.btn_do_not_disturb_disabled_radio);
        dndRadioButton.setOnClickListener(doNotDisturbRadioListener);

        // Runs only after all four card views are assigned; called earlier it would return without
        // changing anything.
        updateBlockSettingsVisibility(getActivity());

        // premium layout
        upgradeLayout = view.findViewById(R.id.upgrade_layout);

        upgradeHyperlink = view.findViewById(R.id.upgrade_hyperlink);

        // Also sets up the upgrade banner, which needs upgradeLayout and upgradeHyperlink, both
        // assigned just above.
        refreshBlockingState();
    }

    /**
     * Asks the adapter for the page-0 fragment and reloads it only if it is a
     * SettingsBlacklistFragment. Any exception from the lookup or the reload is logged and
     * swallowed, and nothing happens before bindViews has created the adapter and pager.
     */
    public void refreshFirstPage() {
        if (pagerAdapter != null && pager != null) {
            try {
                Fragment itemSettingsFragment = (Fragment) pagerAdapter.instantiateItem(pager, 0);
                if (itemSettingsFragment instanceof SettingsBlacklistFragment) {
                    ((SettingsBlacklistFragment) itemSettingsFragment).reloadList();
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
    }

    /**
     * Works like refreshFirstPage for page 1, reloading it only if it is a WhitelistFragment.
     */
    public void refreshSecondPage() {
        if (pagerAdapter != null && pager != null) {
            try {
                Fragment itemSettingsFragment = (Fragment) pagerAdapter.instantiateItem(pager, 1);
                if (itemSettingsFragment instanceof WhitelistFragment) {
                    ((WhitelistFragment) itemSettingsFragment).reloadList();
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
    }

    /**
     * Exactly one card appears in its enabled form. With Do Not Disturb on, the DND card shows
     * enabled and the block-settings card disabled; with it off, the reverse. Nothing changes
     * until all four views are bound.
     */
    public final void updateBlockSettingsVisibility(Context context) {
        if (blockSettingsEnabled == null || blockSettingsDisabled == null
                || doNotDisturbEnabled == null  || doNotDisturbDisabled == null) {
            // views have not sufficiently initialized, don't update
            return;
        }

        if (BlockSettings.isDoNotDisturbEnabled(context)) {
            blockSettingsEnabled.setVisibility(View.GONE);
            doNotDisturbDisabled.setVisibility(View.GONE);

            blockSettingsDisabled.setVisibility(View.VISIBLE);
            doNotDisturbEnabled.setVisibility(View.VISIBLE);
        } else {
            blockSettingsDisabled.setVisibility(View.GONE);
            doNotDisturbEnabled.setVisibility(View.GONE);

            blockSettingsEnabled.setVisibility(View.VISIBLE);
            doNotDisturbDisabled.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The layout swap and the time text have separate null guards, so the layouts can update even
     * when a text view is missing. Times are padded to two digits: hour 7 and minute 5 become
     * "07:05", while 22 and 30 stay "22:30". The same string goes to both the normal and the
     * disabled-button variants.
     */
    public final void updateScheduleViews(Context context) {
        if (scheduleEnabledLayout != null && scheduleDisabledLayout != null &&
                scheduleEnabledDisabledButtonLayout != null && scheduleDisabledDisabledButtonLayout != null) {
            if (BlockSettings.isScheduleEnabled(context)) {
                scheduleDisabledLayout.setVisibility(View.GONE);
                scheduleDisabledDisabledButtonLayout.setVisibility(View.GONE);
                scheduleEnabledLayout.setVisibility(View.VISIBLE);
                scheduleEnabledDisabledButtonLayout.setVisibility(View.VISIBLE);

            } else {
                scheduleEnabledLayout.setVisibility(View.GONE);
                scheduleEnabledDisabledButtonLayout.setVisibility(View.GONE);
                scheduleDisabledLayout.setVisibility(View.VISIBLE);
                scheduleDisabledDisabledButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        if (startTimeText == null || endTimeText == null ||
                startTimeDisabledButtonText == null || endTimeDisabledButtonText == null) {
            // views have not sufficiently initialized, don't update
            return;
        }

        String startHour = String.valueOf(BlockSettings.getStartHour(context));
        String startMin = String.valueOf(BlockSettings.getStartMinute(context));
        String endHour = String.valueOf(BlockSettings.getEndHour(context));
        String endMin = String.valueOf(BlockSettings.getEndMinute(context));
        // Only one-character strings get a leading zero; longer values pass through unchanged.
        startHour = startHour.length() == 1 ? "0" + startHour : startHour;
        startMin = startMin.length() == 1 ? "0" + startMin : startMin;
        endHour = endHour.length() == 1 ? "0" + endHour : endHour;
        endMin = endMin.length() == 1 ? "0" + endMin : endMin;

        String start = startHour + ":" + startMin;
        startTimeText.setText(start);
        startTimeDisabledButtonText.setText(start);
        String end = endHour + ":" + endMin;
        endTimeText.setText(end);
        endTimeDisabledButtonText.setText(end);
    }

    /**
     * The banner shows only when the user has no premium subscription and PremiumConfig turns on
     * in-app labels. OR-ing the underline flag keeps the existing paint flags, so repeated calls
     * leave the link looking the same.
     */
    public void updateUpgradeLayout(Context context) {
        if (upgradeLayout == null || upgradeHyperlink == null) {
            return;
        }

        // update premium items
        PreferenceStore preferenceStore =
                PreferenceStore.getInstanceWithContext(context);
        if (!preferenceStore.isPremiumSubscribed() && PremiumConfig.getInstance().isInAppLabels()) {
            upgradeHyperlink.setPaintFlags(upgradeHyperlink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            upgradeHyperlink.setClickable(true);
            upgradeHyperlink.setOnClickListener(upgradeClickListener);

            upgradeLayout.setVisibility(View.VISIBLE);
        } else {
            upgradeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On Android 10 and later, blocking counts as on only while the app holds the call screening
     * role. If the role is unavailable or not held, the stored flag is forced to false, so losing
     * the role outside the app turns blocking off at the next refresh. Older versions use the
     * stored flag as it is.
     */
    public final void refreshBlockingState() {
        Context context = getActivity();

        updateUpgradeLayout(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) SystemServiceLookup.getSystemService(context,
                    RoleManager.class);
            boolean holdsRole = roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)
                    && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);

            if (holdsRole) {
                setBlockingUi(BlockSettings.isBlockingEnabled(context));
            } else {
                setBlockingUi(false);
                BlockSettings.setBlockingEnabled(context, false);
            }
        } else {
            setBlockingUi(BlockSettings.isBlockingEnabled(context));
        }
    }

    /**
     * Blocking on hides both cover frames and checks the box; blocking off shows them and unchecks
     * it. There are no null checks, so this must run after bindViews, and setChecked notifies the
     * checkbox listener whenever the state changes.
     */
    public final void setBlockingUi(boolean value) {
        if (value) {
            enableDisableCover.setVisibility(View.GONE);
            enableDisableCoverButtons.setVisibility(View.GONE);

            globalBlockCheckBox.setChecked(true);
        } else {
            enableDisableCover.setVisibility(View.VISIBLE);
            enableDisableCoverButtons.setVisibility(View.VISIBLE);

            globalBlockCheckBox.setChecked(false);
        }
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Swipes land here as well, so the tab headers follow the pager. Position 0 shows the
     * blacklist header pressed and position 1 the whitelist header; any other position leaves the
     * headers unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        // Hides the keyboard on every page change, but only when MainActivity is the host.
        refreshMainToolbar();
        if (position == 0) {
            if (blacklistNotPressed != null) {
                blacklistNotPressed.setVisibility(View.GONE);
            }
            if (blacklistPressed != null) {
                blacklistPressed.setVisibility(View.VISIBLE);
            }
            if (whitelistPressed != null) {
                whitelistPressed.setVisibility(View.GONE);
            }
            if (whitelistNotPressed != null) {
                whitelistNotPressed.setVisibility(View.VISIBLE);
            }
        } else if (position == 1) {
            if (whitelistNotPressed != null) {
                whitelistNotPressed.setVisibility(View.GONE);
            }
            if (whitelistPressed != null) {
                whitelistPressed.setVisibility(View.VISIBLE);
            }
            if (blacklistPressed != null) {
                blacklistPressed.setVisibility(View.GONE);
            }
            if (blacklistNotPressed != null) {
                blacklistNotPressed.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Code 10111 returns from the Do Not Disturb activity started by openDndSettings, whose edits
     * can change both the schedule and the DND flag. Code 10112 returns from the block-settings
     * activity started by openBlockSettings, so only the card visibility is refreshed. The result
     * code is not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10111) {
            updateScheduleViews(getActivity());
            updateBlockSettingsVisibility(getActivity());
        } else if (requestCode == 10112) {
            updateBlockSettingsVisibility(getActivity());
        }
    }

    /*
    * Click listeners
    * Listeners on inner views are here so they can be reused
    * */
    public final View.OnClickListener whitelistCoverListener = new BlockControllerSecondTabClickListener(this);

    public final View.OnClickListener blacklistCoverListener = new BlockControllerFirstTabClickListener(this);

    /**
     * openDoNotDisturbSettings and disableBlockingAndOpenBlockSettings call this listener and the
     * DND one directly, passing a null view.
     */
    public final View.OnClickListener blockSettingsClickListener = new BlockControllerBlockSettingsClickListener(this);

    public final View.OnClickListener doNotDisturbClickListener = new BlockControllerDndSettingsClickListener(this);

    public final View.OnClickListener blockSettingsCoverListener = new BlockControllerDisableBlockingClickListener(this);

    public final View.OnClickListener doNotDisturbCoverListener = new BlockControllerDoNotDisturbClickListener(this);

    public final View.OnClickListener blockSettingsRadioListener = new BlockControllerDisableDndClickListener(this);

    public final View.OnClickListener doNotDisturbRadioListener = new BlockControllerEnableDndClickListener(this);

    /**
     * A method reference to openPremium, attached to the hyperlink by updateUpgradeLayout.
     */
    public final View.OnClickListener upgradeClickListener = this::openPremium;

    /**
     * Animates the app bar open or shut; a call before bindViews does nothing.
     */
    public void setAppBarExpanded(boolean expanded) {
        if (appBarLayout != null) {
            appBarLayout.setExpanded(expanded, true);
        }
    }

    /* Checks the block toggle again if the call screening role was granted after it was requested. */
    public void onRoleResult(boolean granted) {
        // Below Android 10 the toggle is never re-checked here. On every version the pending flag
        // is cleared, so only the first result after a request from onBlockToggled can re-check
        // the box.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (granted && awaitingRoleGrant && globalBlockCheckBox != null) {
                globalBlockCheckBox.setChecked(true);
            }
        }
        awaitingRoleGrant = false;
    }

    /**
     * Only hides the keyboard, and only when the host is MainActivity; other hosts and a detached
     * fragment are ignored.
     */
    public final void refreshMainToolbar() {
        Activity activity = getActivity();
        if(activity instanceof MainActivity) {
            MainActivity mainActivityref = (MainActivity) activity;
            mainActivityref.hideKeyboard();
        }
    }

    /**
     * Hands the back press to the current tab's list fragment: page 0 goes to
     * SettingsBlacklistFragment, any other page to WhitelistFragment. Returns false when that page
     * has another type, and also when the lookup throws, in which case the exception is logged.
     */
    public boolean handleBackPressed() {
        try {
            if (pager.getCurrentItem() == 0) {
                Fragment itemSettingsFragment = (Fragment) pagerAdapter.instantiateItem(pager, 0);
                if (itemSettingsFragment instanceof SettingsBlacklistFragment) {
                    return ((SettingsBlacklistFragment) itemSettingsFragment).consumeBackPress();
                }
            } else {
                Fragment whitelistFragment = (Fragment) pagerAdapter.instantiateItem(pager, 1);
                if (whitelistFragment instanceof WhitelistFragment) {
                    return ((WhitelistFragment) whitelistFragment).handleBackPressed();
                }
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        return false;
    }

    /**
     * setCurrentItem fires onPageSelected only when the page actually changes, so the header
     * states are also set here for the case where tab 0 is already current.
     */
    void showFirstTab(final View v) {
        pager.setCurrentItem(0);
        if (blacklistNotPressed != null) {
            blacklistNotPressed.setVisibility(View.GONE);
        }
        if (blacklistPressed != null) {
            blacklistPressed.setVisibility(View.VISIBLE);
        }
        if (whitelistPressed != null) {
            whitelistPressed.setVisibility(View.GONE);
        }
        if (whitelistNotPressed != null) {
            whitelistNotPressed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showFirstTab for page 1, showing the whitelist header as pressed.
     */
    void showSecondTab(final View v) {
        pager.setCurrentItem(1);
        if (whitelistNotPressed != null) {
            whitelistNotPressed.setVisibility(View.GONE);
        }
        if (whitelistPressed != null) {
            whitelistPressed.setVisibility(View.VISIBLE);
        }
        if (blacklistPressed != null) {
            blacklistPressed.setVisibility(View.GONE);
        }
        if (blacklistNotPressed != null) {
            blacklistNotPressed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while the activity is gone or finishing. Turning blocking off always stores
     * false and covers the controls. Turning it on below Android 10 stores true at once. On
     * Android 10 and later it stores true only when the call screening role is held; otherwise it
     * asks MainActivity for the role, unchecks the box again and sets awaitingRoleGrant so
     * onRoleResult can re-check it once the role is granted.
     */
    void onBlockToggled(final CompoundButton view, final boolean isChecked) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (isChecked) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = (RoleManager)
                        SystemServiceLookup.getSystemService(activity, RoleManager.class);
                boolean holdsRole = roleManager.isRoleAvailable(RoleManager.ROLE_CALL_SCREENING)
                        && roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);

                if (holdsRole) {
                    setBlockingUi(true);
                    BlockSettings.setBlockingEnabled(activity, true);
                } else {
                    ((MainActivity) activity).requestCallScreeningRole(true);
                    // Keeps the box unchecked while the role request is pending.
                    globalBlockCheckBox.setChecked(false);
                    awaitingRoleGrant = true;
                }
            } else {
                setBlockingUi(true);
                BlockSettings.setBlockingEnabled(activity, true);
            }

        } else {
            setBlockingUi(false);
            BlockSettings.setBlockingEnabled(activity, false);
        }
    }

    /**
     * Request code 10112 sends the result to the card-visibility refresh in onActivityResult.
     */
    void openBlockSettings(final View v) {
        Intent i = new Intent(getActivity(), SettingsBlockActivity.class);
        startActivityForResult(i, 10112);
    }

    /**
     * Delegates to doNotDisturbClickListener, passing null as the view.
     */
    void openDoNotDisturbSettings(final View v) {
        doNotDisturbClickListener.onClick(null);
    }

    /**
     * Request code 10111 makes onActivityResult refresh both the schedule texts and the cards.
     */
    void openDndSettings(final View v) {
        Intent i = new Intent(getActivity(), SettingsDoNotDisturbActivity.class);
        startActivityForResult(i, 10111);
    }

    /**
     * Turns Do Not Disturb off first, then runs the block-settings listener with a null view; the
     * card visibility is not refreshed here.
     */
    void disableBlockingAndOpenBlockSettings(final View v) {
        BlockSettings.setDoNotDisturbEnabled(getActivity(), false);
        blockSettingsClickListener.onClick(null);
    }

    /**
     * Writes the flag before refreshing, because updateBlockSettingsVisibility reads it back from
     * BlockSettings.
     */
    void disableDoNotDisturbAndRefresh(final View v) {
        BlockSettings.setDoNotDisturbEnabled(getActivity(), false);
        updateBlockSettingsVisibility(getActivity());
    }

    /**
     * Works like disableDoNotDisturbAndRefresh with the flag set to true, so the DND card appears
     * in its enabled form.
     */
    void enableDoNotDisturbAndRefresh(final View v) {
        BlockSettings.setDoNotDisturbEnabled(getActivity(), true);
        updateBlockSettingsVisibility(getActivity());
    }

    /**
     * Logs the analytics event with the application context, then opens PremiumActivity; nothing
     * happens while the fragment is detached.
     */
    private void openPremium(final View v) {
        Context context = getActivity();
        if (context != null) {
            AnalyticsLogger.logEvent(context.getApplicationContext(),
                    "upgrade_fromblocking_clicked");
            Intent i = new Intent(context, PremiumActivity.class);
            startActivity(i);
        }
    }
}
