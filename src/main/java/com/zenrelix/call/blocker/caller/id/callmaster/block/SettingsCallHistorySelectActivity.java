/*
 * Shows the device's call history so the user can tap entries and add their numbers to a block
 * list of the type passed in the intent. Rows come from loader 0 through the callbacks field, and
 * the adapter shows the cursor it delivers. A tap goes through onClick and toggleEntry to
 * addSelectedEntry, which hands a CallEntry to the adapter. The size of the BlockedContactRegistry
 * singleton's entry list then sets the title and whether the done button shows. Submitting reads
 * that same registry, normalizes and de-duplicates the numbers, queues a BlockListUpdater on
 * AppExecutors, and finishes the activity.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.CustomListView;

import app.callblock.BlockedContactRegistry;
import app.callblock.CallHistorySelectCancelClickListener;
import app.callblock.CallHistorySelectSubmitClickListener;
import app.calllog.BlockListUpdater;
import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import app.callrecorder.ProgressDialogFragment;
import app.dialpad.CallLogCursorLoader;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SettingsCallHistorySelectActivity extends AppCompatActivity implements View.OnClickListener {
    public CallHistoryAdapter adapter;
    /**
     * Latest cursor from loader 0. The adapter holds it too, and onDestroy closes it.
     */
    public MatrixCursor cursor;
    public CustomListView callHistoryList;
    public ProgressBar progressBar;
    /**
     * Built at field initialisation with this activity; onCreate attaches it to the done button.
     */
    public View.OnClickListener doneClickListener = new CallHistorySelectSubmitClickListener(this);
    public TextView titleText;
    /**
     * Read from the "list_type_key" extra in onCreate and passed unchanged to BlockListUpdater. It
     * stays null when the intent carries no extras.
     */
    public BlockSettings.ListType listType;
    public AppCompatButton doneButton;

    /**
     * The loader callbacks are kept in a field instead of being implemented by the activity. Only
     * ID 0 is created, and only results for ID 0 touch the adapter.
     */
    public LoaderManager.LoaderCallbacks<MatrixCursor> callbacks = new LoaderManager.LoaderCallbacks<MatrixCursor>() {
        @Override
        public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
            // ID 0 is the one onCreate passes to initLoader. Any other ID is logged and gets a
            // null loader.
            switch (id) {
                case 0:
                    return new CallLogCursorLoader(SettingsCallHistorySelectActivity.this, null, null, 0);
                default:
                    Logger.log("onCreateLoader - incorrect ID provided (" + id + ")");
                    return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
            // The latest cursor is kept so onDestroy can close it if it is still open, unless the
            // screen is only being recreated and the loader hands the cursor to the new one.
            cursor = data;
            int loaderId = loader.getId();
            if(loaderId == 0) {
                // swapCursor returns the cursor the adapter held before, which is closed because
                // nothing uses it any more. On the first load it is null.
                Cursor oldCursor = adapter.swapCursor(cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                // The adapter is attached only on the first result, so a later reload swaps the
                // cursor without resetting the list.
                if (callHistoryList != null && callHistoryList.getAdapter() == null) {
                    callHistoryList.setAdapter(adapter);
                }

                // The spinner shown in onCreate is hidden as soon as any result arrives, even an
                // empty one.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                if (callHistoryList != null) {
                    callHistoryList.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<MatrixCursor> loader) {
            int loaderId = loader.getId();
            if(loaderId == 0) {
                // The cursor is detached from the adapter before it is closed, so the list never
                // reads a closed cursor.
                Cursor newCursor = adapter.swapCursor(null);
                if (newCursor != null) {
                    newCursor.close();
                }
            }
        }
    };

    /**
     * Shows a "please wait" dialog, then builds the number list and queues the update. It looks
     * the dialog up by tag and dismisses it right after AppExecutors.execute returns, then
     * finishes the screen.
     */
    private void submitSelection(View view) {
        FragmentManager fm = getSupportFragmentManager();
        if(fm != null) {
            try {
                ProgressDialogFragment progressFragment = ProgressDialogFragment.newInstance(0,
                        R.string.please_wait, true, false);
                progressFragment.show(fm, "update_progress_dialog");
            } catch(java.lang.IllegalStateException e) {
                // ignored: the dialog cannot be shown once the state has been saved
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        // Entries come from the BlockedContactRegistry singleton, the same list whose size
        // updateSelectionState reports.
        ArrayList<CallEntry>callEntries = BlockedContactRegistry.getInstance().getEntries();
        if(callEntries != null) {
            int count = callEntries.size();
            // a set drops duplicate numbers
            Set<String> numbers = new HashSet<>();
            for (int i = 0; i < count; i++) {
                String entryNumber = callEntries.get(i).getNumber();
                // Each number is sanitized and put into international form before it goes into the
                // set. Selected calls whose numbers end up as the same string are submitted once,
                // so three calls from one caller give one number.
                entryNumber = CallUtils.sanitizeNumber(entryNumber);
                String internationalNumber = CallUtils.getInternationalNumber(this, entryNumber);
                numbers.add(internationalNumber);
            }
            // The set is copied into a list. HashSet keeps no particular order, so the updater
            // gets the numbers in arbitrary order.
            BlockListUpdater listUpdater = new BlockListUpdater(this, new ArrayList<String>(numbers), listType);
            AppExecutors.execute(listUpdater);
        } else {
            // When the list is null, nothing is queued, but the dialog is still dismissed and the
            // screen still closes.
            Logger.logError(new NullPointerException("SettingsCallHistoryMultiSelectList" +
                    ".getInstance().getList() returned null"));
        }

        if(fm != null) {
            Fragment fragment = fm.findFragmentByTag("update_progress_dialog");
            if(fragment instanceof ProgressDialogFragment) {
                ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment)fragment;
                progressDialogFragment.dismissAllowingStateLoss();
            }
        }
        finish();

    }

    private void closeActivity(View view) {
        finish();
    }

    /**
     * These static entry points let code outside the class reach the private submit and close
     * methods.
     */
    public static void submit(SettingsCallHistorySelectActivity settingsCallHistoryMultiSelectActivity, View view) {
        settingsCallHistoryMultiSelectActivity.submitSelection(view);
    }

    public static void cancel(SettingsCallHistorySelectActivity settingsCallHistoryMultiSelectActivity, View view) {
        settingsCallHistoryMultiSelectActivity.closeActivity(view);
    }

    public final void hideDoneButton() {
        if (doneButton != null && doneButton.getVisibility() == View.VISIBLE) {
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a CallEntry from the row the cursor is on: column 2 as the number, column 1 as the
     * date, plus the row's view holder. It then refreshes the title and the done button.
     */
    public final void addSelectedEntry(MatrixCursor data, CallHistoryAdapter.CallItemHolder holder) {
        CallEntry callEntry = new CallEntry();
        callEntry.setHolder(holder);
        callEntry.setNumber(data.getString(2));
        callEntry.setDate(data.getLong(1));
        adapter.selectEntry(SettingsCallHistorySelectActivity.this, callEntry);
        updateSelectionState();
    }

    public final void toggleEntry(View v) {
        try {
            // The row's tag must be its view holder. Any other tag, or none, makes the cast or the
            // field read throw; the error is logged and the tap is ignored.
            CallHistoryAdapter.CallItemHolder holder = (CallHistoryAdapter.CallItemHolder)v.getTag();
            int position = holder.position;
            MatrixCursor data = (MatrixCursor) adapter.getItem(position);
            if (data != null) {
                addSelectedEntry(data, holder);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void showDoneButton() {
        // Visibility is checked first so the 300 ms fade-in runs only when the button goes from
        // GONE to visible, not on every further selection.
        if (doneButton != null && doneButton.getVisibility() == View.GONE) {
            doneButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(doneButton);
        }
    }

    public final void updateSelectionState() {
        try {
            // The registry size drives the title and the button. With 0 entries the title asks to
            // select logs, the button hides and the adapter's selection is cleared. With 3 entries
            // the title shows items_selected formatted with 3, and the button fades in if it was
            // hidden.
            int cnt = BlockedContactRegistry.getInstance().getEntries().size();
            updateTitle(cnt);
            int size = BlockedContactRegistry.getInstance().getEntries().size();
            if (size > 0) {
                showDoneButton();
            } else {
                hideDoneButton();
                adapter.clearSelection();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void updateTitle(int cnt) {
        if (titleText != null) {
            if (cnt == 0) {
                titleText.setText(getString(R.string.select_logs));
            } else {
                titleText.setText(getString(R.string.items_selected, cnt));
            }
        }
    }

    @Override
    public void onClick(View v) {
        toggleEntry(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_call_history_select_activity);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = (BlockSettings.ListType) extras.getSerializable("list_type_key");
        }

        // The adapter must exist before initLoader runs, because the callbacks swap cursors into
        // it.
        adapter = new CallHistoryAdapter(this, this);
        callHistoryList = findViewById(R.id.call_history);

        progressBar = findViewById(R.id.progressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getSupportLoaderManager().initLoader(0, null, callbacks);

        ImageButton backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new CallHistorySelectCancelClickListener(this));

        titleText = findViewById(R.id.title_text);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(doneClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // A failure while closing is logged rather than thrown during teardown.
            if (cursor != null && !cursor.isClosed() && !isChangingConfigurations()) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
