/*
 * Runs a dialer screen that pairs a formatting digits field and contact suggestions with a
 * filterable call-history list. History rows can be called, texted, blocked, whitelisted,
 * recorded, played, shared, opened for details or selected for deletion. Key presses and keyboard
 * edits rebuild currentNumber as plain dial characters, feed it through an AsYouTypeFormatter into
 * the field, and restart the suggestions loader. History comes from loader 0, which the search
 * field, type spinner and row actions restart. Row actions share the DialpadHolder row state, the
 * selection lives in DialpadItemRegistry beside the static multiSelectMode, and programmatic text
 * changes must hold updatingDigits so the watcher stays quiet.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.animation.Animator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.ads.BannerAdManager;
import app.audio.PreferenceStore;
import app.audio2.AnalyticsLogger;
import app.audio2.ReportDialogFragment;
import app.calllog.BlockListUpdater;
import app.calllog.CallHistoryUpdater;
import app.calllog.RowState;
import app.calllog.TrackerProvider;
import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import app.callrecorder.CommonUtils;
import app.callrecorder.ProgressDialogFragment;
import app.callrecorder.ShareRecordingTask;
import app.callrecorder.SwipeGestureListener;
import app.dialpad.BackspaceClickListener;
import app.dialpad.BackspaceLongClickListener;
import app.dialpad.ContactsLoader;
import app.dialpad.ContactsSearchAdapter;
import app.dialpad.CopyNumberClickListener;
import app.dialpad.DialpadContextActionListener;
import app.dialpad.DialpadContextClickListener;
import app.dialpad.DialpadDigitClickListener;
import app.dialpad.DialpadFlagRunnable;
import app.dialpad.DialpadHistoryClickListener;
import app.dialpad.DialpadHolder;
import app.dialpad.DialpadItemRegistry;
import app.dialpad.DialpadLayoutListener;
import app.dialpad.DialpadRefreshRunnable;
import app.dialpad.DialpadSearchClickListener;
import app.dialpad.DialpadStateRunnable;
import app.dialpad.DialpadTouchClickListener;
import app.dialpad.DialpadUpdateRunnable;
import app.dialpad.Digit0ClickListener;
import app.dialpad.Digit1ClickListener;
import app.dialpad.Digit2ClickListener;
import app.dialpad.Digit3ClickListener;
import app.dialpad.Digit4ClickListener;
import app.dialpad.Digit5ClickListener;
import app.dialpad.Digit6ClickListener;
import app.dialpad.Digit7ClickListener;
import app.dialpad.Digit8ClickListener;
import app.dialpad.Digit9ClickListener;
import app.dialpad.HideDialpadClickListener;
import app.dialpad.PlusLongClickListener;
import app.dialpad.PoundClickListener;
import app.dialpad.ShowDialpadClickListener;
import app.dialpad.ShowSearchClickListener;
import app.dialpad.StarClickListener;
import app.logging.Logger;
import app.premium.PremiumConfig;
import app.quickreturn.ScrollPositionTracker;
import app.quickreturn.ToolbarAnimator;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.CallHistoryAdapter.CallHistoryViewHolder;
import com.zenrelix.call.blocker.caller.id.callmaster.premium.PremiumActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.ShadowLayout;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.quickreturn.TouchableListView;

import java.util.ArrayList;

/**
 * Fragment with digits edit text and alphanumeric dialpad.
 */
public class CmDialpadFragment extends Fragment implements
        View.OnTouchListener,
        AdapterView.OnItemClickListener, View.OnClickListener, View.OnLongClickListener, ShareRecordingTask.OnShareIntentListener, TouchableListView.TouchCallbacks {


    /**
     * Holds every digit input since it was created. Only the append-at-end path in appendDigit
     * feeds it one new digit. The other paths that rewrite the field install a fresh formatter
     * before calling setFormattedText, so earlier digits are not counted twice.
     */
    public AsYouTypeFormatter phoneFormatter;
    /**
     * Unformatted dial string behind digitsField. An empty value means nothing is typed. The
     * suggestion query, the call button and the delete button's visibility all follow it.
     */
    public String currentNumber = "";
    /**
     * Region given to each rebuilt formatter. It comes from arguments or saved state under
     * EXTRA_REGION_CODE, with US when the key is absent.
     */
    public String regionCode = "US";
    /**
     * When false, the field shows currentNumber exactly as built and setFormattedText is bypassed.
     * The first formatter in onCreateView is then created with an empty region.
     */
    public boolean formatAsYouType = true;

    /**
     * Moves the history toolbar as the list scrolls. setToolbarEnabled unlocks it only between
     * onTouchStart and onTouchEnd.
     */
    public ToolbarAnimator toolbarAnimator;
    public ScrollPositionTracker scrollHelper;
    public CallHistoryAdapter adapter;
    public LinearLayout dialpadContainer;
    public ShadowLayout showDialpadButtonLayout;
    public CmDialpadView dialpadView;
    public GestureDetectorCompat gestureDetector;
    /**
     * Set when a hide of the dialpad starts and cleared when it ends. While it is set, showDialpad
     * and the scroll listeners do not begin another animation on top of the running one.
     */
    public boolean dialpadClosing = false;
    /**
     * True from the start of an opening, or from entering multi-select, until
     * hideShowDialpadButton finishes removing the button. While it is set, showDialpad,
     * hideDialpadAndShowButton and downward swipes do nothing.
     */
    public boolean dialpadOpened = false;
    /**
     * Held true around each programmatic change to digitsField. The TextWatcher then skips
     * onDigitsChanged, which would otherwise re-sanitize the text and reset fromSuggestion.
     */
    public boolean updatingDigits = false;
    // Whether the current number in the digits field was put there via selection from the
    // suggestions list, as opposed to being typed by the user
    public boolean fromSuggestion = false;
    public CustomListView contactList;
    public TouchableListView callHistoryList;
    public TextView callHistoryEmpty;
    /**
     * Receives dialpad touches through onTouch. An upward swipe only clears the pressed key. A
     * downward swipe, unless an opening is under way, hides a visible dialpad and brings back the
     * show button. Returning true consumes the gesture whatever its direction.
     */
    public final SwipeGestureListener swipeListener = new SwipeGestureListener() {

        @Override
        public boolean onSwipe(Direction direction) {
            if (direction == Direction.up) {
                Logger.debug("onSwipe: up");
                dialpadView.clearTouchDown();
            }

            if (direction == Direction.down) {
                Logger.debug("onSwipe: down");
                if (!dialpadOpened) {
                    if (dialpadContainer != null
                            && dialpadContainer.getVisibility() == View.VISIBLE) {
                        dialpadClosing = true;
                        hideDialpad(true);
                        dialpadView.clearTouchDown();
                    }
                    if (showDialpadButtonLayout != null
                            && showDialpadButtonLayout.getVisibility() == View.GONE) {
                        showShowDialpadButton(true);
                    }
                }

            }
            return true;
        }
    };

    public LinearLayout footerItem;
    public ProgressBar progressBar;
    public LinearLayout toolbarHolder;
    /**
     * Set while a row expands or its player opens. onPlayClick and onLongPressPlay ignore taps
     * until clearAnimating or onItemAnimationFinished resets it.
     */
    public boolean animating = false;

    public CmDigitsEditText digitsField;
    public ImageButton deleteButton;
    public String searchQuery = "";
    public EditText searchField;
    public LinearLayout searchLayout;
    /**
     * Last trimmed query passed to the adapter. A text change that trims to the same string, such
     * as an added trailing space, does not restart the history loader.
     */
    public String lastQuery = "";
    public final android.os.Handler handler = new android.os.Handler();
    public RelativeLayout callLogTypeSpinnerLayout;
    public View toolbarGap1;
    public View toolbarGap2;
    public Spinner callLogTypeSpinner;
    public ImageView callLogTypeIcon;
    /**
     * Stays false until the spinner's first onItemSelected, which only arms the listener. The
     * selection made while setting up in onCreateView therefore does not reload the history.
     */
    public boolean spinnerPrimed = false;
    /**
     * Spinner position from 0 to 6, chosen in spinnerListener. It picks the type icon and is
     * written into the error message when opening details fails.
     */
    public int callLogType = 0;
    public LinearLayout selectAllButton;
    public LinearLayout searchButton;
    /**
     * Callbacks for loader id 0, the call history. onActivityCreated initializes it; searches, the
     * type spinner and reloadCallHistory restart it.
     */
    public final LoaderManager.LoaderCallbacks<MatrixCursor> historyLoaderCallbacks
            = new CallLogLoaderCallbacks(this);
    /**
     * Callbacks for the suggestions loader. Results replace the suggestion adapter's cursor and
     * may bring the suggestion list to the front.
     */
    public final LoaderManager.LoaderCallbacks<MatrixCursor> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<MatrixCursor>() {
        @Override
        public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
            // Only the suggestions id is served. ContactsLoader receives currentNumber as it
            // stands when the loader is created or restarted, which is why each digit edit
            // restarts it.
            if (id == PHONE_SUGGESTIONS_ID) {
                return new ContactsLoader(getActivity(), currentNumber);
            }
            Logger.warn("onCreateLoader - incorrect ID provided ("
                    + id + ")");
            return null;
        }

        @Override
        public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
            // Kept so onDestroy can close it.
            searchCursor = data;
            if (loader.getId() == PHONE_SUGGESTIONS_ID) {
                // swapCursor returns the cursor the adapter held before. It is closed here because
                // nothing else refers to it once swapped out.
                final Cursor oldCursor = suggestionAdapter.swapCursor(searchCursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }

                if (contactList != null) {
                    // The adapter is attached to the list on the first result and reused
                    // afterwards.
                    if (contactList.getAdapter() == null) {
                        contactList.setAdapter(suggestionAdapter);
                    }

                    // The suggestion list takes over only while typed digits are pending and the
                    // list is still hidden. Progress, history, the empty text and the toolbar are
                    // hidden, the list is scrolled to its top, and an open search row is closed.
                    if (showContactList && contactList.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.GONE);
                        callHistoryList.setVisibility(View.GONE);
                        callHistoryEmpty.setVisibility(View.GONE);
                        toolbarHolder.setVisibility(View.GONE);
                        contactList.setSelectionAfterHeaderView();
                        contactList.setVisibility(View.VISIBLE);
                        closeSearchLayout();
                    }

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<MatrixCursor> loader) {
            if (loader.getId() == PHONE_SUGGESTIONS_ID) {
                // On reset the adapter drops its cursor, and the cursor it gives back is closed.
                final Cursor c = suggestionAdapter.swapCursor(null);
                if (c != null) {
                    c.close();
                }
            }
        }
    };

    public MatrixCursor searchCursor;
    /**
     * Loader id for contact suggestions; the history loader uses id 0.
     */
    private static final int PHONE_SUGGESTIONS_ID = 2;
    public MatrixCursor historyCursor;
    /**
     * Set when digits are typed, and cleared when the field empties or updateListVisibility runs.
     * It is written to saved state and read back in onCreateView.
     */
    public boolean showContactList = false;
    public View blockingReminderHeader;
    public View recordingReminderHeader;
    public View premiumReminderHeader;
    public View topHeader;
    public View premiumAdHeader;
    /**
     * Row view whose block toggle was tapped. onClick stores it immediately before
     * onBlockUnblockClick reads its tag.
     */
    public View pendingBlockView;
    public LinearLayout deleteLayout;
    public ContactsSearchAdapter suggestionAdapter;
    public TextView selectedCount;
    /**
     * Set by selectAllItems so that a delete with index -1 clears the whole history. selectItem,
     * scheduleDialpadRefresh and a failed select-all clear it.
     */
    public boolean deletingAll = false;
    public boolean dialpadShown = false;
    public boolean textCopied = false;
    /**
     * Static, so it outlasts any one instance of this fragment. onResume hides the delete bar only
     * while it is false.
     */
    public static boolean multiSelectMode;

    /**
     * Set when today's promotion is the banner but no banner has loaded, so the top header is
     * shown in its place. addAdHeader clears it; isPremiumAdPending exposes it.
     */
    public boolean premiumAdPending = false;

    /**
     * Swaps the toolbar's spinner, select-all and search buttons and both gaps for the search row,
     * then focuses the field and asks for the soft keyboard. closeSearchLayout reverses these
     * steps.
     */
    public void showSearchLayout(View view) {
        callLogTypeSpinnerLayout.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        toolbarGap1.setVisibility(View.GONE);
        toolbarGap2.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onSearchBackClick(View view) {
        closeSearchLayout();
    }

    public void clearSearchText(View view) {
        searchField.setText("");
    }

    /**
     * The shared row state is dropped before every row is put into the selection.
     */
    public void onSelectAllClick(View view) {
        if (DialpadHolder.getInstance().getDialpad() != null) {
            DialpadHolder.getInstance().setDialpad(null);
        }
        selectAllItems();
    }

    public final View.OnClickListener fabOkListener = new CopyNumberClickListener(this);

    public final View.OnClickListener searchClickListener = new ShowSearchClickListener(this);

    public final View.OnClickListener searchBackListener = new DialpadTouchClickListener(this);

    public final View.OnClickListener searchClearListener = new DialpadHistoryClickListener(this);

    public final View.OnClickListener selectAllListener = new DialpadSearchClickListener(this);

    /**
     * Index -1 asks the activity to delete the multi-select set rather than one row;
     * deleteCallLogItems shows how -1 is handled.
     */
    public View.OnClickListener deleteSelectedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (deleteListener != null) {
                deleteListener.onDeleteRequested(-1);
            }
        }
    };

    /**
     * Implemented by the host activity and picked up in onAttach. The position is a row index, or
     * -1 for the selection. Without an implementation, delete taps do nothing.
     */
    public interface DeleteListener {
        void onDeleteRequested(int position);
    }


    public DeleteListener deleteListener;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof DeleteListener) {
            deleteListener = (DeleteListener) activity;
        }
    }

    /**
     * Each key handler inserts its character at the cursor through appendDigit.
     */
    public void onDigit1Click(View view) {
        appendDigit('1');
    }

    public void onDigit2Click(View view) {
        appendDigit('2');
    }

    public void onDigit3Click(View view) {
        appendDigit('3');
    }

    public void onDigit4Click(View view) {
        appendDigit('4');
    }

    public void onDigit5Click(View view) {
        appendDigit('5');
    }

    public void onDigit6Click(View view) {
        appendDigit('6');
    }

    public void onDigit7Click(View view) {
        appendDigit('7');
    }

    public void onDigit8Click(View view) {
        appendDigit('8');
    }

    public void onDigit9Click(View view) {
        appendDigit('9');
    }

    public void onStarClick(View view) {
        appendDigit('*');
    }

    public void onPoundClick(View view) {
        appendDigit('#');
    }

    public void onDigit0Click(View view) {
        appendDigit('0');
    }

    /**
     * A long press on zero enters a plus. Returning true consumes the press, so the click that
     * would add 0 does not follow.
     */
    public boolean onPlusLongClick(View view) {
        appendDigit('+');
        return true;
    }


    public void onBackspaceClick(View view) {
        deleteDigit();
    }

    /**
     * A long press on backspace clears the whole number and returns to the history list.
     */
    public boolean onBackspaceLongClick(View view) {
        updateListVisibility(false);
        return true;
    }


    /**
     * Marks an opening, then zooms the button out and slides the dialpad in. It does nothing while
     * either animation is still running.
     */
    public void showDialpad(View view) {
        if (!dialpadClosing && !dialpadOpened) {
            dialpadOpened = true;
            hideShowDialpadButton(true);
            showDialpadContainer(true);
        }
    }

    /**
     * Hides a visible dialpad with animation and zooms the show button back in if it is gone. It
     * does nothing while an opening is under way.
     */
    public void hideDialpadAndShowButton(View view) {

        if (dialpadOpened) {
            return;
        }

        if (dialpadContainer != null
                && dialpadContainer.getVisibility() == View.VISIBLE) {
            dialpadClosing = true;
            hideDialpad(true);
        }
        if (showDialpadButtonLayout != null
                && showDialpadButtonLayout.getVisibility() == View.GONE) {
            showShowDialpadButton(true);
        }
    }

    /**
     * A number picked from suggestions is converted to international form before the call; a typed
     * number is called as entered. The flag is consumed, so calling the same text again uses it as
     * typed. An empty number does nothing.
     */
    public void onFabOkClick(View view) {
        if (!TextUtils.isEmpty(currentNumber)) {
            String number;
            if (fromSuggestion) {
                fromSuggestion = false;
                number = CallUtils.getInternationalNumber(getActivity(), currentNumber);
            } else {
                number = currentNumber;
            }
            CallUtils.callNumber(getActivity(), number);
            textCopied = true;
        }
    }

    /**
     * Logs the click, opens the premium screen, and a second later posts DialpadUpdateRunnable on
     * the main handler.
     */
    public void onRemoveAdsClick(Context context, View view) {
        AnalyticsLogger.logEvent(context.getApplicationContext(), "upgrade_removead_clicked");
        startActivity(new Intent(context, PremiumActivity.class));
        handler.postDelayed(new DialpadUpdateRunnable(this), 1000L);
    }

    public void onLaterClick(View view) {
        addTopHeader();
    }

    /**
     * Same steps as onRemoveAdsClick, logged under a different event name.
     */
    public void onTryPremiumClick(Context context, View view) {
        startActivity(new Intent(context, PremiumActivity.class));
        handler.postDelayed(new DialpadUpdateRunnable(this), 1000L);
        AnalyticsLogger.logEvent(context, "upgrade_patch_clicked");
    }

    public final void setSelectedCount(int count) {
        if (selectedCount != null) {
            selectedCount.setText(getString(R.string.items_selected, count));
        }
    }

    /**
     * Chooses one header for the history list. Example: a non-subscriber with the patch enabled
     * whose text for today is "ad" gets the banner header if the banner has loaded. If it has not,
     * premiumAdPending is set and the top header is used. Any other text gives the premium
     * reminder. Subscribers, a disabled patch or no text for today get the top header.
     */
    public void addPromoHeader(Context context) {

        // Headers are inflated first, so every branch below has its views ready.
        inflateHeaders(context);

        if (!PreferenceStore.getInstanceWithContext(context).isPremiumSubscribed() && PreferenceStore.getInstanceWithContext(context).isShowPremiumPatch()) {

            String todayPatch = PremiumConfig.getInstance().getFlasterTextToday(context);
            if (todayPatch != null) {

                if (!todayPatch.equals("ad")) {
                    addPremiumReminderHeader(context);
                } else {
                    if (BannerAdManager.getInstance().isLoaded()) {
                        addAdHeader(context);
                    } else {
                        premiumAdPending = true;
                        addTopHeader();
                    }
                }
            } else {
                addTopHeader();
            }
        } else {
            addTopHeader();
        }
    }

    public void addAdHeader(Context context) {

        // The banner is placed only when the list and all five header views exist.
        // premiumAdPending is cleared either way, so a failed attempt is not retried through that
        // flag.
        if (callHistoryList != null && topHeader != null && premiumReminderHeader != null && premiumAdHeader != null && recordingReminderHeader != null && blockingReminderHeader != null) {
            FrameLayout ad_holder = premiumAdHeader.findViewById(R.id.ad_holder);
            BannerAdManager.getInstance().showInLayout(context, ad_holder);

            TextView removeAds = premiumAdHeader.findViewById(R.id.remove_ads_hyperlink);
            // Underlines the remove-ads text by adding the paint flag to those it already has.
            removeAds.setPaintFlags(removeAds.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            removeAds.setClickable(true);

            removeAds.setOnClickListener(new DialpadContextActionListener(this, context));

            removeHeaders();
            callHistoryList.addHeaderView(premiumAdHeader);
        }

        premiumAdPending = false;
    }

    /**
     * Fills the reminder's title, HTML subtitle and two buttons. The header is added only when the
     * list exists, but the texts and listeners are set in either case.
     */
    public final void addPremiumReminderHeader(Context context) {

        TextView title = premiumReminderHeader.findViewById(R.id.title);
        title.setText(R.string.premium_reminder_title_2);

        TextView subtitle = premiumReminderHeader.findViewById(R.id.subtitle);

        String subtitleText = getString(R.string.premium_reminder6);
        subtitle.setText(Html.fromHtml(subtitleText));

        FrameLayout btnLater = premiumReminderHeader.findViewById(R.id.btn_later);
        btnLater.setOnClickListener(new DialpadDigitClickListener(this));

        FrameLayout btnTry = premiumReminderHeader.findViewById(R.id.btn_try);
        btnTry.setOnClickListener(new DialpadContextClickListener(this, context));

        if (callHistoryList != null) {
            removeHeaders();
            callHistoryList.addHeaderView(premiumReminderHeader);
        }
    }

    /**
     * Replaces whatever promo header is showing with the plain top header. It does nothing before
     * the list is bound.
     */
    public final void addTopHeader() {
        if (callHistoryList != null) {
            removeHeaders();
            callHistoryList.addHeaderView(topHeader);
        }
    }


    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets to the history view: clears the digits, hides suggestions, and shows the history list
     * with its toolbar if the adapter has rows, or the empty text if not. The fade-in is applied
     * only to views that were gone.
     */
    public void updateListVisibility(boolean animate) {

        clearDigits();

        if (contactList != null) {
            contactList.setVisibility(View.GONE);
        }
        showContactList = false;
        if (adapter != null && adapter.getCount() > 0) {
            if (callHistoryEmpty != null) {
                callHistoryEmpty.setVisibility(View.GONE);
            }
            if (callHistoryList != null && callHistoryList.getVisibility() == View.GONE) {
                showView(callHistoryList, animate, Techniques.FadeIn);
                if (toolbarHolder != null) {
                    showView(toolbarHolder, animate, Techniques.FadeIn);
                }
            }
        } else {
            if (callHistoryList != null) {
                callHistoryList.setVisibility(View.GONE);
            }
            if (callHistoryEmpty != null) {
                callHistoryEmpty.setVisibility(View.VISIBLE);
            }
            if (toolbarHolder != null) {
                toolbarHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only when the tapped row is the one the shared row state points at. Any exception, such
     * as a view without a holder tag, is logged rather than thrown. The three player handlers
     * below follow the same pattern.
     */
    public final void onPlayerCloseClick(View view) {
        try {
            CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
            int position = holder.position;
            RowState oldState = DialpadHolder.getInstance().getDialpad();
            if (oldState != null && oldState.getPosition() == position) {
                adapter.closePlayer(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void onPlayerRewindClick(View view) {
        try {
            CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
            int position = holder.position;
            RowState oldState = DialpadHolder.getInstance().getDialpad();
            if (oldState != null && oldState.getPosition() == position) {
                adapter.rewind(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void onPlayerForwardClick(View view) {
        try {
            CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
            int position = holder.position;
            RowState oldState = DialpadHolder.getInstance().getDialpad();
            if (oldState != null && oldState.getPosition() == position) {
                adapter.fastForward(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void onPlayPauseClick(View view) {
        try {
            CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
            int position = holder.position;
            RowState oldState = DialpadHolder.getInstance().getDialpad();
            if (oldState != null && oldState.getPosition() == position) {
                adapter.playPauseClicked(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Ignored while another row animates. Column 2 of the row's cursor holds the number passed on
     * to startItemAnimation. fromButton is true from the play button and false for a tap on the
     * row body.
     */
    public final void onPlayClick(View view, boolean fromButton) {
        try {
            if (animating) {
                return;
            }
            CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
            int position = holder.position;
            MatrixCursor data = (MatrixCursor) adapter
                    .getItem(position);
            if (data != null) {
                String number = data.getString(2);
                startItemAnimation(holder.itemHolder, holder.position, number, fromButton);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * For the row in the shared state, marks animating and opens the inline player. 350 ms later
     * it posts DialpadRefreshRunnable on the main handler.
     */
    public final void onLongPressPlay(View view) {
        try {
            if (animating) {
                return;
            }
            CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
            int position = holder.position;
            RowState oldState = DialpadHolder.getInstance().getDialpad();
            if (oldState != null && oldState.getPosition() == position) {

                animating = true;
                adapter.openPlayer(holder);
                handler.postDelayed(new DialpadRefreshRunnable(this),
                        350);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Inverts the shared row state's selected flag, shows it on the row's record control, and
     * hands the new value with the number in international form to a BlockListUpdater on
     * AppExecutors. If there is no row state, the exception is logged and nothing changes.
     */
    public final void onRecordClick(View view) {

        CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor data = (MatrixCursor) adapter
                .getItem(position);
        if (data != null) {
            String number = data.getString(2);
            String strippedNumber = CallUtils
                    .sanitizeNumber(number);
            String internationalNumber = CallUtils
                    .getInternationalNumber(getActivity(),
                            strippedNumber);
            try {
                boolean shouldBlock = !DialpadHolder
                        .getInstance()
                        .getDialpad()
                        .isSelected();
                holder.setRecordState(getActivity(),
                        shouldBlock);
                DialpadHolder.getInstance().getDialpad()
                        .setSelected(shouldBlock);
                AppExecutors.execute(new BlockListUpdater(shouldBlock,
                        internationalNumber));

            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Clears deletingAll, records forceVisible in dialpadShown, and posts DialpadFlagRunnable on
     * the main handler so it runs after the current event.
     */
    public void scheduleDialpadRefresh(boolean forceVisible) {
        deletingAll = false;
        dialpadShown = forceVisible;
        if (handler != null) {
            handler.post(new DialpadFlagRunnable(this, forceVisible));
        }
    }

    /**
     * Works on pendingBlockView rather than a parameter; onClick sets it first. The row state's
     * expanded flag serves as the blocked flag, and onMoreInfoClick passes it on the same way.
     */
    public void onBlockUnblockClick() {
        View view = pendingBlockView;
        {

            if (view == null) {
                return;
            }

            CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
            int position = holder.position;
            MatrixCursor data = (MatrixCursor) adapter
                    .getItem(position);
            if (data != null) {
                try {
                    String number = data.getString(2);
                    String strippedNumber = CallUtils
                            .sanitizeNumber(number);
                    String internationalNumber = CallUtils
                            .getInternationalNumber(getActivity(),
                                    strippedNumber);


                    // Inverts the blocked flag, updates the row's block control and avatar marker,
                    // and stores the new value before the background update starts. A newly
                    // blocked number also opens the report dialog with the name from column 3.
                    boolean shouldBlock = !DialpadHolder
                            .getInstance()
                            .getDialpad()
                            .isExpanded();
                    holder.setBlockState(shouldBlock);
                    holder.setAvatarBlockedVisible(shouldBlock);
                    DialpadHolder.getInstance().getDialpad()
                            .setExpanded(shouldBlock);
                    AppExecutors.execute(new BlockListUpdater(getActivity(),
                            internationalNumber, shouldBlock, "CmDialpadFragment"));
                    if (shouldBlock) {
                        showReportDialog(internationalNumber, data.getString(3));
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Inverts the row state's checked flag, which serves as the whitelist flag. The row and the
     * state are updated, and the change is passed to a BlockListUpdater with the number in
     * international form.
     */
    public final void onWhitelistClick(View view) {

        CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor data = (MatrixCursor) adapter
                .getItem(position);
        if (data != null) {
            try {
                String number = data.getString(2);
                String strippedNumber = CallUtils
                        .sanitizeNumber(number);
                String internationalNumber = CallUtils
                        .getInternationalNumber(getActivity(),
                                strippedNumber);


                boolean shouldWhitelist = !DialpadHolder
                        .getInstance()
                        .getDialpad()
                        .isChecked();
                holder.setWhitelistState(shouldWhitelist);
                DialpadHolder.getInstance().getDialpad()
                        .setChecked(shouldWhitelist);
                AppExecutors.execute(new BlockListUpdater(getActivity(),
                        internationalNumber, "CmDialpadFragment", shouldWhitelist));

            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Opens the per-number history with the number, the name and the current blocked and whitelist
     * flags. Request code 10121 links the result to onActivityResult. The shared row state is
     * dropped after the start.
     */
    public final void onMoreInfoClick(View view) {
        CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor data = (MatrixCursor) adapter.getItem(position);
        if (data != null) {
            try {
                String number = data.getString(2);
                String name = data.getString(3);

                boolean isBlocked = DialpadHolder
                        .getInstance()
                        .getDialpad()
                        .isExpanded();
                boolean isInWhitelist = DialpadHolder
                        .getInstance()
                        .getDialpad()
                        .isChecked();
                Intent intent = new Intent(getActivity(), CallHistoryForNumberActivity.class);
                intent.putExtra("phone_number_key", number);
                intent.putExtra("name_key", name);
                intent.putExtra("is_contact_blocked_key", isBlocked);
                intent.putExtra("is_contact_in_whitelist_key", isInWhitelist);

                startActivityForResult(intent, 10121);
                DialpadHolder.getInstance().setDialpad(null);
            } catch (final Exception e) {
                Logger.logStackTrace(e);
                AnalyticsLogger.logMessage(
                        "onMoreInfoClicked err - item position: " + position
                                + ", call log type: " + callLogType);
                AnalyticsLogger.recordException(e);
            }
        }
    }

    /**
     * Opens an smsto: intent for the row's number. If no app handles it directly, a chooser is
     * tried instead; a SecurityException is only logged.
     */
    public final void onSendTextClick(View view) {
        CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor data = (MatrixCursor) adapter.getItem(position);
        if (data != null) {
            String number = data.getString(2);

            Uri uri = Uri.parse("smsto:" + number);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(it);
            } catch (android.content.ActivityNotFoundException ex) {
                Intent t = Intent.createChooser(it, getString(R.string.action_send_text));
                t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(t);
                } catch (ActivityNotFoundException e) {
                    Logger.error(e);
                }
            } catch (SecurityException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Starts a CallHistoryUpdater on AppExecutors with the row id and the recording path; the
     * deletion itself runs off the main thread.
     */
    public final void deleteRecordingFile(String path, long id) {

        Logger.debug("Delete file: %s", path);
        AppExecutors.execute(new CallHistoryUpdater(getActivity(), id, path, "CmDialpadFragment"));
    }

    /**
     * Loads the recording's metadata into the row's player, but only when the holder is still the
     * row in the shared state.
     */
    public final void playRecording(CallHistoryViewHolder holder, String recordingPath) {

        RowState oldState = DialpadHolder
                .getInstance().getDialpad();
        if (oldState != null
                && oldState.getPosition() == holder.position) {
            Logger.debug("Play file: %s", recordingPath);
            adapter.loadMetadata(
                    holder, recordingPath);
        }
    }

    /**
     * The share task reports back through onShareIntentCreated, which also dismisses the progress
     * dialog opened in onClick.
     */
    public final void shareRecording(String path, String phoneNumber, long timestamp) {

        Logger.debug("Share file: %s", path);
        new ShareRecordingTask(getActivity(), this, path, phoneNumber, timestamp).execute(null, null);
    }

    /**
     * Uses the same tag as showReportDialog. Dismissing while allowing state loss avoids an
     * exception after the state has been saved.
     */
    public void dismissReportDialog() {
        ReportDialogFragment fragment = (ReportDialogFragment) getFragmentManager()
                .findFragmentByTag("ReportDialogFragment");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    public final void showDeleteLayout() {
        showView(deleteLayout, true, Techniques.FadeIn);
    }

    public final void hideDeleteLayout() {
        if (deleteLayout != null && deleteLayout.getVisibility() == View.VISIBLE) {
            fadeOutView(deleteLayout, false, null);
        }
    }

    /**
     * An empty selection ends multi-select through scheduleDialpadRefresh. Otherwise the count is
     * refreshed, and on first entry the dialpad is hidden without animation, the show button
     * removed, the delete bar shown and row clicks disabled in the adapter. The method returns
     * true in every case.
     */
    public final boolean enterMultiSelect() {

        try {

            if (DialpadItemRegistry.getInstance().getItems().size() > 0) {
                setSelectedCount(DialpadItemRegistry.getInstance().getItems().size());
            } else if (DialpadItemRegistry.getInstance().getItems().size() == 0) {
                scheduleDialpadRefresh(false);
                return true;
            }

            if (multiSelectMode) {
                return true;
            }

            multiSelectMode = true;
            if (dialpadContainer != null
                    && dialpadContainer.getVisibility() == View.VISIBLE) {
                dialpadClosing = true;
                hideDialpad(false);
            }
            if (showDialpadButtonLayout != null
                    && showDialpadButtonLayout.getVisibility() == View.VISIBLE) {
                // Marks an opening so the swipe and hide handlers stay idle until the button's
                // zoom-out ends and clears the flag.
                dialpadOpened = true;
                hideShowDialpadButton(true);
            }

            showDeleteLayout();

            setAdapterEnabled(false);
        } catch (Exception e) {
            Logger.error(e);
        }

        return true;
    }

    /**
     * With refresh, history is reloaded, which also re-enables the rows, and the delete bar and
     * selection are left as they are. Without refresh, the delete bar is hidden, the show button
     * comes back if the dialpad is gone, and the adapter's selection is cleared.
     */
    public void exitMultiSelect(boolean refresh) {

        try {

            if (refresh) {
                reloadCallHistory(true);
            }

            if (multiSelectMode) {
                multiSelectMode = false;
                if (!refresh) {
                    hideDeleteLayout();
                    if (dialpadContainer != null
                            && dialpadContainer.getVisibility() == View.GONE) {
                        showShowDialpadButton(true);
                    }
                    adapter.clearSelection();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    /**
     * Dialpad animations
     */
    public final void showDialpadContainer(boolean animate) {
        // Also stores the dialpad as visible, so the next onCreateView opens with it shown.
        showView(dialpadContainer, animate, Techniques.SlideInUp);
        saveDialpadVisibility(true);
    }

    /**
     * Hides the dialpad and stores the choice. With animation the container slides down over 400
     * ms and the state changes at the end of the slide; without it they change at once.
     * dialpadClosing is cleared in both cases.
     */
    public void hideDialpad(boolean animate) {
        if (dialpadContainer != null) {
            if (animate) {
                YoYo.with(Techniques.SlideOutDown).duration(400)
                        .withListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                dialpadContainer.setVisibility(View.GONE);
                                dialpadClosing = false;
                                saveDialpadVisibility(false);
                                // If digits are typed but no suggestion matched, the screen falls
                                // back to history and the digits are cleared. Otherwise the cursor
                                // is moved to the end of the field.
                                if (currentNumber.length() > 0 && suggestionAdapter != null && suggestionAdapter.getCount() == 0) {
                                    updateListVisibility(true);
                                } else if (digitsField != null && digitsField.getText() != null) {
                                    digitsField.setSelection(digitsField.getText().length());
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        }).playOn(dialpadContainer);
            } else {
                dialpadContainer.setVisibility(View.GONE);
                dialpadClosing = false;
                saveDialpadVisibility(false);
            }
        }
    }

    public void setDialpadClosing(boolean closing) {
        dialpadClosing = closing;
    }

    /**
     * Forwards the scroll position computed by scrollHelper to the toolbar animator.
     */
    public void setScrollPosition(int pos) {
        toolbarAnimator.update(pos);
    }

    public void showShowDialpadButton(boolean animate) {
        try {
            showView(showDialpadButtonLayout, animate, Techniques.ZoomIn);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Removes the show button, zooming out over 400 ms when animated. dialpadOpened is cleared
     * only once the button is gone.
     */
    public final void hideShowDialpadButton(boolean animate) {
        if (showDialpadButtonLayout != null) {
            if (animate) {
                YoYo.with(Techniques.ZoomOut).duration(400)
                        .withListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                showDialpadButtonLayout.setVisibility(View.GONE);
                                dialpadOpened = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        }).playOn(showDialpadButtonLayout);
            } else {
                showDialpadButtonLayout.setVisibility(View.GONE);
                dialpadOpened = false;
            }
        }
    }

    public ShadowLayout getShowDialpadButton() {
        return showDialpadButtonLayout;
    }

    public void clearAnimating() {
        animating = false;
    }

    /**
     * Ends the row animation lock. When asked, it also hides a visible dialpad and restores the
     * show button.
     */
    public void onItemAnimationFinished(boolean hideDialpad) {
        animating = false;
        if (hideDialpad) {
            if (dialpadContainer != null
                    && dialpadContainer.getVisibility() == View.VISIBLE) {
                dialpadClosing = true;
                hideDialpad(true);
            }
            if (showDialpadButtonLayout != null
                    && showDialpadButtonLayout.getVisibility() == View.GONE) {
                showShowDialpadButton(true);
            }
        }
    }

    /**
     * Sets animating, then builds a DialpadViewState from the row's holder, position, number and
     * origin, and asks the adapter to expand the row over the visible range. The adapter's result
     * reaches DialpadStateRunnable 350 ms later. Only LinearLayout rows are expanded.
     */
    public final void startItemAnimation(View layout, int position,
                                         String number, boolean fromButton) {

        animating = true;
        if (layout instanceof LinearLayout) {

            DialpadViewState viewState = new DialpadViewState();

            CallHistoryViewHolder holder = (CallHistoryViewHolder) layout.getTag();
            viewState.setLayout(holder.itemHolder);

            viewState.setPosition(position);
            viewState.setContactInfo(holder);
            viewState.setLabel(number);
            viewState.setMarked(fromButton);

            int screenStart = callHistoryList.getFirstVisiblePosition();
            // The range starts one row above the first visible position when there is one.
            // Example: with rows 4 to 9 visible, the adapter gets 3 to 9.
            if (screenStart > 0) {
                screenStart--;
            }

            boolean finishHandler = adapter
                    .expandItem(getActivity(), position, screenStart,
                            callHistoryList.getLastVisiblePosition(), viewState, fromButton);
            handler.postDelayed(new DialpadStateRunnable(this, finishHandler),
                    350);

        }
    }

    /**
     * At most one report dialog is shown at a time, found by its tag. If showing it throws, the
     * error is logged.
     */
    public final void showReportDialog(String number, String name) {
        FragmentManager fm = getFragmentManager();
        ReportDialogFragment editNameDialogFragment = (ReportDialogFragment) fm
                .findFragmentByTag("ReportDialogFragment");
        if (editNameDialogFragment == null) {
            try {
                editNameDialogFragment = ReportDialogFragment.newInstance(number,
                        name, null, "CmDialpadFragment");
                editNameDialogFragment.show(getFragmentManager(), "ReportDialogFragment");
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // Positions map to icons: 0 all calls, 1 received, 2 made, 3 missed, 4 voicemail, 5
            // rejected, 6 blocked. A selection then reloads history.
            if (spinnerPrimed) {
                callLogType = callLogTypeSpinner
                        .getSelectedItemPosition();
                switch (callLogType) {
                    case 0:
                        callLogTypeIcon
                                .setImageResource(R.drawable.all_calls);
                        break;
                    case 1:
                        callLogTypeIcon
                                .setImageResource(R.drawable.call_received);
                        break;
                    case 2:
                        callLogTypeIcon
                                .setImageResource(R.drawable.call_made);
                        break;
                    case 3:
                        callLogTypeIcon
                                .setImageResource(R.drawable.call_missed);
                        break;
                    case 4:
                        callLogTypeIcon
                                .setImageResource(R.drawable.round_voicemail_black_18);
                        break;
                    case 5:
                        callLogTypeIcon
                                .setImageResource(R.drawable.call_rejected);
                        break;
                    case 6:
                        callLogTypeIcon
                                .setImageResource(R.drawable.call_blocked);
                        break;
                }

                {
                    ViewGroup.LayoutParams layoutParams = callLogTypeIcon
                            .getLayoutParams();
                    {
                        // Height wraps. Position 0 is 20 dp wide and untinted; every other type is
                        // 13 dp wide and tinted white.
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        if (callLogType == 0) {
                            layoutParams.width = (int) CommonUtils.dpToPx(getResources(),
                                    20);
                            callLogTypeIcon.clearColorFilter();
                        } else {
                            layoutParams.width = (int) CommonUtils.dpToPx(getResources(), 13);
                            callLogTypeIcon
                                    .setColorFilter(ContextCompat
                                            .getColor(getActivity(),
                                                    R.color.white));
                        }
                    }
                }
                reloadCallHistory(true);
            } else {
                spinnerPrimed = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * Inflates each header once with no parent. Later promo choices reuse the same view objects,
     * and removeHeaders can find them by reference.
     */
    public final void inflateHeaders(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (topHeader == null) {
            topHeader = inflater.inflate(R.layout.call_history_top_header, null);
        }

        if (premiumReminderHeader == null) {
            premiumReminderHeader = inflater.inflate(R.layout.call_history_premium_reminder_header, null);
        }

        if (premiumAdHeader == null) {
            premiumAdHeader = inflater.inflate(R.layout.call_history_premium_ad_header, null);
        }

        if (recordingReminderHeader == null) {
            recordingReminderHeader = inflater.inflate(R.layout.call_history_recording_reminder_header, null);
        }

        if (blockingReminderHeader == null) {
            blockingReminderHeader = inflater.inflate(R.layout.call_history_blocking_reminder_header, null);
        }

    }

    /**
     * Removes the five known headers whenever the list has any headers, so the add methods replace
     * the current header rather than stacking a new one on top.
     */
    public final void removeHeaders() {

        if (callHistoryList.getHeaderViewsCount() > 0) {

            callHistoryList.removeHeaderView(topHeader);
            callHistoryList.removeHeaderView(premiumReminderHeader);
            callHistoryList.removeHeaderView(premiumAdHeader);
            callHistoryList.removeHeaderView(recordingReminderHeader);
            callHistoryList.removeHeaderView(blockingReminderHeader);
        }
    }

    /**
     * Hides the toolbar by its current height.
     */
    public void hideCallHistoryToolbar() {
        toolbarAnimator.hide(toolbarHolder,
                toolbarHolder.getHeight());
    }

    /**
     * Asks the main activity to hide the keyboard; other host activities are left alone.
     */
    public final void resetActivityState() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideKeyboard();
        }
    }

    /**
     * Clearing the text first triggers the search watcher, so history reloads with an empty query
     * before the search row hides. Exceptions, such as views not yet bound, are logged.
     */
    public final void closeSearchLayout() {
        try {
            searchField.setText("");
            resetActivityState();
            searchLayout.setVisibility(View.GONE);
            callLogTypeSpinnerLayout.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            toolbarGap1.setVisibility(View.VISIBLE);
            toolbarGap2.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Plays the first visible recording when the activity asks for it.
     */
    public final void autoPlayFirstRecording() {
        // Runs only when the main activity has requested it, and resets that request first so it
        // fires once. It looks at list children 2 to 6 in order and clicks the first visible play
        // button. The scan stops at the first missing child.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity.isPlayRecordingFromTop()) {
                mainActivity.setPlayRecordingFromTop(false);
                for (int i = 2; i < 7; i++) {
                    View child = callHistoryList.getChildAt(i);
                    if (child == null) {
                        return;
                    }
                    View playButton = child.findViewById(R.id.play_btn);
                    if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
                        playButton.performClick();
                        return;
                    }
                }
            }
        }
    }

    /**
     * With animation, the view is set to gone only when the 400 ms animation ends. Without it, the
     * change is immediate and techniques may be null. A null view is ignored.
     */
    public final void fadeOutView(final View view, boolean animate, Techniques techniques) {

        if (view != null) {
            if (animate) {
                YoYo.with(techniques).duration(400)
                        .withListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        }).playOn(view);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the view visible first, then, if asked, plays the 300 ms entrance on it. A null view
     * is ignored.
     */
    public final void showView(View view, boolean animate, Techniques techniques) {

        if (view != null) {
            view.setVisibility(View.VISIBLE);
            if (animate) {
                YoYo.with(techniques).duration(300).playOn(view);
            }
        }
    }

    /**
     * Runs after onCreateView has bound the views. It starts the history loader, creates the
     * history and suggestion adapters, wires the scroll listeners, and finally picks the promo
     * header.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();

        getLoaderManager().initLoader(0, null,
                historyLoaderCallbacks);
        adapter = new CallHistoryAdapter(activity, this, this);

        // DialpadLayoutListener watches the toolbar's global layout.
        toolbarHolder.getViewTreeObserver()
                .addOnGlobalLayoutListener(new DialpadLayoutListener(this));

        if (callHistoryList != null) {

            // Converts each scroll into a toolbar offset through scrollHelper; failures are
            // printed instead of breaking the scroll.
            callHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        int pos = scrollHelper.computeScroll(firstVisibleItem, visibleItemCount);
                        setScrollPosition(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any scroll that is not idle hides a visible dialpad that is not already
                    // closing, brings back the show button unless multi-select is active, and
                    // hides the keyboard.
                    if (scrollState == SCROLL_STATE_IDLE || adapter == null) {
                        return;
                    }
                    if (dialpadContainer != null
                            && dialpadContainer.getVisibility() == View.VISIBLE && !dialpadClosing) {
                        dialpadClosing = true;
                        hideDialpad(true);
                    }
                    if (showDialpadButtonLayout != null
                            && showDialpadButtonLayout.getVisibility() == View.GONE && !multiSelectMode) {
                        showShowDialpadButton(true);
                    }

                    resetActivityState();
                }
            });
        }

        // Suggestions use a separate loader id, so their restarts leave the history loader
        // untouched.
        getLoaderManager().initLoader(PHONE_SUGGESTIONS_ID, null,
                loaderCallbacks);
        suggestionAdapter = new ContactsSearchAdapter(activity);

        if (contactList != null) {
            contactList.setOnItemClickListener(this);
            contactList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // Scrolling suggestions hides the dialpad and restores the show button; unlike
                    // the history list, it ignores multi-select and leaves the keyboard alone.
                    if (scrollState == SCROLL_STATE_IDLE || suggestionAdapter == null) {
                        return;
                    }
                    if (dialpadContainer != null
                            && dialpadContainer.getVisibility() == View.VISIBLE && !dialpadClosing) {
                        dialpadClosing = true;
                        hideDialpad(true);
                    }
                    if (showDialpadButtonLayout != null
                            && showDialpadButtonLayout.getVisibility() == View.GONE) {
                        showShowDialpadButton(true);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });
        }
        addPromoHeader(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Answers only the details screen started with 10121 that finished OK with data. Its
        // extras can ask for a history reload, a contacts refresh in the main activity, or both.
        if (requestCode == 10121 && resultCode == Activity.RESULT_OK && result != null) {
            boolean shouldRefreshList = result.getBooleanExtra("REFRESH_MAIN_CALL_HISTORY", false);
            if (shouldRefreshList) {
                reloadCallHistory(true);
            }
            boolean shouldCleanContacts = result.getBooleanExtra("REFRESH_CONTACTS", false);
            if (shouldCleanContacts) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).refreshContactsData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In multi-select, a tap on any row view toggles that row's selection instead of running
        // its action.
        if (multiSelectMode) {
            onItemLongClick(v);
            return;
        }
        if (v.getId() == R.id.item_holder) {
            onPlayClick(v, false);
        } else if (v.getId() == R.id.call_btn || v.getId() == R.id.call_layout_expanded) {
            int position = ((CallHistoryViewHolder) v.getTag()).position;
            MatrixCursor data = (MatrixCursor) adapter
                    .getItem(position);
            if (data != null) {
                try {
                    String number = data.getString(2);
                    CallUtils.callNumber(getActivity(), number);
                    textCopied = true;
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        } else if (v.getId() == R.id.item_option_play_layout || v.getId() == R.id.play_btn) {
            CallHistoryViewHolder holder = (CallHistoryViewHolder) v.getTag();
            int position = holder.position;
            MatrixCursor data = (MatrixCursor) adapter
                    .getItem(position);
            if (data != null) {
                try {
                    String recordingPath = data.getString(9);
                    if (!TextUtils.isEmpty(recordingPath)) {
                        holder.setPlayerState(true);
                        if (v.getId() == R.id.play_btn) {
                            onPlayClick(v, true);
                        } else {
                            onLongPressPlay(v);
                        }

                        playRecording(holder, recordingPath);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        } else if (v.getId() == R.id.player_close) {
            onPlayerCloseClick(v);
        } else if (v.getId() == R.id.item_player_rewind_layout) {
            onPlayerRewindClick(v);
        } else if (v.getId() == R.id.item_player_play_pause_layout) {
            onPlayPauseClick(v);
        } else if (v.getId() == R.id.item_player_forward_layout) {
            onPlayerForwardClick(v);
        } else if (v.getId() == R.id.item_option_share_layout) {
            // A progress dialog is shown before the share starts. If no dialog can be shown once
            // state is saved, the IllegalStateException is ignored.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                try {
                    ProgressDialogFragment progressDialog = ProgressDialogFragment
                            .newInstance(0, R.string.please_wait, true, false);
                    progressDialog.show(fragmentManager, "share_progress_dialog");
                } catch (IllegalStateException ignored) {

                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            CallHistoryViewHolder holder = (CallHistoryViewHolder) v.getTag();
            int position = holder.position;
            MatrixCursor data = (MatrixCursor) adapter.getItem(position);
            if (data != null) {
                String recordingPath = data.getString(9);
                String phoneNumber = data.getString(2);
                long timestamp = data.getLong(1);
                // Without a recording, or without the row, the progress dialog is dismissed at
                // once, because no share result will arrive to close it.
                if (!TextUtils.isEmpty(recordingPath)) {
                    shareRecording(recordingPath, phoneNumber, timestamp);
                } else {
                    if (fragmentManager != null) {
                        Fragment progressDialog = fragmentManager
                                .findFragmentByTag("share_progress_dialog");
                        if (progressDialog instanceof ProgressDialogFragment) {
                            ((ProgressDialogFragment) progressDialog).dismissAllowingStateLoss();
                        }
                    }
                }
            } else {
                if (fragmentManager != null) {
                    Fragment progressDialog = fragmentManager
                            .findFragmentByTag("share_progress_dialog");
                    if (progressDialog instanceof ProgressDialogFragment) {
                        ((ProgressDialogFragment) progressDialog).dismissAllowingStateLoss();
                    }
                }
            }
        } else if (v.getId() == R.id.item_option_delete_layout) {

            if (deleteListener != null) {
                CallHistoryViewHolder holder = (CallHistoryViewHolder) v.getTag();
                // The activity decides what happens to the row at this position.
                deleteListener.onDeleteRequested(holder.position);
            }
        } else if (v.getId() == R.id.record_layout) {

            onRecordClick(v);
        } else if (v.getId() == R.id.block_unblock_layout) {
            // Stored for onBlockUnblockClick, which reads the row from it.
            pendingBlockView = v;
            onBlockUnblockClick();
        } else if (v.getId() == R.id.whitelist_layout) {

            onWhitelistClick(v);
        } else if (v.getId() == R.id.send_text_layout) {

            onSendTextClick(v);
        } else if (v.getId() == R.id.more_info_layout) {
            onMoreInfoClick(v);
        }
    }

    /**
     * A long press starts or extends multi-select through the same toggle as a tap in that mode.
     */
    @Override
    public boolean onLongClick(View v) {
        return onItemLongClick(v);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedState) {

        // Saved state, when present, wins over the fragment arguments. The keys mirror
        // onSaveInstanceState, and each value falls back to the current field default.
        Bundle arguments = savedState == null ? getArguments() : savedState;
        if (arguments != null) {
            regionCode = arguments.getString(
                    "EXTRA_REGION_CODE", "US");
            formatAsYouType = arguments.getBoolean(
                    "EXTRA_FORMAT_AS_YOU_TYPE", formatAsYouType);
            enableStar = arguments.getBoolean(
                    "EXTRA_ENABLE_STAR", enableStar);
            enablePound = arguments.getBoolean(
                    "EXTRA_ENABLE_POUND", enablePound);
            enablePlus = arguments.getBoolean(
                    "EXTRA_ENABLE_PLUS", enablePlus);
            cursorVisible = arguments.getBoolean(
                    "EXTRA_CURSOR_VISIBLE", cursorVisible);
            showContactList = arguments.getBoolean(
                    "SHOW_CONTACT_LIST", showContactList);
        }

        final Context activity = getActivity();
        View view;

        try {
            // If the layout fails to inflate, no view is returned.
            view = inflater.inflate(R.layout.dialpad_fragment, container,
                    false);
        } catch (Exception e) {
            return null;
        }

        dialpadView = (CmDialpadView) view
                .findViewById(R.id.dialpad_view);

        dialpadView.setShowVoicemailButton(false);

        digitsField = view.findViewById(R.id.digits);
        // With accessibility enabled, the digits field is marked selected.
        AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            digitsField.setSelected(true);
        }

        digitsField.setCursorVisible(cursorVisible);

        // Zero dials 0 on click. Only when plus is enabled does a long press on it enter +.
        dialpadView.findViewById(R.id.zero)
                .setOnClickListener(new Digit0ClickListener(this));
        if (enablePlus) {
            dialpadView.findViewById(R.id.zero)
                    .setOnLongClickListener(new PlusLongClickListener(this));
        }
        dialpadView.findViewById(R.id.one).setOnClickListener(new Digit1ClickListener(this));
        dialpadView.findViewById(R.id.two).setOnClickListener(new Digit2ClickListener(this));
        dialpadView.findViewById(R.id.three).setOnClickListener(new Digit3ClickListener(this));
        dialpadView.findViewById(R.id.four).setOnClickListener(new Digit4ClickListener(this));
        dialpadView.findViewById(R.id.five).setOnClickListener(new Digit5ClickListener(this));
        dialpadView.findViewById(R.id.six).setOnClickListener(new Digit6ClickListener(this));
        dialpadView.findViewById(R.id.seven)
                .setOnClickListener(new Digit7ClickListener(this));
        dialpadView.findViewById(R.id.eight)
                .setOnClickListener(new Digit8ClickListener(this));
        dialpadView.findViewById(R.id.nine)
                .setOnClickListener(new Digit9ClickListener(this));
        // A disabled star or pound key is removed from the layout rather than just left without a
        // listener.
        if (enableStar) {
            dialpadView.findViewById(R.id.star)
                    .setOnClickListener(new StarClickListener(this));
        } else {
            dialpadView.findViewById(R.id.star).setVisibility(View.GONE);
        }
        if (enablePound) {
            dialpadView.findViewById(R.id.pound)
                    .setOnClickListener(new PoundClickListener(this));
        } else {
            dialpadView.findViewById(R.id.pound).setVisibility(View.GONE);
        }

        deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new BackspaceClickListener(this));

        deleteButton.setOnLongClickListener(new BackspaceLongClickListener(this));

        // The backspace button starts hidden and appears with the first digit.
        fadeOutView(deleteButton, false, null);

        // The first formatter uses an empty region when formatting is off; later rebuilds always
        // use regionCode.
        phoneFormatter = CallUtils
                .getPhoneUtil(activity)
                .getAsYouTypeFormatter(formatAsYouType ? regionCode : "");

        final View fab_ok = view.findViewById(R.id.fab_ok);
        fab_ok.setOnClickListener(fabOkListener);

        digitsField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits this class makes itself hold updatingDigits, so only other edits, such as
                // the system keyboard, reach onDigitsChanged.
                if (!updatingDigits) {
                    onDigitsChanged();
                }
            }
        });

        dialpadContainer = view.findViewById(R.id.dialpad_container);

        showDialpadButtonLayout = view.findViewById(R.id.show_dialpad_btn_sl);

        FrameLayout showDialpadButton = view.findViewById(R.id.show_dialpad_btn);
        showDialpadButton.setOnClickListener(new ShowDialpadClickListener(this));

        FrameLayout hideDialpadButton = view.findViewById(R.id.hide_dialpad_layout);
        hideDialpadButton.setOnClickListener(new HideDialpadClickListener(this));


        progressBar = view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        contactList = view.findViewById(R.id.contact_list);

        callHistoryList = view.findViewById(R.id.call_history);
        callHistoryEmpty = view.findViewById(R.id.call_history_empty);
        footerItem = (LinearLayout) inflater.inflate(
                R.layout.call_history_footer_item, null);
        toolbarHolder = view.findViewById(R.id.call_history_toolbar_holder);
        toolbarAnimator = new ToolbarAnimator();
        scrollHelper = new ScrollPositionTracker(callHistoryList);

        callHistoryList.setCallbacks(this);

        deleteLayout = view.findViewById(R.id.delete_layout);
        selectedCount = view.findViewById(R.id.selected_count);
        selectAllButton = view.findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(selectAllListener);

        FrameLayout deleteSelected = view.findViewById(R.id.delete_selected);
        deleteSelected.setOnClickListener(deleteSelectedListener);
        gestureDetector = new GestureDetectorCompat(activity.getApplicationContext(),
                swipeListener);

        dialpadView.setOnTouchListener(this);

        // The dialpad opens as it was last left, read from PREF_SHOULD_SHOW_DIALPAD, and defaults
        // to closed.
        boolean openDialpad = shouldShowDialpad();
        if (openDialpad) {
            hideShowDialpadButton(false);
            showDialpadContainer(false);
        } else {
            hideDialpad(false);
            showShowDialpadButton(false);
        }

        searchField = view.findViewById(R.id.search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = searchField.getText().toString().trim();
                // The loader restarts only when the trimmed query changes and the adapter exists.
                // Before the adapter is created, the query is not stored, so the next change is
                // compared again.
                if (!lastQuery.equals(searchQuery)) {
                    if (adapter != null) {
                        lastQuery = searchQuery;

                        adapter.setSearchQuery(searchQuery);

                        // The expanded-row state is dropped because row positions change with the
                        // new results.
                        if (DialpadHolder.getInstance().getDialpad() != null) {
                            DialpadHolder.getInstance().setDialpad(null);
                        }
                        getLoaderManager().restartLoader(0, null,
                                historyLoaderCallbacks);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(searchClickListener);

        searchLayout = view.findViewById(R.id.search_layout);
        FrameLayout searchBack = view.findViewById(R.id.search_back);
        searchBack.setOnClickListener(searchBackListener);
        FrameLayout searchClear = view.findViewById(R.id.search_clear);
        searchClear.setOnClickListener(searchClearListener);

        toolbarGap1 = view.findViewById(R.id.toolbar_btns_gap1);
        toolbarGap2 = view.findViewById(R.id.toolbar_btns_gap2);

        callLogTypeSpinnerLayout = view.findViewById(
                R.id.call_log_type_spinner_layout);
        callLogTypeSpinner = view.findViewById(R.id.call_log_type_spinner);

        ArrayAdapter<CharSequence> adapter12 = new ArrayAdapter(
                getActivity(), R.layout.call_log_type_spinner_item, getResources()
                .getStringArray(R.array.call_log_type_options));

        callLogTypeSpinner.setAdapter(adapter12);
        // Reset before the listener and the initial selection, so that selection only arms the
        // listener.
        spinnerPrimed = false;

        callLogTypeSpinner.setOnItemSelectedListener(spinnerListener);
        callLogTypeSpinner.setSelection(0);

        callLogTypeIcon = view.findViewById(R.id.call_log_type_icon);

        return view;
    }

    /**
     * Cursors are closed unless the activity is changing configuration. Loaders keep their results
     * across such a change, so those cursors have to stay open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (historyCursor != null && !historyCursor.isClosed() && !requireActivity().isChangingConfigurations()) {
                historyCursor.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            if (searchCursor != null && !searchCursor.isClosed() && !requireActivity().isChangingConfigurations()) {
                searchCursor.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Puts the tapped suggestion's number from cursor column 4 into the field in international
     * form and opens the dialpad if it is hidden. updatingDigits keeps the watcher from clearing
     * fromSuggestion, which onFabOkClick relies on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updatingDigits = true;
        final Cursor c = suggestionAdapter.getCursor();
        c.moveToPosition(position);
        final String number = c.getString(4);
        fromSuggestion = true;
        currentNumber = number;
        if (suggestionAdapter != null) {
            suggestionAdapter.setQuery(number);
        }
        final String formattedNumber = CallUtils.getInternationalNumber(getActivity(), number);

        // A fresh formatter is installed because setFormattedText feeds the whole number from the
        // beginning.
        phoneFormatter = CallUtils.getPhoneUtil(getActivity())
                .getAsYouTypeFormatter(regionCode);
        if (formatAsYouType) {
            setFormattedText(formattedNumber);
        } else {
            digitsField.setText(formattedNumber);
        }
        digitsField.setSelection(digitsField.getText() != null ? digitsField.getText().length() : 0);
        // currentNumber now holds the picked number, so suggestions reload for it.
        getLoaderManager().restartLoader(PHONE_SUGGESTIONS_ID, null,
                loaderCallbacks);

        if (dialpadContainer != null
                && dialpadContainer.getVisibility() == View.GONE) {
            dialpadOpened = true;
            hideShowDialpadButton(true);
            showDialpadContainer(true);
        }
        updatingDigits = false;
    }

    /**
     * While a finger is on the history list the toolbar follows scrolling; it is locked again when
     * the touch ends.
     */
    @Override
    public void onTouchStart() {
        setToolbarEnabled(true);
    }

    @Override
    public void onTouchEnd() {
        setToolbarEnabled(false);
    }

    public void setToolbarEnabled(boolean enabled) {
        toolbarAnimator.setLocked(!enabled);
    }

    /**
     * Enables or disables row clicks in the adapter; does nothing before the adapter exists.
     */
    public void setAdapterEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setItemsEnabled(enabled);
        }
    }

    public CustomListView getContactList() {
        return contactList;
    }

    public LinearLayout getDialpadContainer() {
        return dialpadContainer;
    }

    public String getCurrentNumber() {
        return currentNumber;
    }

    /**
     * Inserts a digit at the cursor position of the digits field.
     */
    private void appendDigit(char digit) {
        // Reads the field text, or an empty string, and branches on where the cursor is. Whichever
        // path runs, the suggestions restart, the backspace button appears, and the number counts
        // as typed.
        updatingDigits = true;
        String dialpadDigits;
        if (digitsField.getText() != null) {
            dialpadDigits = digitsField.getText().toString();
        } else {
            dialpadDigits = "";
        }
        int selectionStart = digitsField.getSelectionStart();
        // -1 means the field reports no cursor. Nothing is inserted and the case is recorded as an
        // exception.
        if (selectionStart != -1) {
            // A cursor inside the text, or a selection, rebuilds the whole number: the selected
            // span is replaced by the digit around the sanitized text before and after it, and a
            // fresh formatter renders it.
            if (selectionStart != dialpadDigits.length()) {
                int selectionEnd = digitsField.getSelectionEnd();
                String before = dialpadDigits.substring(0, selectionStart);
                String after = dialpadDigits.substring(selectionEnd);
                String sanitizedBefore = CallUtils.sanitizeNumber(before);
                currentNumber = sanitizedBefore + digit + CallUtils.sanitizeNumber(after);
                phoneFormatter = CallUtils
                        .getPhoneUtil(getActivity())
                        .getAsYouTypeFormatter(regionCode);
                if (formatAsYouType) {
                    setFormattedText(currentNumber);
                } else {
                    digitsField.setText(currentNumber);
                }

                // Place the cursor right after the inserted digit in the formatted text
                String t = digitsField.getText().toString();
                // The loop counts dial characters (digits, +, * and #) in the new text until it
                // reaches sanitizedBefore length plus one, and puts the cursor after that one.
                // Example: with a three-character sanitizedBefore and the field reading 555-9123,
                // the fourth dial character is the 9 at index 4, count is 5, and the cursor lands
                // after the 9. If too few are found, the cursor stays at the end.
                int selection = digitsField.getText().length();
                int count = 0;
                int found = 0;
                for (char ch : t.toCharArray()) {
                    count++;
                    if (!String.valueOf(ch).matches("[^\\d\\+\\*\\#]")) {
                        found++;
                        if (found == sanitizedBefore.length() + 1) {
                            selection = count;
                            break;
                        }
                    }
                }
                digitsField.setSelection(selection);
            } else {
                // At the end of the field, the existing formatter takes only the new digit,
                // relying on it having seen every earlier digit.
                currentNumber = currentNumber + digit;
                if (formatAsYouType) {
                    digitsField.setText(phoneFormatter.inputDigit(digit));
                } else {
                    digitsField.setText(currentNumber);
                }
                digitsField.setSelection(digitsField.getText().length());
            }

            if (suggestionAdapter != null) {
                suggestionAdapter.setQuery(currentNumber);
            }
            getLoaderManager().restartLoader(PHONE_SUGGESTIONS_ID, null,
                    loaderCallbacks);
            showContactList = true;
            fromSuggestion = false;
            if (deleteButton != null && deleteButton.getVisibility() == View.GONE) {
                showView(deleteButton, true, Techniques.FadeIn);
            }
        } else {
            AnalyticsLogger.recordException(new RuntimeException("selectionStart: -1"));
        }
        updatingDigits = false;
    }

    /**
     * Called whenever the contents of the dial string change.
     */
    public final void onDigitsChanged() {

        // Handles edits the watcher passes on: the field is sanitized into currentNumber and
        // rendered again, and fromSuggestion is cleared because the text was changed by hand.
        updatingDigits = true;
        fromSuggestion = false;

        String dialpadDigits = digitsField.getText() != null ? digitsField.getText().toString() : "";
        currentNumber = CallUtils.sanitizeNumber(dialpadDigits);
        final int selectionStart = digitsField.getSelectionStart();
        // With the cursor at the end, the field is reformatted and the cursor moved to the end.
        if (selectionStart == dialpadDigits.length()) {

            phoneFormatter = CallUtils
                    .getPhoneUtil(getActivity())
                    .getAsYouTypeFormatter(regionCode);
            if (formatAsYouType) {
                setFormattedText(currentNumber);
            } else {
                digitsField.setText(currentNumber);
            }
            digitsField.setSelection(digitsField.getText().length());
        } else {

            // Otherwise the dial characters after the selection end are counted so the cursor can
            // be placed before them again once the text is reformatted.
            final int selectionEnd = digitsField.getSelectionEnd();
            String text = dialpadDigits.substring(selectionEnd);
            String number = CallUtils.sanitizeNumber(text);

            phoneFormatter = CallUtils
                    .getPhoneUtil(getActivity())
                    .getAsYouTypeFormatter(regionCode);
            if (formatAsYouType) {
                setFormattedText(currentNumber);
            } else {
                digitsField.setText(currentNumber);
            }

            if (selectionStart != 0 || selectionEnd != 0) {
                // Walk the formatted text backwards to keep the cursor in front of
                // the digits that followed it before formatting
                String t = digitsField.getText().toString();
                // Walks the formatted text from the end, counting dial characters until it has as
                // many as were after the cursor. Example: 555-1234 with 234 after the cursor stops
                // at the 2 with count 3, giving position 8 minus 3, which is 5. If nothing
                // followed the cursor, the count is never reached and the cursor goes to the end.
                int defaultSelection = digitsField.getText().length();
                char[] digits = t.toCharArray();
                int count = 0;
                int found = 0;
                for (int i = digits.length - 1; i >= 0; i--) {
                    count++;
                    String ch2 = String.valueOf(digits[i]);
                    if (!ch2.matches("[^\\d\\+\\*\\#]")) {
                        found++;
                        if (found == number.length()) {
                            defaultSelection = t.length() - count;
                            break;
                        }
                    }
                }
                digitsField.setSelection(defaultSelection);
            } else {
                // A cursor at the very start stays there.
                digitsField.setSelection(0);
            }
        }

        if (suggestionAdapter != null) {
            suggestionAdapter.setQuery(currentNumber);
        }

        // An empty number brings back the history list or its empty text, shows the toolbar and
        // fades out backspace. Otherwise suggestions reload and backspace is shown.
        if (currentNumber.isEmpty()) {
            contactList.setVisibility(View.GONE);
            showContactList = false;
            if (adapter != null && adapter.getCount() > 0) {
                callHistoryEmpty.setVisibility(View.GONE);
                callHistoryList.setVisibility(View.VISIBLE);
            } else {
                callHistoryList.setVisibility(View.GONE);
                callHistoryEmpty.setVisibility(View.VISIBLE);
            }
            toolbarHolder.setVisibility(View.VISIBLE);
            fadeOutView(deleteButton, true, Techniques.FadeOut);
        } else {

            getLoaderManager().restartLoader(PHONE_SUGGESTIONS_ID, null,
                    loaderCallbacks);
            showContactList = true;
            if (deleteButton != null && deleteButton.getVisibility() == View.GONE) {
                showView(deleteButton, true, Techniques.FadeIn);
            }
        }

        updatingDigits = false;
    }

    /**
     * Removes the digit before the cursor, or the selected digits.
     */
    private void deleteDigit() {
        // Deletes nothing when the number or the field text is empty. Otherwise it removes one
        // dial character or the selection, re-renders the field, restores the cursor, and then
        // shows either history or fresh suggestions.
        updatingDigits = true;
        fromSuggestion = false;
        if (!currentNumber.isEmpty() && digitsField.getText() != null) {
            String dialpadDigits = digitsField.getText().toString();
            int selectionStart = digitsField.getSelectionStart();
            if (selectionStart != -1) {
                if (selectionStart == dialpadDigits.length()) {
                    // With the cursor at the end, the last character of currentNumber is dropped,
                    // not the last character of the formatted text, so a formatting separator is
                    // never what gets removed.
                    currentNumber = currentNumber.substring(0, currentNumber.length() - 1);
                    phoneFormatter = CallUtils
                            .getPhoneUtil(getActivity())
                            .getAsYouTypeFormatter(regionCode);
                    if (formatAsYouType) {
                        setFormattedText(currentNumber);
                    } else {
                        digitsField.setText(currentNumber);
                    }
                    digitsField.setSelection(digitsField.getText().length());
                } else {
                    int selectionEnd = digitsField.getSelectionEnd();
                    // Cursor at the start with nothing selected: there is nothing before it to
                    // delete.
                    if (selectionStart == 0 && selectionEnd == 0) {
                        updatingDigits = false;
                        return;
                    }
                    String before = dialpadDigits.substring(0, selectionStart);
                    // With no selection, a separator just left of the cursor is stepped over
                    // instead of deleted, and the next backspace removes the digit before it.
                    // Otherwise the character before the cursor is dropped. With a selection, the
                    // selected span is what goes.
                    if (selectionStart == selectionEnd) {
                        // Only move the cursor over a formatting character
                        if (String.valueOf(before.charAt(before.length() - 1)).matches("[^\\d\\+\\*\\#]")) {
                            digitsField.setSelection(selectionStart - 1);
                            updatingDigits = false;
                            return;
                        }
                        before = before.substring(0, before.length() - 1);
                    }
                    String sanitizedBefore = CallUtils.sanitizeNumber(before);
                    String after = CallUtils.sanitizeNumber(dialpadDigits.substring(selectionEnd));
                    currentNumber = sanitizedBefore + after;
                    phoneFormatter = CallUtils
                            .getPhoneUtil(getActivity())
                            .getAsYouTypeFormatter(regionCode);
                    if (formatAsYouType) {
                        setFormattedText(currentNumber);
                    } else {
                        digitsField.setText(currentNumber);
                    }

                    String t = digitsField.getText().toString();
                    int selection;
                    // If the selection reached the end, the cursor goes to the end. Otherwise the
                    // backward count places it in front of the surviving dial characters that
                    // followed it. Example: 555-1234 with 34 after leaves the cursor before the 3.
                    // If no dial characters follow, it lands at 0.
                    if (selectionEnd == dialpadDigits.length()) {
                        selection = t.length();
                    } else {
                        selection = 0;
                        char[] digits = t.toCharArray();
                        int count = 0;
                        int found = 0;
                        for (int i = digits.length - 1; i >= 0; i--) {
                            count++;
                            if (!String.valueOf(digits[i]).matches("[^\\d\\+\\*\\#]")) {
                                found++;
                                if (found == after.length()) {
                                    selection = t.length() - count;
                                    break;
                                }
                            }
                        }
                    }
                    digitsField.setSelection(selection);
                }

                if (suggestionAdapter != null) {
                    suggestionAdapter.setQuery(currentNumber);
                }

                if (currentNumber.isEmpty()) {
                    contactList.setVisibility(View.GONE);
                    showContactList = false;
                    if (adapter != null && adapter.getCount() > 0) {
                        callHistoryEmpty.setVisibility(View.GONE);
                        callHistoryList.setVisibility(View.VISIBLE);
                    } else {
                        callHistoryList.setVisibility(View.GONE);
                        callHistoryEmpty.setVisibility(View.VISIBLE);
                    }
                    toolbarHolder.setVisibility(View.VISIBLE);
                    fadeOutView(deleteButton, true, Techniques.FadeOut);
                } else {
                    getLoaderManager().restartLoader(PHONE_SUGGESTIONS_ID, null,
                            loaderCallbacks);
                }
            } else {
                // No cursor position reported: nothing is deleted and the case is recorded as an
                // exception.
                AnalyticsLogger.recordException(new RuntimeException("selectionStart: -1"));
            }
        }
        updatingDigits = false;
    }

    public final void clearDigits() {
        // Resets the formatter, the field, currentNumber, the suggestion query and fromSuggestion
        // together, and hides backspace without animation; the watcher stays quiet throughout.
        updatingDigits = true;
        if (phoneFormatter != null) {
            phoneFormatter.clear();
        }
        if (digitsField != null) {
            digitsField.setText("");
        }
        currentNumber = "";
        if (suggestionAdapter != null) {
            suggestionAdapter.setQuery("");
        }
        fromSuggestion = false;
        fadeOutView(deleteButton, false, null);
        updatingDigits = false;
    }


    /**
     * A delete bar left visible outside multi-select is hidden when the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!multiSelectMode) {
            hideDeleteLayout();
        }
    }

    /**
     * Saves the same keys that onCreateView reads, so the settings and the suggestion-list flag
     * survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRA_REGION_CODE", regionCode);
        outState.putBoolean("EXTRA_FORMAT_AS_YOU_TYPE", formatAsYouType);
        outState.putBoolean("EXTRA_ENABLE_STAR", enableStar);
        outState.putBoolean("EXTRA_ENABLE_POUND", enablePound);
        outState.putBoolean("EXTRA_ENABLE_PLUS", enablePlus);
        outState.putBoolean("EXTRA_CURSOR_VISIBLE", cursorVisible);
        outState.putBoolean("SHOW_CONTACT_LIST", showContactList);
    }

    /**
     * Dismisses the share progress dialog first, whether or not an intent arrived. With an intent
     * and a live activity it opens a chooser; a finishing or missing activity is recorded instead.
     */
    @Override
    public void onShareIntentCreated(Intent intent) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            Fragment progressDialog = fragmentManager.findFragmentByTag("share_progress_dialog");
            if (progressDialog instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) progressDialog).dismissAllowingStateLoss();
            }
        }

        if (intent != null) {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                AnalyticsLogger.recordException(new NullPointerException("Activity is null or finishing"));
                return;
            }

            try {
                activity.startActivity(
                        Intent.createChooser(intent, ""));

            } catch (ActivityNotFoundException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * All dialpad touches go through the gesture detector, and its result decides whether the
     * touch is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Feeds each character to phoneFormatter and shows only the final result, which covers all
     * input so far. Callers install a fresh formatter first, or the digits would follow earlier
     * ones. Example: 212 inputs 2, 1 and 2, and the field shows what the third call returns. An
     * empty number clears the field without touching the formatter.
     */
    public final void setFormattedText(String currentNumber) {
        char[] number = currentNumber.toCharArray();

        if (number.length > 0) {
            for (int i = 0; i < number.length; i++) {
                if (i == number.length - 1) {
                    String digits = phoneFormatter.inputDigit(number[i]);
                    digitsField.setText(digits);
                } else {
                    phoneFormatter.inputDigit(number[i]);
                }
            }
        } else {
            digitsField.setText("");
        }
    }

    /**
     * Toggles the row in the adapter's selection, then enters multi-select, or leaves it when
     * nothing remains selected. Column 1 is stored as the row id used for deletion. A change of
     * the selection after selectAllItems ends deletingAll, so a delete takes the selected rows.
     */
    public final boolean selectItem(MatrixCursor data,
                                    CallHistoryViewHolder holder, int index) {
        deletingAll = false;
        DialpadViewState viewState = new DialpadViewState();

        viewState.setContactInfo(holder);
        viewState.setLinearContainer(holder.itemHolder);
        viewState.setFrameContainer(holder.checkHolder);

        // Column 1 becomes the row id, column 2 the label.
        long id = data.getLong(1);
        viewState.setRowId(id);

        viewState.setPosition(index);
        String number = data.getString(2);
        viewState.setLabel(number);

        // Same visible range as startItemAnimation: one row above the first visible position when
        // there is one.
        int screenStart = callHistoryList.getFirstVisiblePosition();
        if (screenStart > 0) {
            screenStart--;
        }
        adapter
                .addToSelection(getActivity(), index, screenStart,
                        callHistoryList.getLastVisiblePosition(), viewState);

        return enterMultiSelect();
    }

    /**
     * Toggles the tapped row's selection. A missing row, or an exception which is then logged,
     * returns false and leaves the long press unconsumed.
     */
    public final boolean onItemLongClick(View v) {

        try {
            CallHistoryViewHolder holder = (CallHistoryViewHolder) v.getTag();
            int position = holder.position;
            MatrixCursor data = (MatrixCursor) adapter
                    .getItem(position);
            if (data != null) {
                return selectItem(data, holder, position);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    /**
     * Reads the stored dialpad visibility; with no preferences available the dialpad starts
     * closed.
     */
    public final boolean shouldShowDialpad() {
        final SharedPreferences prefs = TrackerProvider.getDefaultTracker(getActivity());
        if (prefs != null) {
            return prefs.getBoolean("PREF_SHOULD_SHOW_DIALPAD", false);
        }

        return false;
    }

    /**
     * apply writes in the background, so the choice is saved without blocking the hide or show
     * animation.
     */
    public final void saveDialpadVisibility(boolean visible) {
        final SharedPreferences prefs = TrackerProvider.getDefaultTracker(getActivity());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREF_SHOULD_SHOW_DIALPAD", visible);
            editor.apply();
        }
    }

    /**
     * Does nothing unless the fragment is attached. When asked, it drops the expanded-row state,
     * restarts history, shows the history list and toolbar unless suggestions are on screen, and
     * re-enables row clicks.
     */
    public void reloadCallHistory(boolean checkPosition) {
        if (isAdded() && getActivity() != null) {
            if (checkPosition && DialpadHolder.getInstance().getDialpad() != null) {
                DialpadHolder.getInstance().setDialpad(null);
            }
            getLoaderManager().restartLoader(0, null,
                    historyLoaderCallbacks);
            if (contactList != null && contactList.getVisibility() == View.GONE) {
                if (callHistoryEmpty != null) {
                    callHistoryEmpty.setVisibility(View.GONE);
                }
                if (callHistoryList != null) {
                    callHistoryList.setVisibility(View.VISIBLE);
                }
                if (toolbarHolder != null) {
                    toolbarHolder.setVisibility(View.VISIBLE);
                }
            }

            setAdapterEnabled(true);
        }
    }

    public ContactsSearchAdapter getSuggestionAdapter() {
        return suggestionAdapter;
    }

    /**
     * Returns true when it closed an open search row; otherwise the caller handles Back.
     */
    public boolean handleBackPress() {
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            closeSearchLayout();
            return true;
        }
        return false;
    }

    /**
     * Asks the adapter whether a recording is playing in the visible rows, starting one above the
     * first visible position when there is one. It returns false before the list or adapter
     * exists.
     */
    public boolean hasVisibleItemsPlaying() {

        if (callHistoryList == null || adapter == null) {
            return false;
        }

        int start = callHistoryList.getFirstVisiblePosition();
        if (start > 0) {
            start--;
        }

        int end = callHistoryList.getLastVisiblePosition();

        return adapter.isPlayingInRange(start, end);
    }

    public void deleteCallLogItems(int index) {

        // For a real index, only a row with a recording path starts an update. -1 handles the
        // multi-select set, or everything when selectAllItems set deletingAll and the selection
        // has not changed since.
        if (index != -1) {
            MatrixCursor data = (MatrixCursor) adapter
                    .getItem(index);
            if (data != null) {
                // Column 9 holds the recording path and column 1 the id passed with it to
                // deleteRecordingFile.
                String recordingPath = data.getString(9);
                if (!TextUtils.isEmpty(recordingPath)) {
                    deleteRecordingFile(recordingPath, data.getLong(1));
                }

            }
        } else {
            // The progress dialog is shown before the work starts. If it cannot be shown once
            // state is saved, the IllegalStateException is ignored.
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                try {
                    ProgressDialogFragment progressDialog = ProgressDialogFragment
                            .newInstance(R.string.please_wait, R.string.deleting, true, false);
                    progressDialog.show(fragmentManager, "delete_progress_dialog");
                } catch (IllegalStateException ignored) {

                } catch (Exception e) {
                    Logger.error(e);
                }
            }

            Activity activity = getActivity();
            // A missing or finishing activity stops the delete: the dialog is dismissed and the
            // case is recorded.
            if (activity == null || activity.isFinishing()) {
                if (fragmentManager != null) {
                    Fragment progressDialog = fragmentManager
                            .findFragmentByTag("delete_progress_dialog");
                    if (progressDialog instanceof ProgressDialogFragment) {
                        ((ProgressDialogFragment) progressDialog).dismissAllowingStateLoss();
                    }
                }
                AnalyticsLogger.recordException(new NullPointerException("Activity is null or finishing"));
                return;
            }

            // With deletingAll set, one CallHistoryUpdater clears the whole history. Otherwise the
            // row ids stored by selectItem or selectAllItems are collected from the registry and
            // handed over together. A null registry list dismisses the dialog and is logged.
            if (deletingAll) {
                AppExecutors.execute(new CallHistoryUpdater(activity, true));
            } else {
                final ArrayList<DialpadViewState> items = DialpadItemRegistry.getInstance().getItems();

                if (items != null) {
                    final int numItems = items.size();
                    final ArrayList<Long> dateIds = new ArrayList<>();
                    for (int k = 0; k < numItems; k++) {
                        DialpadViewState viewState = items.get(k);
                        dateIds.add(viewState.getRowId());
                    }

                    AppExecutors.execute(new CallHistoryUpdater(activity, dateIds));
                } else {
                    if (fragmentManager != null) {
                        Fragment progressDialog = fragmentManager
                                .findFragmentByTag("delete_progress_dialog");
                        if (progressDialog instanceof ProgressDialogFragment) {
                            ((ProgressDialogFragment) progressDialog).dismissAllowingStateLoss();
                        }
                    }
                    Logger.error(new NullPointerException(
                            "CallHistoryMultiSelectList.getInstance().getList() returned null"));
                }
            }
        }
    }

    /**
     * Rebuilds the registry from every adapter row except day headers (column 7 nonzero), then
     * enters multi-select. deletingAll stays set until the selection changes, so a delete right
     * after covers everything, and any failure clears it.
     */
    public final void selectAllItems() {

        try {
            if (adapter == null) {
                return;
            }

            deletingAll = true;

            int count = adapter.getCount();
            // The registry is emptied first, so rows selected earlier are not added twice.
            DialpadItemRegistry.getInstance().getItems().clear();
            for (int i = 0; i < count; i++) {
                MatrixCursor data = (MatrixCursor) adapter
                        .getItem(i);
                if (data != null) {
                    boolean isHeader = data.getInt(7) != 0;
                    if (isHeader) {
                        continue;
                    }
                    DialpadViewState viewState = new DialpadViewState();
                    // List positions count the header views before the adapter's rows; children
                    // start at the first visible position. Rows not laid out return null and keep
                    // no view references.
                    View v = callHistoryList.getChildAt(i + callHistoryList.getHeaderViewsCount()
                            - callHistoryList.getFirstVisiblePosition());
                    // Example: with one header and first visible position 3, adapter row 5 is
                    // child 5 plus 1 minus 3, which is child 3.
                    if (v != null) {
                        viewState.setLinearContainer((LinearLayout) v.findViewById(R.id.item_holder));
                        viewState.setFrameContainer((FrameLayout) v.findViewById(R.id.check_holder));
                    }
                    long id = data.getLong(1);
                    viewState.setRowId(id);
                    viewState.setPosition(i);
                    DialpadItemRegistry.getInstance().getItems()
                            .add(viewState);
                }
            }
            // The adapter is notified after multi-select starts, so rows redraw with their
            // selected state.
            enterMultiSelect();
            notifyAdapterChanged();
        } catch (Exception e) {
            Logger.error(e);
            deletingAll = false;
        }
    }


    /**
     * Defaults for the fields onCreateView reads when neither saved state nor arguments carry the
     * matching EXTRA_ key.
     */
    public boolean cursorVisible = false;

    public boolean enableStar = true;
    public boolean enablePound = true;
    public boolean enablePlus = true;


    /**
     * Lets the host check whether the banner header was deferred because no ad had loaded.
     */
    public boolean isPremiumAdPending() {
        return premiumAdPending;
    }
}
