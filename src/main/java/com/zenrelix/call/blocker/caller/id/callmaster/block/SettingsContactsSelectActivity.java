/*
 * Lets the user search device contacts and tap them to add their numbers to a block list of the
 * type passed in the intent. Loader 1 builds a ContactSearchLoader from the current search text.
 * Each edit to the search field restarts that loader, and each result rebuilds the list header and
 * switches between the list and the empty view. A tap turns the row into a SelectableContact for
 * the adapter. The size of the BlockedNumberRegistry singleton's entry list then sets the title
 * and the done button. Submitting queues a BlockListUpdater with those numbers on AppExecutors and
 * finishes the activity.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.zenrelix.call.blocker.caller.id.callmaster.widget.indexablelistview.IndexableListView;

import app.callblock.BlockedNumberRegistry;
import app.callblock.ContactsSelectSubmitClickListener;
import app.calllog.BlockListUpdater;
import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import app.callrecorder.LocaleUtils;
import app.callrecorder.ProgressDialogFragment;
import app.contactlist.ContactSearchLoader;
import app.logging.Logger;

import java.util.ArrayList;

public class SettingsContactsSelectActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<MatrixCursor>,
        View.OnClickListener{
    public ContactsSelectAdapter adapter;
    /**
     * Latest cursor from loader 1. The adapter holds it too, and onDestroy closes it.
     */
    public MatrixCursor cursor;
    public IndexableListView listView;
    public EditText searchField;
    /**
     * The header currently attached to the list. It is kept so the next load can remove exactly
     * this view before adding a new one.
     */
    public LinearLayout headerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public TextView titleText;
    /**
     * Trimmed text of the search field. onCreateLoader reads it whenever loader 1 is created or
     * restarted, and onLoadFinished uses it to pick the header layout.
     */
    public String searchQuery = "";
    /**
     * The query the last reload was started for. Both fields start empty, so the empty field at
     * startup does not trigger an extra restart.
     */
    public String previousQuery = "";
    public BlockSettings.ListType listType;
    public AppCompatButton doneButton;
    public View.OnClickListener doneClickListener = new ContactsSelectSubmitClickListener(this);

    /**
     * Shows a "please wait" dialog, then queues the update with the selected numbers. The dialog
     * is dismissed as soon as the updater has been handed to AppExecutors.execute, and the screen
     * is finished.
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

        // Entries come from the BlockedNumberRegistry singleton, the same list whose size
        // updateSelectionState reports.
        ArrayList<SelectableContact>callEntries = BlockedNumberRegistry.getInstance().getEntries();
        if(callEntries != null) {
            int count = callEntries.size();
            ArrayList<String> numbers = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                // Numbers are converted to international form and kept in selection order in a
                // list. A number picked for two contacts is passed twice.
                String internationalNumber = CallUtils.getInternationalNumber(this, callEntries.get(i).getNumber());
                numbers.add(internationalNumber);
            }
            BlockListUpdater listUpdater = new BlockListUpdater(this, numbers, listType);
            AppExecutors.execute(listUpdater);
        } else {
            // When the list is null, nothing is queued, but the dialog is still dismissed and the
            // screen still closes.
            Logger.logError(new NullPointerException("SettingsContactsMultiSelectList" +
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
    public static void submit(SettingsContactsSelectActivity settingsContactsMultiSelectActivity,
                                      View view) {
        settingsContactsMultiSelectActivity.submitSelection(view);
    }

    public static void cancel(SettingsContactsSelectActivity settingsContactsMultiSelectActivity,
                                      View view) {
        settingsContactsMultiSelectActivity.closeActivity(view);
    }

    public final void hideDoneButton() {
        if (doneButton != null && doneButton.getVisibility() == View.VISIBLE) {
            doneButton.setVisibility(View.GONE);
        }
    }

    public final void hideKeyboard() {
        // Uses the focused view's window token. If nothing has focus there is no token to use, so
        // nothing happens.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds a SelectableContact from the row the cursor is on: column 2 as the name, column 4 as
     * the number, plus the row's view holder. It then refreshes the title and the done button.
     */
    public final void addSelectedContact(MatrixCursor data, ContactsSelectAdapter.ViewHolder holder) {
        SelectableContact selectableContact = new SelectableContact();
        selectableContact.setHolder(holder);
        selectableContact.setName(data.getString(2));
        selectableContact.setNumber(data.getString(4));
        adapter.addSelection(SettingsContactsSelectActivity.this, selectableContact);
        updateSelectionState();
    }

    /**
     * Called for each finished load of loader 1, including every restart caused by a change in the
     * search text.
     */
    public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
        cursor = data;
        int loaderId = loader.getId();
        if(loaderId == 1) {
            // The previous cursor returned by swapCursor is closed because the adapter no longer
            // uses it. On the first load it is null.
            Cursor oldCursor = adapter.swapCursor(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
            if(listView != null) {
                // Each load replaces the header. The view stored in headerView is removed before a
                // new one is inflated, so headers do not pile up across searches.
                if (listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(headerView);
                }

                LayoutInflater inflater = LayoutInflater.from(this);
                // The header layout depends on whether a search is active. An empty query gets the
                // plain contact header, and any other query gets the search header.
                if (searchQuery.isEmpty()) {
                    headerView = (LinearLayout) inflater.inflate(R.layout.contact_list_header_item, null);
                } else {
                    headerView = (LinearLayout) inflater.inflate(R.layout.contact_list_header_item_search, null);
                }
                // Passing false makes the header unselectable, so taps on it never reach the row
                // logic. The first header is added before setAdapter below, which older ListView
                // versions need for headers to appear.
                listView.addHeaderView(headerView, null, false);

                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }

                // getCount is the adapter's own count and excludes the header. A search with no
                // matches therefore hides the whole list, header included, and shows the empty
                // view.
                if (adapter.getCount() > 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                    if (listView != null) {
                        // Jumping to the top means each new query's results start from the first
                        // match instead of the old scroll position.
                        listView.setSelection(0);
                        listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public final void toggleEntry(View v) {
        try {
            // The row's tag must be its view holder. Any other tag, or none, makes the cast or
            // field read throw; the error is logged and the tap is ignored.
            ContactsSelectAdapter.ViewHolder holder = (ContactsSelectAdapter.ViewHolder)v.getTag();
            int position = holder.position;
            MatrixCursor data = (MatrixCursor) adapter.getItem(position);
            if (data != null) {
                addSelectedContact(data, holder);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public final void showDoneButton() {
        // Visibility is checked first so the 300 ms fade-in runs only when the button goes from
        // GONE to visible.
        if (doneButton != null && doneButton.getVisibility() == View.GONE) {
            doneButton.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(doneButton);
        }
    }

    public final void updateSelectionState() {
        try {
            // With 0 entries the title asks to select contacts, the button hides and the adapter's
            // selection is cleared. With 2 entries the title shows items_selected formatted with
            // 2.
            int cnt = BlockedNumberRegistry.getInstance().getEntries().size();
            updateTitle(cnt);
            int size = BlockedNumberRegistry.getInstance().getEntries().size();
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
                titleText.setText(getString(R.string.select_contacts));
            } else {
                titleText.setText(getString(R.string.items_selected, cnt));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first clears a non-blank search, and the TextWatcher then reloads the full list.
        // Text made only of spaces counts as empty, so back leaves the screen at once.
        if (searchField != null && !searchField.getText().toString().trim().isEmpty()) {
            searchField.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        toggleEntry(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_contacts_select_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = (BlockSettings.ListType) extras.getSerializable("list_type_key");
        }

        // The adapter must exist before initLoader and before the TextWatcher can fire, because
        // both end up using it.
        adapter = new ContactsSelectAdapter(this, this);

        listView = findViewById(android.R.id.list);

        emptyView = findViewById(android.R.id.empty);
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        searchField = findViewById(R.id.search);

        progressBar = findViewById(R.id.progressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Only onTextChanged acts. The other two callbacks are required by the interface and left
        // empty.
        searchField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The field's text is trimmed before it is compared, so only real changes restart
                // the search. Going from "ann" to "ann " trims to the same query and does nothing.
                searchQuery = searchField.getText().toString().trim();
                if (!previousQuery.equals(searchQuery)) {
                    if (adapter != null) {
                        previousQuery = searchQuery;
                        // The fast-scroll index is shown only for the full, unfiltered list and
                        // hidden while a search is active.
                        if (listView != null && listView.getScroller() != null) {
                            if (searchQuery.isEmpty()) {
                                listView.getScroller().show();
                            } else {
                                listView.getScroller().hide();
                            }
                        }
                        adapter.setSearchText(searchQuery);
                        // searchQuery is updated above before the restart, because restartLoader
                        // creates a new loader through onCreateLoader, which reads it.
                        getSupportLoaderManager().restartLoader(1, null, SettingsContactsSelectActivity.this);
                    }
                }
            }
        });

        // initLoader reconnects to an existing loader 1 after the activity is recreated, or
        // creates one from the current searchQuery.
        getSupportLoaderManager().initLoader(1, null, this);

        // Fast scroll is disabled for these languages
        String language = LocaleUtils.getLanguage2();
        // The language code is compared ignoring case. The fast-scroll index is shown only when
        // fast scroll is enabled.
        if (language.equalsIgnoreCase("ar") || // Arabic
                language.equalsIgnoreCase("iw") || // Hebrew
                language.equalsIgnoreCase("he") || // Hebrew
                language.equalsIgnoreCase("hi")  || // Hindi
                language.equalsIgnoreCase("ja") || // Japanese
                language.equalsIgnoreCase("ko") || // Korean
                language.equalsIgnoreCase("zh") || // Chinese
                language.equalsIgnoreCase("th")) {
            listView.setFastScrollEnabled(false);
        } else {
            listView.setFastScrollEnabled(true);
            listView.getScroller().show();
        }

        // Remove keyboard when browsing the list fast
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle hides the keyboard. Both dragging the list and
                // flinging it count.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        ImageButton backButton = findViewById(R.id.back);
        // The on-screen back button calls closeActivity directly. It finishes even while search
        // text is present, unlike the system back key handled in onBackPressed.
        backButton.setOnClickListener(this::closeActivity);

        titleText = findViewById(R.id.title_text);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(doneClickListener);
    }

    // called to list contacts
    @Override
    public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
        // ID 1 is the one used by initLoader and restartLoader. Any other ID is logged and gets a
        // null loader.
        switch (id) {
            case 1:
                return new ContactSearchLoader(this, searchQuery);
            default:
                Logger.log("onCreateLoader - incorrect ID provided (" + id + ")");
                return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The cursor is left open during a configuration change because the loader keeps it
            // and hands it to the recreated activity.
            if (cursor != null && !cursor.isClosed() && !isChangingConfigurations()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<MatrixCursor> loader) {

        int loaderId = loader.getId();
        switch (loaderId) {
            case 1:
                // Clear the adapter's cursor
                Cursor newCursor = adapter.swapCursor(null);
                if (newCursor != null) {
                    newCursor.close();
                }
                break;
        }
    }
}
