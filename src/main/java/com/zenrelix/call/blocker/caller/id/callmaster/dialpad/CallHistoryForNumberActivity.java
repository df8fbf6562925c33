/*
 * Shows the call log entries for one phone number taken from the intent extras, with header
 * actions (call, text, block or unblock, whitelist, view, edit or add contact) and per-row actions
 * (call, text, record, block, whitelist, play, share and delete recordings). Loader id 0 builds a
 * CallLogCursorLoader for phoneNumber, and onLoadFinished hands its MatrixCursor to
 * CallHistoryAdapter. Local broadcasts either restart that loader or show the block-limit dialog.
 * The expanded row is held as a RowState in the DialpadHolder singleton; player, record, block and
 * whitelist actions read or flip it, and closing, stopping and reloading clear it. Flags set
 * before leaving for another app are consumed by the next finished load and become the two
 * booleans returned as result extras on back or close.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.premium.PremiumConfig;

import app.ads.InterstitialAdManager;

import app.audio2.DeleteRecordingsDialogFragment;
import app.audio2.PremiumReminderDialog;
import app.audio2.ProgressListener;
import app.audio2.ReportCallback;
import app.audio2.ReportDialogFragment;

import app.calllog.BlockListUpdater;
import app.calllog.CallHistoryUpdater;
import app.calllog.RowState;

import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import app.callrecorder.ContactLookup;
import app.callrecorder.ProgressDialogFragment;
import app.callrecorder.ShareRecordingTask;

import app.dialpad.CallClickListener;
import app.dialpad.CallHistoryClickListener;
import app.dialpad.CallHistoryDismissRunnable;
import app.dialpad.CallHistoryOptionClickListener;
import app.dialpad.CallHistoryRefreshRunnable;
import app.dialpad.CallHistoryReloadRunnable;
import app.dialpad.CallHistoryUpdateRunnable;
import app.dialpad.CallHistoryViewRunnable;
import app.dialpad.CallLogCursorLoader;
import app.dialpad.CloseWithResultClickListener;
import app.dialpad.DialpadHolder;
import app.dialpad.ResetActionRunnable;
import app.dialpad.ResetPendingClicksRunnable;
import app.dialpad.SendTextClickListener;

import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.CustomListView;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.ShadowLayout;

import app.logging.Logger;

public class CallHistoryForNumberActivity extends AppCompatActivity implements View.OnClickListener,
        ShareRecordingTask.OnShareIntentListener, ProgressListener, ReportCallback {

    /**
     * Logged and also passed as the caller tag to BlockListUpdater, CallHistoryUpdater and
     * ReportDialogFragment.
     */
    private static final String TAG = "CallHistoryForNumberActivity";
    private static final String PHONE_NUMBER_KEY = "phone_number_key";
    private static final String NAME_KEY = "name_key";
    private static final String IS_CONTACT_BLOCKED_KEY = "is_contact_blocked_key";
    private static final String IS_CONTACT_IN_WHITELIST_KEY = "is_contact_in_whitelist_key";
    /**
     * Actions for the two receivers registered in onCreate; START_PURCHASE_ACTION is only sent, by
     * broadcastStartPurchase.
     */
    private static final String REFRESH_CALL_HISTORY_FOR_NUMBER_ACTION = "refresh_call_history_for_number_broadcast";
    private static final String BLOCK_LIST_LIMITED_MORE_INFO_ACTION = "block_list_limited_more_info_broadcast";
    /**
     * Boolean extra read by refreshReceiver; when it is absent, the receiver treats it as true and
     * clears the expanded row.
     */
    private static final String CLEAR_EXPANDED_ITEM_KEY = "clear_expanded_item_extra";
    private static final String START_PURCHASE_ACTION = "start_purchase_broadcast";
    /**
     * Result extra keys written by both closeWithResult and onBackPressed, carrying
     * mainHistoryChanged and contactsChanged.
     */
    private static final String REFRESH_MAIN_CALL_HISTORY_KEY = "REFRESH_MAIN_CALL_HISTORY";
    private static final String REFRESH_CONTACTS_KEY = "REFRESH_CONTACTS";
    /**
     * Fragment tags; each show method looks its tag up first, so a second request while a dialog
     * is attached is ignored.
     */
    private static final String SHARE_PROGRESS_DIALOG_TAG = "share_progress_dialog";
    private static final String PREMIUM_REMINDER_DIALOG_TAG = "BlockListLimitedDialogFragment";
    private static final String DELETE_DIALOG_TAG = "DeleteDialogFragment";
    private static final String REPORT_DIALOG_TAG = "ReportDialogFragment";
    /**
     * Only a result for this request code with RESULT_OK triggers the purchase broadcast and
     * finish in onActivityResult.
     */
    private static final int INTERSTITIAL_REQUEST_CODE = 10151;
    /**
     * Delay before CallHistoryRefreshRunnable runs, used by both scheduleRefresh variants.
     */
    private static final long STATUS_RESET_DELAY_MILLIS = 1000L;
    /**
     * Delay before the follow-up runnable posted by onPlayAnimate and openExpandedItem; until
     * actionInProgress is cleared, both those methods and onItemHolderClick return early.
     */
    private static final long UPDATE_ANIMATION_DELAY_MILLIS = 350L;

    /**
     * Filled from the intent extras in onCreate; contactName decides the header style, and the two
     * booleans are the header's current block and whitelist states, flipped by the header and row
     * toggles.
     */
    public String contactName;
    public String phoneNumber;
    public boolean contactBlocked;
    public boolean contactWhitelisted;
    public CustomListView listView;
    public CallHistoryAdapter adapter;
    public LinearLayout blockUnblockLayout;
    public LinearLayout whitelistLayout;
    public ImageView blockUnblockIcon;
    public TextView blockUnblockLabel;
    public ImageView whitelistIcon;
    public TextView whitelistLabel;
    public LinearLayout footerView;
    public ProgressBar progressBar;
    /**
     * Latest cursor delivered by the loader, closed in onDestroy.
     */
    public MatrixCursor cursor;
    /**
     * Row view whose block toggle toggleBlockStatus applies; onClick stores it, and onReport may
     * toggle the same row again later.
     */
    public View pendingView;
    /**
     * Guards item expansion and player opening against repeated taps while one is animating.
     */
    public boolean actionInProgress = false;
    /**
     * The no-arg Handler binds to the looper of the thread that builds the activity (the main
     * thread), so posted runnables run on the UI thread.
     */
    public final Handler handler = new Handler();
    /**
     * Set when leaving to call, edit or add a contact; the next onLoadFinished consumes one of
     * them and sets mainHistoryChanged or contactsChanged.
     */
    public boolean callStarted = false;
    public boolean editRequested = false;
    public boolean addContactRequested = false;
    public boolean mainHistoryChanged = false;
    public boolean contactsChanged = false;
    /**
     * True when the report dialog came from the header block button, false when it came from a
     * row; onReport uses it to choose which toggle to repeat.
     */
    public boolean pendingBlockClick = false;
    public boolean pendingBlockToggle = false;
    public boolean pendingWhitelistToggle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to canceled, so only closeWithResult and onBackPressed return the refresh
        // extras with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.call_history_for_number_activity);

        // Extract information from intent
        contactName = null;
        contactBlocked = false;
        contactWhitelisted = false;

        // With no extras, phoneNumber and contactName stay null and both flags stay false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phoneNumber = bundle.getString(PHONE_NUMBER_KEY);
            contactName = bundle.getString(NAME_KEY);
            contactBlocked = bundle.getBoolean(IS_CONTACT_BLOCKED_KEY);
            contactWhitelisted = bundle.getBoolean(IS_CONTACT_IN_WHITELIST_KEY);
        }
        // The spinner stays visible until the first load finishes and swaps it for the list.
        progressBar = findViewById(R.id.progressBar);
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        LinearLayout back = findViewById(R.id.back);
        back.setOnClickListener(new CloseWithResultClickListener(this));

        // Must run after contactName is read, since an empty name selects the unknown-number
        // layout.
        setupHeader();

        LinearLayout callButton = findViewById(R.id.call_layout);
        callButton.setOnClickListener(new CallClickListener(this));

        LinearLayout sendTextButton = findViewById(R.id.send_text_layout);
        sendTextButton.setOnClickListener(new SendTextClickListener(this));

        // The icon and label must be found before setupBlockButton, which calls updateBlockButton
        // on them right away.
        blockUnblockIcon = findViewById(R.id.block_unblock_image);
        blockUnblockLabel = findViewById(R.id.block_unblock_text);
        setupBlockButton();

        whitelistIcon = findViewById(R.id.whitelist_image);
        whitelistLabel = findViewById(R.id.whitelist_text);
        setupWhitelistButton();

        listView = findViewById(R.id.call_history);
        // Inflated once and re-attached on every load; the adapter starts with no cursor and
        // reaches the list only in onLoadFinished.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.call_history_footer_item, null);

        adapter = new CallHistoryAdapter(this, this, null);

        // Both receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(REFRESH_CALL_HISTORY_FOR_NUMBER_ACTION));
        LocalBroadcastManager.getInstance(this).registerReceiver(blockLimitReceiver, new IntentFilter(BLOCK_LIST_LIMITED_MORE_INFO_ACTION));
        // Id 0 is the only id onCreateLoader accepts.
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    /**
     * Shared by the edit and see-contact buttons set up in setupHeader.
     */
    public final View.OnClickListener editContactClickListener = new CallHistoryClickListener(this);

    /**
     * Attached to the add-contact button shown only for numbers with no name.
     */
    public final View.OnClickListener addContactClickListener = new CallHistoryOptionClickListener(this);

    public final View.OnClickListener blockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The header toggle is applied optimistically. This flag lets resetPendingClicks undo
            // it by clicking the button again if the block limit broadcast arrives; only the
            // latest toggle is pending.
            pendingBlockToggle = true;
            pendingWhitelistToggle = false;
            // The number is cleaned, then converted to international form; that form goes to the
            // updater and to the report dialog.
            String number = CallUtils.sanitizeNumber(phoneNumber);
            String e164Number = CallUtils.getInternationalNumber(CallHistoryForNumberActivity.this, number);

            try {
                // Flipped before the button update so the header at once shows the action that
                // undoes it.
                contactBlocked = !contactBlocked;

                updateBlockButton(contactBlocked);

                // Only when a row is expanded is its RowState brought in line with the header, and
                // the list redrawn so the expanded row agrees.
                if (DialpadHolder.getInstance().getDialpad() != null) {
                    DialpadHolder.getInstance().getDialpad().setExpanded(contactBlocked);
                    notifyAdapterChanged();
                }

                // The block list write runs on the executor, off the UI thread.
                AppExecutors.execute(new BlockListUpdater(CallHistoryForNumberActivity.this,
                        e164Number, contactBlocked, TAG));

                // The report dialog is offered only when blocking; pendingBlockClick makes
                // onReport repeat this header click rather than a row toggle.
                if (contactBlocked) {
                    showReportDialog(e164Number, contactName);
                    pendingBlockClick = true;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    public final View.OnClickListener whitelistClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Mirrors the block listener, but the updater takes TAG before the boolean, the
            // argument order used for whitelist writes here.
            pendingWhitelistToggle = true;
            pendingBlockToggle = false;
            String number = CallUtils.sanitizeNumber(phoneNumber);
            String e164Number = CallUtils.getInternationalNumber(CallHistoryForNumberActivity.this, number);

            try {
                contactWhitelisted = !contactWhitelisted;

                updateWhitelistButton(contactWhitelisted);

                if(DialpadHolder.getInstance().getDialpad() != null) {
                    DialpadHolder.getInstance().getDialpad().setChecked(contactWhitelisted);
                    notifyAdapterChanged();
                }

                AppExecutors.execute(new BlockListUpdater(CallHistoryForNumberActivity.this,
                        e164Number, TAG, contactWhitelisted));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    };

    public final LoaderManager.LoaderCallbacks<MatrixCursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<MatrixCursor>() {
        @Override
        public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
            // Any id other than 0 is logged and yields a null loader.
            Loader<MatrixCursor> loader = null;
            if (id == 0) {
                // Loads the entries for phoneNumber; the null and 0 arguments are passed as given.
                loader = new CallLogCursorLoader(CallHistoryForNumberActivity.this, phoneNumber, null, 0);
            } else {
                Logger.warn("onCreateLoader - incorrect ID provided (" + id + ")");
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
            // The latest cursor is kept so onDestroy can close it, unless the screen is only being
            // recreated and the loader hands the cursor to the new one.
            cursor = data;
            if (loader.getId() == 0) {
                // swapCursor returns the previous cursor, which is closed here; the new one is
                // tracked in the cursor field for onDestroy.
                Cursor oldCursor = adapter.swapCursor(cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                if (listView != null && footerView != null) {
                    // Removing before adding keeps exactly one footer after repeated loads; the
                    // false makes it non-selectable.
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                    listView.addFooterView(footerView, null, false);
                }
                // The adapter is attached once, on the first load that finds the list without one.
                if (listView != null && listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                // Only one flag is consumed per load, in this order. After a call, the loader is
                // restarted to pick up the new entry, and the main history is marked for refresh;
                // an edit or an add only marks contacts changed.
                if (callStarted) {
                    callStarted = false;
                    reloadCallHistory(true);
                    mainHistoryChanged = true;
                } else if (editRequested) {
                    editRequested = false;
                    contactsChanged = true;
                } else if (addContactRequested) {
                    addContactRequested = false;
                    contactsChanged = true;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<MatrixCursor> loader) {
            if (loader.getId() == 0) {
                // Detaches and closes the cursor the adapter held, so no list row reads from a
                // reset loader.
                Cursor oldCursor = adapter.swapCursor(null);
                if (oldCursor != null) {
                    oldCursor.close();
                }
            }
        }
    };

    public void onCallClick(View v) {

        CallUtils.callNumber(this, phoneNumber);
        // Consumed by the next onLoadFinished, which reloads the list and marks the main history
        // changed.
        callStarted = true;
    }

    public void onSendTextClick(View v) {

        openSmsComposer(phoneNumber);
    }

    /**
     * callOnClick runs the header listener again, flipping the state back and writing the reverted
     * value through BlockListUpdater.
     */
    public void resetPendingClicks() {

        if(pendingBlockToggle) {
            blockUnblockLayout.callOnClick();
        } else if(pendingWhitelistToggle) {
            whitelistLayout.callOnClick();
        }
        // The repeated click marks itself pending again; nothing is pending after the revert.
        pendingBlockToggle = false;
        pendingWhitelistToggle = false;
        notifyAdapterChanged();
    }

    public void clearActionInProgress() {

        actionInProgress = false;
    }

    public void resetActionInProgress() {

        actionInProgress = false;
    }

    /**
     * Posts CallHistoryRefreshRunnable on the UI handler after 1000 ms.
     */
    public void scheduleRefresh() {

        Runnable runnable = new CallHistoryRefreshRunnable(this);
        handler.postDelayed(runnable, STATUS_RESET_DELAY_MILLIS);
    }

    public void openContact(View view) {

        // Looks the contact up by name first and falls back to the number; with no id found,
        // nothing is opened and the row state is kept.
        String id = ContactLookup.lookupContactId(this, contactName);
        if (TextUtils.isEmpty(id)) {
            id = ContactLookup.lookupContactIdByNumber(this, phoneNumber);
        }
        if (!TextUtils.isEmpty(id)) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
            Intent intent;
            // The edit button opens ACTION_EDIT and sets editRequested so the next load marks
            // contacts changed; any other view opens ACTION_VIEW.
            if (view.getId() == R.id.btn_edit_info) {
                intent = new Intent(Intent.ACTION_EDIT);
                editRequested = true;
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
            }
            intent.setData(contactUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent chooserIntent = Intent.createChooser(intent,
                        view.getId() == R.id.btn_edit_info ? getResources().getString(R.string.edit_info) :
                                getResources().getString(R.string.see_contact));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e1) {
                    Logger.error(e1);
                }
            }
            // runOnUiThread lets this method be called from a background thread; on the main
            // thread the runnable runs at once.
            DialpadHolder.getInstance().setDialpad(null);
            Runnable runnable = new CallHistoryDismissRunnable(this);
            runOnUiThread(runnable);
        }
    }

    public void openContactInBackground(View view) {

        // Starts a new thread on each call to run CallHistoryViewRunnable with the clicked view.
        Runnable backgroundRunnable = new CallHistoryViewRunnable(this, view);
        Thread thread = new Thread(backgroundRunnable);
        thread.start();
    }

    public void scheduleRefreshDelayed() {

        Runnable runnable = new CallHistoryRefreshRunnable(this);
        handler.postDelayed(runnable, STATUS_RESET_DELAY_MILLIS);
    }

    public void addContact(View view) {

        // Opens contact insertion prefilled with this number; the flag is set before leaving so
        // the next load marks contacts changed.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        addContactRequested = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.menu_add_contact));
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(chooserIntent);
            } catch (ActivityNotFoundException e1) {
                Logger.error(e1);
            }
        }
        // Clears the expanded row, then runs CallHistoryReloadRunnable on the UI thread.
        DialpadHolder.getInstance().setDialpad(null);
        Runnable runnable = new CallHistoryReloadRunnable(this);
        runOnUiThread(runnable);
    }

    /**
     * Same result as onBackPressed, but finishes without the playback check.
     */
    public void closeWithResult(View view) {

        DialpadHolder.getInstance().setDialpad(null);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(REFRESH_MAIN_CALL_HISTORY_KEY, mainHistoryChanged);
        returnIntent.putExtra(REFRESH_CONTACTS_KEY, contactsChanged);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    public final void onRecordClick(View v) {

        // The current call log item holder
        CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

        // Get the current call log list position
        int position = holder.position;

        MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);

        if (cursor != null) {
            String phone = cursor.getString(2);
            String number = CallUtils.sanitizeNumber(phone);
            String e164Number = CallUtils.getInternationalNumber(this, number);

            try {
                // Flips the held row's selected state; if no RowState is held, this throws, the
                // catch logs it and nothing changes.
                boolean select = !DialpadHolder.getInstance().getDialpad().isSelected();
                holder.setRecordState(this, select);
                DialpadHolder.getInstance().getDialpad().setSelected(select);

                // This updater form takes only the new state and the international number.
                AppExecutors.execute(new BlockListUpdater(select, e164Number));

            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Uses the row stored in pendingView by onClick, so onReport can repeat the toggle on the same
     * row.
     */
    public final void toggleBlockStatus() {

        if (pendingView == null) {
            return;
        }

        CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) pendingView.getTag();

        // Get the current call log list position
        int position = holder.position;

        MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);

        if (cursor != null) {
            String phone = cursor.getString(2);
            String number = CallUtils.sanitizeNumber(phone);
            String e164Number = CallUtils.getInternationalNumber(this, number);

            try {
                // A row toggle is the latest one, so no header toggle is pending any more.
                pendingBlockToggle = false;
                pendingWhitelistToggle = false;
                // The held row's expanded flag serves as its block state; the header button and
                // contactBlocked follow it, because every row comes from the loader filtered by
                // phoneNumber.
                boolean select = !DialpadHolder.getInstance().getDialpad().isExpanded();
                holder.setBlockState(select);
                updateBlockButton(select);
                contactBlocked = select;
                DialpadHolder.getInstance().getDialpad().setExpanded(select);

                AppExecutors.execute(new BlockListUpdater(this, e164Number, select, TAG));

                // Column 3 is passed as the name; pendingBlockClick false makes onReport call
                // toggleBlockStatus again rather than the header click.
                if (select) {
                    showReportDialog(e164Number, cursor.getString(3));
                    pendingBlockClick = false;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public final void onSendTextRowClick(View v) {

        // The current call log item holder
        CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

        // Get the current call log list position
        int position = holder.position;

        MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);

        if (cursor != null) {
            // Column 2 is passed to the composer as stored, without cleaning.
            String phone = cursor.getString(2);
            openSmsComposer(phone);
        }
    }

    public final void toggleWhitelistStatus(View v) {

        // The current call log item holder
        CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

        // Get the current call log list position
        int position = holder.position;

        MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);

        if (cursor != null) {
            String phone = cursor.getString(2);
            String number = CallUtils.sanitizeNumber(phone);
            String e164Number = CallUtils.getInternationalNumber(this, number);

            try {
                pendingBlockToggle = false;
                pendingWhitelistToggle = false;
                // The held row's checked flag serves as its whitelist state; header and
                // contactWhitelisted follow it, and any pending header toggle is dropped.
                boolean select = !DialpadHolder.getInstance().getDialpad().isChecked();
                holder.setWhitelistState(select);
                updateWhitelistButton(select);
                contactWhitelisted = select;
                DialpadHolder.getInstance().getDialpad().setChecked(select);

                AppExecutors.execute(new BlockListUpdater(this, e164Number, TAG, select));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public final void playRecording(CallHistoryAdapter.CallHistoryViewHolder holder, String filePath) {

        // Only the row whose position matches the held RowState loads the file; a play on row 5
        // while row 3 is held is ignored.
        RowState dialpadViewState = DialpadHolder.getInstance().getDialpad();
        if(dialpadViewState != null && dialpadViewState.getPosition() == holder.position) {
            Logger.debug("Play file: %s", filePath);
            adapter.loadMetadata(holder, filePath);
        }
    }

    public final void stopPlayback() {
        if(adapter != null) {
            adapter.stopPlayback(true);
        }
    }

    public final void onPlayerForward(View v) {

        // A view without a holder tag throws inside the try and is only logged; rewind, play-pause
        // and close use the same position gate.
        try {
            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

            // Get the current call log list position
            int position = holder.position;

            RowState dialpadViewState = DialpadHolder.getInstance().getDialpad();
            if (dialpadViewState != null && dialpadViewState.getPosition() == position) {
                adapter.fastForward(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void onPlayerPlayPause(View v) {

        try {
            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

            // Get the current call log list position
            int position = holder.position;

            RowState dialpadViewState = DialpadHolder.getInstance().getDialpad();
            if (dialpadViewState != null && dialpadViewState.getPosition() == position) {
                adapter.playPauseClicked(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void onPlayerRewind(View v) {

        try {
            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

            // Get the current call log list position
            int position = holder.position;

            RowState dialpadViewState = DialpadHolder.getInstance().getDialpad();
            if (dialpadViewState != null && dialpadViewState.getPosition() == position) {
                adapter.rewind(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Only rows from the first to the last visible position are checked; with no list or adapter
     * the answer is false.
     */
    public boolean isAnyItemPlaying() {

        boolean result = false;
        if(listView != null && adapter != null) {
            result = adapter.isPlayingInRange(listView.getFirstVisiblePosition(),
                    listView.getLastVisiblePosition());
        }
        return result;
    }

    public final void reloadCallHistory(boolean clearExpanded) {

        if (clearExpanded) {
            DialpadHolder.getInstance().setDialpad(null);
        }
        // restartLoader drops the current loader and builds a new one through onCreateLoader;
        // playback is stopped since the rows may change.
        getSupportLoaderManager().restartLoader(0, null, loaderCallbacks);

        stopPlayback();
    }

    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Call history refresh message received!");
            // A sender that omits the extra gets the default true, which clears the expanded row.
            boolean clearExpanded = intent.getBooleanExtra(CLEAR_EXPANDED_ITEM_KEY, true);
            reloadCallHistory(clearExpanded);
        }
    };

    public final BroadcastReceiver blockLimitReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("Block list limited message received!");
            // Shows the premium reminder, which also schedules the pending header toggle to be
            // undone.
            showBlockLimitDialog();
        }
    };

    public final void broadcastStartPurchase(Context context) {
        Logger.debug("Broadcasting start purchase message");
        Intent intent = new Intent(START_PURCHASE_ACTION);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.sendBroadcast(intent);
    }

    public final void openSmsComposer(String number) {

        // ACTION_SENDTO with the smsto scheme targets messaging apps; with none installed the
        // failure is only logged, with no chooser fallback.
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

    // Setup the block/unblock button appearance and clicks
    public final void setupBlockButton() {

        // The appearance is set from contactBlocked before the click listener is attached.
        updateBlockButton(contactBlocked);

        blockUnblockLayout = findViewById(R.id.block_unblock_layout);
        blockUnblockLayout.setOnClickListener(blockClickListener);
    }

    public final void updateBlockButton(boolean blocked) {

        // The button offers the opposite action: a blocked number shows unblock, an unblocked one
        // shows block.
        if (blocked) {
            blockUnblockIcon.setImageResource(R.drawable.unblock_more_info);
            blockUnblockLabel.setText(R.string.action_unblock);
        } else {
            blockUnblockIcon.setImageResource(R.drawable.block_more_info);
            blockUnblockLabel.setText(R.string.action_block);
        }
    }

    public final void setupHeader() {

        LinearLayout container = findViewById(R.id.container);
        ImageView backArrow = findViewById(R.id.back_arrow);
        TextView backText = findViewById(R.id.back_text);
        TextView fullLogText = findViewById(R.id.full_log_text);
        TextView name = findViewById(R.id.name);
        LinearLayout existingContactBtns = findViewById(R.id.existing_contact_btns);
        ShadowLayout addContactParent = findViewById(R.id.btn_add_contact_sl);
        FrameLayout listTopEdge = findViewById(R.id.list_top_bg);

        int color;
        int contrastColor;

        // An empty or null name gives the blue unknown-number layout with the number as title and
        // an add-contact button; otherwise the green layout shows the name with edit and
        // see-contact buttons.
        if (TextUtils.isEmpty(contactName)) {

            color = ContextCompat.getColor(this, R.color.call_history_blue);
            getWindow().setStatusBarColor(color);

            container.setBackgroundColor(color);

            contrastColor = ContextCompat.getColor(this, R.color.call_history_for_number_text_blue);
            backArrow.setColorFilter(contrastColor);
            backText.setTextColor(contrastColor);
            fullLogText.setTextColor(contrastColor);
            name.setText(phoneNumber);
            LinearLayout addContact = findViewById(R.id.btn_add_contact);
            addContact.setOnClickListener(addContactClickListener);

            existingContactBtns.setVisibility(View.GONE);
            addContactParent.setVisibility(View.VISIBLE);

            listTopEdge.setBackgroundResource(R.drawable.call_history_for_number_list_top_bg_blue);

        } else {

            color = ContextCompat.getColor(this, R.color.contactsGreen);
            getWindow().setStatusBarColor(color);

            container.setBackgroundColor(color);

            contrastColor = ContextCompat.getColor(this, R.color.call_history_for_number_text_green);
            backArrow.setColorFilter(contrastColor);
            backText.setTextColor(contrastColor);
            fullLogText.setTextColor(contrastColor);

            name.setText(contactName);

            LinearLayout editContactInfo = findViewById(R.id.btn_edit_info);
            editContactInfo.setOnClickListener(editContactClickListener);
            LinearLayout seeContact = findViewById(R.id.btn_see_contact);
            seeContact.setOnClickListener(editContactClickListener);

            addContactParent.setVisibility(View.GONE);
            existingContactBtns.setVisibility(View.VISIBLE);

            listTopEdge.setBackgroundResource(R.drawable.call_history_for_number_list_top_bg_green);
        }
    }

    // Setup the whitelist button appearance and clicks
    public final void setupWhitelistButton() {

        // Same order as setupBlockButton: appearance from contactWhitelisted first, then the
        // listener.
        updateWhitelistButton(contactWhitelisted);

        whitelistLayout = findViewById(R.id.whitelist_layout);
        whitelistLayout.setOnClickListener(whitelistClickListener);
    }

    public final void updateWhitelistButton(boolean isWhitelist) {

        // True shows the in-whitelist state; false offers adding the number.
        if (isWhitelist) {
            whitelistIcon.setImageResource(R.drawable.in_whitelist_more_info);
            whitelistLabel.setText(R.string.action_in_whitelist);
        } else {
            whitelistIcon.setImageResource(R.drawable.to_whitelist_more_info);
            whitelistLabel.setText(R.string.action_to_whitelist);
        }
    }

    public final void deleteFile(String filePath, long timestamp) {

        Logger.debug("Delete file: %s", filePath);
        // Deletion runs on the executor with the row timestamp and the file path.
        Runnable updateRunnable = new CallHistoryUpdater(this, timestamp, filePath, TAG);
        AppExecutors.execute(updateRunnable);
    }

    public final void shareFile(String filePath, String label, long timestamp) {

        Logger.debug("Share file: %s", filePath);

        // This activity is passed as the listener, so the finished intent arrives in
        // onShareIntentCreated, which also dismisses the progress dialog.
        ShareRecordingTask shareTask = new ShareRecordingTask(this, this, filePath, label, timestamp);
        shareTask.execute(null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTERSTITIAL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                broadcastStartPurchase(CallHistoryForNumberActivity.this);
                finish();
            }
        }
    }

    public final void showBlockLimitDialog() {

        // The report dialog is dismissed first so it does not remain open alongside the premium
        // reminder.
        if (isReportDialogShowing()) {
            dismissReportDialog();
        }

        PremiumReminderDialog premiumReminderDialog = (PremiumReminderDialog) getSupportFragmentManager().findFragmentByTag(PREMIUM_REMINDER_DIALOG_TAG);
        if (premiumReminderDialog == null) {
            try {
                premiumReminderDialog = PremiumReminderDialog.newInstance();
                premiumReminderDialog.show(getSupportFragmentManager(), PREMIUM_REMINDER_DIALOG_TAG);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // Clears the expanded row, then posts ResetPendingClicksRunnable after 500 ms.
        DialpadHolder.getInstance().setDialpad(null);
        Runnable escapeBlockProcess = new ResetPendingClicksRunnable(this);
        handler.postDelayed(escapeBlockProcess, 500L);
    }

    public final void showDeleteDialog(int position) {

        // The position is handed to the dialog; the deletion itself is done in onProgress.
        DeleteRecordingsDialogFragment deleteDialog = (DeleteRecordingsDialogFragment) getSupportFragmentManager().findFragmentByTag(DELETE_DIALOG_TAG);
        if (deleteDialog == null) {
            try {
                deleteDialog = DeleteRecordingsDialogFragment.newInstance(position);
                deleteDialog.show(getSupportFragmentManager(), DELETE_DIALOG_TAG);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public final void showReportDialog(String number, String name) {

        ReportDialogFragment reportDialog = (ReportDialogFragment) getSupportFragmentManager().findFragmentByTag(REPORT_DIALOG_TAG);
        if (reportDialog == null) {
            try {
                // The null argument is passed through as given, with TAG as the caller.
                reportDialog = ReportDialogFragment.newInstance(number, name, null, TAG);
                reportDialog.show(getSupportFragmentManager(), REPORT_DIALOG_TAG);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onShareIntentCreated(Intent intent) {
        // Closes the progress dialog shown by the share branch of onClick before the chooser
        // opens; a null intent only closes it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {

            Fragment fragment = fragmentManager.findFragmentByTag(SHARE_PROGRESS_DIALOG_TAG);
            if (fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        if (intent != null) {

            try {
                startActivity(Intent.createChooser(intent, ""));
            } catch (ActivityNotFoundException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // While a visible row is playing, back is consumed and the screen stays open; an
        // interstitial is shown only when enabled and the install age is reached.
        if (isAnyItemPlaying()) {
            if (PremiumConfig.getInstance().isInterstitialsEnabled() &&
                    InterstitialAdManager.getInstance().isInstallAgeReached(CallMasterApp.getInstance())) {
                InterstitialAdManager.getInstance().show(this);
            }
            return;
        }

        // Clears the expanded row and returns both refresh flags before the default back handling
        // finishes the activity.
        DialpadHolder.getInstance().setDialpad(null);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(REFRESH_MAIN_CALL_HISTORY_KEY, mainHistoryChanged);
        returnIntent.putExtra(REFRESH_CONTACTS_KEY, contactsChanged);
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // Dispatches row and header clicks by view id; every row view used here carries its
        // CallHistoryViewHolder in the tag.
        if (view.getId() == R.id.item_holder) { // View regular item - first half -> open dialpad
            onItemHolderClick(view, false);
        } else if (view.getId() == R.id.call_btn || view.getId() == R.id.call_layout_expanded) {
            // Call
            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) view.getTag();

            // Get the current call log list position
            int position = holder.position;

            MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);

            if ((null != cursor)) {
                // Contact phone number to call
                String contactInfo = cursor.getString(2);

                CallUtils.callNumber(this, contactInfo);
                callStarted = true;
            }
        } else if (view.getId() == R.id.item_option_play_layout || view.getId() == R.id.play_btn) {
            // Play
            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) view.getTag();

            // Get the current call log list position
            int position = holder.position;

            MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);

            if ((null != cursor)) {
                // Recording file to play
                String contactInfo = cursor.getString(9);
                if (!TextUtils.isEmpty(contactInfo)) {
                    holder.setPlayerState(true);
                    // play_btn expands the row with its player; the other view only opens the
                    // player in the already expanded row.
                    if (view.getId() == R.id.play_btn) { // Enlarge
                        onItemHolderClick(view, true);
                    } else {
                        onPlayAnimate(view); // Only play/pause
                    }
                    playRecording(holder, contactInfo);
                }
            }
        } else if (view.getId() == R.id.player_close) {
            closePlayer(view);
        } else if (view.getId() == R.id.item_player_rewind_layout) {
            onPlayerRewind(view);
        } else if (view.getId() == R.id.item_player_play_pause_layout) {
            onPlayerPlayPause(view);
        } else if (view.getId() == R.id.item_player_forward_layout) {
            onPlayerForward(view);
        } else if (view.getId() == R.id.item_option_share_layout) {
            // Share file
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                try {
                    // The progress dialog is shown before the file is read; an
                    // IllegalStateException from showing it after state is saved is dropped
                    // silently.
                    ProgressDialogFragment progressDialogFragment = ProgressDialogFragment
                            .newInstance(0, R.string.please_wait, true, false);
                    progressDialogFragment.show(fragmentManager, SHARE_PROGRESS_DIALOG_TAG);
                } catch (IllegalStateException ignored) {

                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            // View holder of the current log item
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) view.getTag();

            // Get the current call log list position
            int position = holder.position;
            MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);
            if (cursor != null) {
                String filePath = cursor.getString(9);
                String phone = cursor.getString(2);
                // Column 1 is read as the timestamp, the same value used for deletion in
                // onProgress.
                long timestamp = cursor.getLong(1);
                if (!TextUtils.isEmpty(filePath)) {
                    shareFile(filePath, phone, timestamp);
                } else {
                    // This should never happen, but...
                    if (fragmentManager != null) {
                        Fragment fragment = fragmentManager.findFragmentByTag(SHARE_PROGRESS_DIALOG_TAG);
                        if (fragment instanceof ProgressDialogFragment) {
                            ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
                        }
                    }
                }
            } else {
                // This should never happen, but...
                if (fragmentManager != null) {
                    Fragment fragment = fragmentManager.findFragmentByTag(SHARE_PROGRESS_DIALOG_TAG);
                    if (fragment instanceof ProgressDialogFragment) {
                        ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
                    }
                }
            }
        } else if (view.getId() == R.id.item_option_delete_layout) {
            // View holder of the current log item
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) view.getTag();
            // Only the position is passed; the row is read again in onProgress when the deletion
            // runs.
            showDeleteDialog(holder.position);
        } else if (view.getId() == R.id.record_layout) {
            onRecordClick(view);
        } else if (view.getId() == R.id.block_unblock_layout) {
            // Stored first, because toggleBlockStatus reads the row from pendingView.
            pendingView = view;
            toggleBlockStatus();
        } else if (view.getId() == R.id.whitelist_layout) {
            toggleWhitelistStatus(view);
        } else if (view.getId() == R.id.send_text_layout) {
            onSendTextRowClick(view);
        }
    }

    @Override
    public void onProgress(int viewPosition) {

        // Minus one means no position; otherwise the row's recording path and timestamp go to
        // deleteFile.
        if (viewPosition != -1) {
            MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(viewPosition);
            if (cursor != null) {
                String filePath = cursor.getString(9);
                if (!TextUtils.isEmpty(filePath)) {
                    deleteFile(filePath, cursor.getLong(1));
                }
            }
        }
    }

    /**
     * Closes the last loaded cursor, unless the activity is being recreated, and unregisters both
     * receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (cursor != null && !cursor.isClosed() && !isChangingConfigurations()) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // Pairs with the two registrations in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(blockLimitReceiver);
    }

    public final boolean isReportDialogShowing() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        ReportDialogFragment reportDialogFragment = (ReportDialogFragment) fragmentManager.findFragmentByTag(REPORT_DIALOG_TAG);
        // A dialog counts as showing while its fragment is attached to the manager, whether or not
        // it is visible.
        return reportDialogFragment != null;
    }

    public final void dismissReportDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        ReportDialogFragment reportDialogFragment = (ReportDialogFragment) fragmentManager.findFragmentByTag(REPORT_DIALOG_TAG);
        if (reportDialogFragment != null) {
            reportDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onReport(String senderName) {

        // Repeats the toggle that opened the report dialog: the header click when it came from the
        // header, otherwise the stored row.
        if (pendingBlockClick) {
            if (blockUnblockLayout != null) {
                blockUnblockLayout.callOnClick();
            }
        } else {
            toggleBlockStatus();
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        // Playback stops whenever the screen leaves view.
        stopPlayback();
        // The row state is kept while the report dialog is attached, because a later onReport
        // toggle reads it from DialpadHolder.
        if (!isReportDialogShowing()) {
            DialpadHolder.getInstance().setDialpad(null);
            notifyAdapterChanged();
        }
    }

    public final void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void closePlayer(View v) {

        try {
            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

            // Get the current call log list position
            int position = holder.position;

            RowState dialpadViewState = DialpadHolder.getInstance().getDialpad();
            if (dialpadViewState != null && dialpadViewState.getPosition() == position) {
                adapter.closePlayer(holder);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // Only play animation
    public final void onPlayAnimate(View v) {

        try {

            // Returns while another expansion or player opening is running; otherwise the flag is
            // set, the player opens, and CallHistoryUpdateRunnable is posted after 350 ms.
            if (actionInProgress) {
                return;
            }

            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();

            // Get the current call log list position
            int position = holder.position;

            RowState dialpadViewState = DialpadHolder.getInstance().getDialpad();
            // As in the other player handlers, only the held row reacts.
            if (dialpadViewState != null && dialpadViewState.getPosition() == position) {
                actionInProgress = true;
                adapter.openPlayer(holder);
                Runnable updateRunnable = new CallHistoryUpdateRunnable(this);
                handler.postDelayed(updateRunnable, UPDATE_ANIMATION_DELAY_MILLIS);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // View regular item - first half -> open dialpad
    public final void onItemHolderClick(View v, boolean openPlayer) {

        try {
            // Ignored while an expansion or player opening is running.
            if (actionInProgress) {
                return; // already in progress
            }

            // The current call log item holder
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();
            int position = holder.position;
            MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);
            if (null != cursor) {
                String contactInfo = cursor.getString(2);
                // The row's item view, position and the column 2 number are passed on; the number
                // becomes the row state's label.
                openExpandedItem(holder.itemHolder, holder.position, contactInfo, openPlayer);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void openExpandedItem(View v, int position, String label, boolean openPlayer) {

        String tag = label;
        actionInProgress = true;
        // Only a LinearLayout item view is expanded; the new row state records its layout,
        // position, holder, label and whether to open the player.
        if (v instanceof LinearLayout) {
            DialpadViewState dialpadState = new DialpadViewState();
            CallHistoryAdapter.CallHistoryViewHolder holder = (CallHistoryAdapter.CallHistoryViewHolder) v.getTag();
            dialpadState.setLayout(holder.itemHolder);
            dialpadState.setPosition(position);
            dialpadState.setContactInfo(holder);
            dialpadState.setLabel(tag);
            dialpadState.setMarked(openPlayer);

            // The adapter gets the visible range with the new state; ResetActionRunnable runs
            // after 350 ms.
            adapter.expandItem(this, position,
                    listView.getFirstVisiblePosition(), listView.getLastVisiblePosition(), dialpadState, openPlayer);
            Runnable runnable = new ResetActionRunnable(this);
            handler.postDelayed(runnable, UPDATE_ANIMATION_DELAY_MILLIS);
        }
    }
}
