/*
 * Shows the device contacts in an indexed list that reloads through a LoaderManager loader
 * whenever the filter text changes, whether it comes from the inline search box or the action bar
 * SearchView. The list layout is inflated lazily from a ViewStub, after which initViews wires the
 * views and starts the loader. Each load result is swapped into ContactListAdapter, and the
 * header, footer and empty view are re-attached. Row taps reach onClick, which dispatches by view
 * id to actions that read the row's number from the adapter cursor and pass the updates to
 * BlockListUpdater on AppExecutors. Flags set by those actions are consumed by the next
 * onLoadFinished, and SharedItemHolder holds the item whose flags the toggles read and flip.
 */
package app.contactlist;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.audio2.ReportDialogFragment;
import app.calllog.BlockListUpdater;
import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import app.callrecorder.LocaleUtils;
import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.indexablelistview.IndexableListView;

/**
 * Fragment showing the contacts list with a search box, header and footer views and
 * per-item actions (call, block, whitelist, record, contact info).
 */
@SuppressWarnings("deprecation")
public class ContactsListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<MatrixCursor>, View.OnClickListener {

    // Bundle key for saving the currently selected list item position.
    public static final String SAVED_SELECTION_KEY = "com.example.android.contactslist.ui.SELECTED_ITEM";
    /**
     * headerView is inflated again on every load to match the filter state; footerView is inflated
     * once in initViews and only re-attached on each load.
     */
    public LinearLayout headerView, footerView;
    public ContactListAdapter adapter;
    /**
     * Restored from the saved bundle in onCreate, falling back to 0 when no selection was saved.
     */
    public int selectedPosition = 0;
    // Current search query, saved across configuration changes.
    public String query;
    /**
     * Trimmed filter that onCreateLoader passes to ContactSearchLoader; onLoadFinished also uses
     * its emptiness to pick the header layout.
     */
    public String filterText = "";
    /**
     * Last filter the search box applied, so that edits which leave the trimmed text unchanged
     * trigger no reload. For example, typing "ann " after "ann" trims to "ann" and is ignored.
     */
    public String lastFilter = "";
    /**
     * Set by showItemOptions and cleared by finishItemAction; while it is true, onItemHolderClick
     * ignores row taps.
     */
    public boolean clickLocked = false;
    /**
     * Set after the contact info screen is opened, so the next onLoadFinished keeps the scroll
     * position instead of jumping back to the top.
     */
    public boolean returningFromInfo = false;
    /**
     * Set after the insert-contact screen is launched; the next onLoadFinished consumes it by
     * calling resetSearch.
     */
    public boolean pendingAddContact = false;
    /**
     * Row view of the last block tap; onClick stores it before calling toggleBlock, which reads
     * it.
     */
    public View pendingItemView;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted runnables run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Set by makeCall; the next onLoadFinished consumes it by asking MainActivity to refresh the
     * call history.
     */
    public boolean pendingMainRefresh = false;
    public IndexableListView listView;
    public TextView emptyView;
    public EditText searchBox;
    /**
     * Guards the one-time ViewStub inflation. hideProgress sets it, and onDestroyView and onDetach
     * reset it. resumed records that onResume has run at least once.
     */
    public Boolean inflated = false;
    public Boolean resumed = false;
    public ViewStub viewStub;
    /**
     * Latest cursor delivered by the loader, kept so that onDestroy can close it.
     */
    public MatrixCursor cursor;

    private static final int CONTACT_LIST_LOADER = 1;

    /**
     * Fragments require an empty constructor.
     */
    public ContactsListFragment() {
    }

    /**
     * Re-enables row taps and can also hide the keyboard through refreshMainActivity.
     */
    void finishItemAction(boolean refreshList) {
        clickLocked = false;
        if (refreshList) {
            refreshMainActivity();
        }
    }

    /**
     * Tries the insert-contact screen directly and falls back to a chooser if no activity handles
     * it. pendingAddContact is set in both branches, including when the chooser launch also fails
     * and is only logged.
     */
    void addContact(View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
            pendingAddContact = true;
        } catch (ActivityNotFoundException e) {
            intent = Intent.createChooser(intent, getResources().getString(R.string.menu_add_contact));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                Logger.logException(e2);
            }
            pendingAddContact = true;
        }
    }

    /**
     * dismissAllowingStateLoss lets the dialog be dismissed even after the fragment state has been
     * saved, which a plain dismiss would reject.
     */
    public void dismissReportDialog() {
        ReportDialogFragment dialogFragment = (ReportDialogFragment) getFragmentManager()
                .findFragmentByTag("ReportDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * The row's ViewHolder tag gives the adapter position, and getItem returns the cursor moved to
     * that row. A null cursor or any exception ends the tap without opening options.
     */
    public final void onItemHolderClick(View view) {
        int position;

        try {
            if (clickLocked) {
                return;
            }

            ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) view.getTag();
            position = holder.position;
            MatrixCursor cursor2 = (MatrixCursor) adapter.getItem(position);
            if (cursor2 == null) {
                return;
            }
            // Column 4 holds the phone number
            showItemOptions(view, position, cursor2.getString(4));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    /**
     * Despite its name, this only hides the keyboard, and does so only when the host is
     * MainActivity.
     */
    public final void refreshMainActivity() {
        FragmentActivity a = getActivity();
        if (a instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) a;
            mainActivity.hideKeyboard();
        }
    }

    /**
     * initLoader reuses an existing loader with this id or builds one through onCreateLoader. Fast
     * scrolling is turned off for the listed language codes and on for all others, and the
     * scroller is shown straight away only in the latter case.
     */
    public final void initLoaderAndScroller() {
        getLoaderManager().initLoader(CONTACT_LIST_LOADER, null, ContactsListFragment.this);

        // The fast scroll index is disabled for these languages
        String language = LocaleUtils.getLanguage2();
        // Compared case-insensitively; getLanguage2 must return a non-null code, or
        // equalsIgnoreCase would throw.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("iw") || language.equalsIgnoreCase("he") || language.equalsIgnoreCase("hi") || language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("zh") || language.equalsIgnoreCase("th")) {
            listView.setFastScrollEnabled(false);
        } else {
            listView.setFastScrollEnabled(true);
            listView.getScroller().show();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state, either touch scrolling or a fling, hides the keyboard as
                // soon as the list starts moving.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    refreshMainActivity();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Locks further taps, then describes the tapped row as a ContactItem (holder, row container,
     * item_options child, position, number) and asks the adapter to expand it within the visible
     * range. A DelayedUpdateRunnable receives the adapter's result after 350 ms. If the row's
     * parent is not a LinearLayout, nothing else happens.
     */
    public final void showItemOptions(View view, int position, final String number) {
        clickLocked = true;

        final ViewParent viewParent = view.getParent();
        if (viewParent instanceof LinearLayout) {
            final ContactItem item = new ContactItem();
            item.setCard((ContactListAdapter.ViewHolder) view.getTag());
            item.setContainer((LinearLayout) view);
            LinearLayout linearLayout = (LinearLayout) viewParent;
            final View itemOptions = linearLayout.findViewById(R.id.item_options);
            item.setLayout((LinearLayout) itemOptions);
            item.setPosition(position);
            item.setLabel(number);


            // The list counts the single header view in its positions, so one is subtracted to get
            // an adapter index. For example, a first visible position of 5 becomes 4, while 0
            // stays 0 so the range never goes negative.
            int firstPos = listView.getFirstVisiblePosition();
            if (firstPos > 0) {
                firstPos -= 1;
            }
            boolean result = adapter.expandItem(position, firstPos, listView.getLastVisiblePosition(), item);

            handler.postDelayed(new DelayedUpdateRunnable(this, result), 350L);

        }
    }

    /**
     * Only checks for a fragment with the dialog tag in the FragmentManager. onLoadFinished and
     * showReportDialog use it to avoid disturbing or duplicating an open dialog.
     */
    public final boolean isReportDialogShowing() {
        FragmentManager fm = getFragmentManager();
        ReportDialogFragment dialogFragment = (ReportDialogFragment) fm.findFragmentByTag("ReportDialogFragment");

        return dialogFragment != null;
    }

    /**
     * Flips the selected flag of the item in SharedItemHolder and sends the new value, with the
     * number converted by CallUtils.getInternationalNumber, to a BlockListUpdater on AppExecutors.
     * If SharedItemHolder has no item, the NullPointerException is caught and logged, and nothing
     * is sent.
     */
    public final void toggleCallRecording(View view) {
        ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor cursor = (MatrixCursor) adapter.getItem(position);
        if (cursor == null) {
            return;
        }
        String number = cursor.getString(4);
        String incomingNumberForSql = CallUtils.getInternationalNumber(getActivity(), number);
        try {
            boolean trackingOn;
            if (!SharedItemHolder.getInstance().getItem().isSelected()) {
                trackingOn = true;
            } else {
                trackingOn = false;
            }
            SharedItemHolder.getInstance().getItem().setSelected(trackingOn);

            BlockListUpdater blockListUpdater = new BlockListUpdater(trackingOn, incomingNumberForSql);
            AppExecutors.execute(blockListUpdater);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Uses the shared item's expanded flag as the current blocked state and flips it. The row's
     * views are updated before the background write is queued. Only a newly blocked number opens
     * the report dialog, which receives cursor columns 2 and 3 as its account name and type.
     */
    public void toggleBlock() {
        if (pendingItemView == null) {
            return;
        }
        ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) pendingItemView.getTag();
        int position = holder.position;
        MatrixCursor cursor = (MatrixCursor) adapter.getItem(position);
        if (cursor == null) {
            return;
        }
        String number = cursor.getString(4);
        String incomingNumberForSql = CallUtils.getInternationalNumber(getActivity(), number);
        try {
            boolean blocked;
            if (!SharedItemHolder.getInstance().getItem().isExpanded()) {
                blocked = true;
            } else {
                blocked = false;
            }
            holder.bindBlockedState(getActivity(), blocked);
            holder.bindBlockButton(blocked);
            SharedItemHolder.getInstance().getItem().setExpanded(blocked);

            BlockListUpdater blockingCallerListUpdater = new BlockListUpdater(getActivity(), incomingNumberForSql, blocked, "ContactsListFragment");
            AppExecutors.execute(blockingCallerListUpdater);
            if (blocked) {
                String accountName = cursor.getString(2);
                String accountType = cursor.getString(3);
                showReportDialog(incomingNumberForSql, accountName, accountType);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Order matters here: listView must be assigned before initLoaderAndScroller runs, because
     * that method configures the list's scroller and scroll listener. The footer is inflated
     * without a parent so that onLoadFinished can add it as a list footer.
     */
    public final void initViews(View view, LayoutInflater inflater) {
        listView = view.findViewById(android.R.id.list);

        emptyView = view.findViewById(android.R.id.empty);

        footerView = (LinearLayout) inflater.inflate(R.layout.contact_list_footer_item, null);

        searchBox = view.findViewById(R.id.search);
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the whole box text and trims it rather than using the changed range, so
                // the comparison below always sees the complete filter.
                filterText = searchBox.getText().toString().trim();
                if (!lastFilter.equals(filterText)) {
                    // lastFilter advances only when the adapter exists, so a change made before
                    // the adapter is created is applied on the next edit.
                    if (adapter != null) {
                        lastFilter = filterText;
                        if (listView != null && listView.getScroller() != null) {
                            // The fast-scroll index is shown only for the unfiltered list and
                            // hidden while a filter is active.
                            if (filterText.isEmpty()) {
                                listView.getScroller().show();
                            } else {
                                listView.getScroller().hide();
                            }
                        }

                        adapter.setFilterText(filterText);
                        if (SharedItemHolder.getInstance().getItem() != null) {
                            // Drops the shared item so that flags from the previous result set are
                            // not applied to rows of the new one.
                            SharedItemHolder.getInstance().setItem(null);
                        }
                        final Bundle b = null;
                        // Restarting discards the old loader and calls onCreateLoader again, which
                        // picks up the new filterText.
                        getLoaderManager().restartLoader(CONTACT_LIST_LOADER, b, ContactsListFragment.this);
                    }
                }
            }
        });

        FrameLayout addContactBtn = view.findViewById(R.id.add_contact_btn);
        // The add-contact button click is delegated to ActionClickListener, which receives this
        // fragment.
        addContactBtn.setOnClickListener(new ActionClickListener(this));

        initLoaderAndScroller();
    }

    /**
     * Column 3 is parsed as a contact id and appended to the Contacts content URI. The view intent
     * falls back to a chooser if no activity handles it, and an empty id does nothing. Both paths
     * set returningFromInfo, clear the shared item and post a RefreshRunnable after one second.
     */
    public final void openContactInfo(final View view) {
        ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor cursor = (MatrixCursor) adapter.getItem(position);
        if (cursor == null) {
            return;
        }
        // Column 3 holds the contact id
        String androidId = cursor.getString(3);
        boolean isEmpty = TextUtils.isEmpty(androidId);

        if (!isEmpty) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(androidId));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(contactUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                returningFromInfo = true;
                if (SharedItemHolder.getInstance().getItem() != null) {
                    SharedItemHolder.getInstance().setItem(null);
                }
                handler.postDelayed(new RefreshRunnable(this), 1000L);

            } catch (ActivityNotFoundException e) {
                intent = Intent.createChooser(intent, getResources().getString(R.string.action_info));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    Logger.logException(e2);
                }
                returningFromInfo = true;
                if (SharedItemHolder.getInstance().getItem() != null) {
                    SharedItemHolder.getInstance().setItem(null);
                }
                handler.postDelayed(new RefreshRunnable(this), 1000L);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
        // While a report dialog is present the new cursor is neither stored nor swapped in, so the
        // list keeps its current rows.
        if (isReportDialogShowing()) {
            return;
        }
        cursor = data;
        // This swaps the new cursor into the adapter.
        switch (loader.getId()) {
            case CONTACT_LIST_LOADER:
                // swapCursor returns the previous cursor without closing it, so it is closed here.
                Cursor oldCursor = adapter.swapCursor(cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }

                if (listView != null) {
                    // Removes the previous header before adding the new one, which keeps exactly
                    // one header and keeps the offset used by showItemOptions and hasItemsInView
                    // correct.
                    if (listView.getHeaderViewsCount() > 0) {
                        listView.removeHeaderView(headerView);
                    }
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    if (filterText.isEmpty()) {
                        headerView = (LinearLayout) inflater.inflate(R.layout.contact_list_header_item, null);
                    } else {
                        headerView = (LinearLayout) inflater.inflate(R.layout.contact_list_header_item_search, null);
                    }
                    // Passing false makes the header not selectable, so taps on it are not treated
                    // as item clicks.
                    listView.addHeaderView(headerView, null, false);
                    if (footerView != null) {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                        // The footer is attached only when ContactSearchLoader reports at least
                        // one row. The count fills a plural string, so a rowCount of 1 selects the
                        // singular form and 12 selects the plural.
                        if (ContactSearchLoader.rowCount > 0) {
                            TextView contactsCount = footerView.findViewById(R.id.contacts_count);
                            if (contactsCount != null) {
                                contactsCount.setText(getResources().getQuantityString(R.plurals.contacts_count, ContactSearchLoader.rowCount, ContactSearchLoader.rowCount));
                            }
                            listView.addFooterView(footerView, null, false);
                        }
                    }
                    // The adapter is attached only once; later loads only swap its cursor.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                    if (emptyView != null) {
                        int visibility = View.GONE;
                        // The empty view is shown when the adapter has no rows and hidden
                        // otherwise.
                        if (adapter.getCount() <= 0) {
                            visibility = View.VISIBLE;
                        }
                        emptyView.setVisibility(visibility);
                    }

                    // Only one scroll action runs per load, in priority order: returning from
                    // contact info keeps the position, a pending add-contact resets the search,
                    // and otherwise the list goes back to the top.
                    if (returningFromInfo) {
                        returningFromInfo = false;
                    } else if (pendingAddContact) {
                        pendingAddContact = false;
                        resetSearch();
                    } else {
                        listView.setSelection(0);
                    }
                }
                if (pendingMainRefresh) {
                    pendingMainRefresh = false;
                    FragmentActivity activity = getActivity();
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.refreshCallHistory(true);
                    }
                }
                break;
        }

    }

    /**
     * Clears all selections in the list.
     */
    public final void clearChoices() {
        // Requires initViews to have run, since listView is null before the stub is inflated.
        listView.clearChoices();
    }


    /**
     * Same flow as toggleCallRecording, but flips the shared item's checked flag, updates the
     * whitelist button first, and uses the BlockListUpdater constructor that takes the whitelist
     * value last.
     */
    public final void toggleWhitelist(View view) {
        ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor cursor = (MatrixCursor) adapter.getItem(position);
        if (cursor == null) {
            return;
        }
        String number = cursor.getString(4);
        String incomingNumberForSql = CallUtils.getInternationalNumber(getActivity(), number);
        try {

            boolean whitelisted;

            if (!SharedItemHolder.getInstance().getItem().isChecked()) {
                whitelisted = true;
            } else {
                whitelisted = false;
            }
            holder.bindWhitelistButton(whitelisted);
            SharedItemHolder.getInstance().getItem().setChecked(whitelisted);

            BlockListUpdater blockingCallerListUpdater = new BlockListUpdater(getActivity(), incomingNumberForSql, "ContactsListFragment", whitelisted);
            AppExecutors.execute(blockingCallerListUpdater);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shares plain text carrying only a subject, and always shows the system chooser. A failed
     * launch is logged.
     */
    public final void inviteFriends() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.invite_subject));
        sharingIntent = Intent.createChooser(sharingIntent, getResources().getString(R.string.btn_share));
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(sharingIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Has no effect unless the host activity is MainActivity.
     */
    public final void openBlockPage() {
        FragmentActivity a = getActivity();

        if (a instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) a;
            mainActivity.showBlockPage();
        }
    }

    /**
     * Creates a dialog only when none with the tag exists, so repeated block taps show at most one
     * report dialog.
     */
    public final void showReportDialog(String incomingNumber, String accountName, String accountType) {
        FragmentManager fm = getFragmentManager();
        ReportDialogFragment dialogFragment = (ReportDialogFragment) fm.findFragmentByTag("ReportDialogFragment");

        if (dialogFragment == null) {
            try {
                dialogFragment = ReportDialogFragment.newInstance(incomingNumber, accountName, accountType, "ContactsListFragment");
                dialogFragment.show(getFragmentManager(), "ReportDialogFragment");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Dispatches row and button taps by view id. Ids that match no branch are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.invite_layout) {
            inviteFriends();
        } else if (v.getId() == R.id.item_holder) {
            onItemHolderClick(v);
        } else if (v.getId() == R.id.record_layout) {
            toggleCallRecording(v);
        } else if (v.getId() == R.id.block_unblock_layout) {
            // toggleBlock takes its row from pendingItemView rather than from a parameter, so the
            // view is stored first.
            pendingItemView = v;
            toggleBlock();
        } else if (v.getId() == R.id.info_layout) {
            openContactInfo(v);
        } else if (v.getId() == R.id.whitelist_layout) {
            toggleWhitelist(v);
        } else if (v.getId() == R.id.blocked_contact_btn) {
            openBlockPage();
        } else if (v.getId() == R.id.call_btn || v.getId() == R.id.call_layout_expanded) {
            makeCall(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and add the search item.
        setHasOptionsMenu(true);
        // Create the list adapter
        adapter = new ContactListAdapter(getActivity(), this);

        if (savedInstanceState != null) {
            // Restore the search query and selected item
            query = savedInstanceState.getString("query");
            // The selection is read only when a saved state exists; without one the field keeps
            // its default of 0.
            selectedPosition = savedInstanceState.getInt(SAVED_SELECTION_KEY, 0);
        }
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
        // Each loader captures filterText when it is created, which is why every filter change
        // restarts the loader instead of reusing it.
        Loader<MatrixCursor> loader = null;
        switch (id) {
            case CONTACT_LIST_LOADER:
                // Returns a loader for the contacts matching the current filter text.
                loader = new ContactSearchLoader(getActivity(), filterText);
                break;
            // Unknown ids are logged and null is returned.
            default:
                Logger.logMessage("onCreateLoader - incorrect ID provided (" + id + ")");
        }
        return loader;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the fragment menu
        inflater.inflate(R.menu.contact_list_menu, menu);
        // Get a reference to the search menu item.
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Get the search manager for handling search actions.
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Get the SearchView and set the searchable configuration
        final SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Listen to search view query text change events.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Turns an empty text into null so that "no query" has a single representation. For
            // example, with query "an", typing "an" again does nothing, and clearing the text
            // while query is already null also does nothing.
            @Override
            public boolean onQueryTextChange(String newText) {
                // Called when the action bar search text has changed.  Updates the search filter, and
                // restarts the loader to do a new query using the new search string.
                String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
                // Don't do anything if the filter is empty
                if (query == null && newFilter == null) {
                    return true;
                }

                // Don't do anything if the new filter is the same as the current filter
                if (query != null && query.equals(newFilter)) {
                    return true;
                }

                // Updates current filter to new filter; the loader and the highlight read filterText.
                query = newFilter;
                // Only filterText and query change here; the inline search box and lastFilter are
                // left untouched.
                filterText = query != null ? query : "";
                adapter.setFilterText(filterText);
                if (SharedItemHolder.getInstance().getItem() != null) {
                    SharedItemHolder.getInstance().setItem(null);
                }
                // Restarts the loader. This triggers onCreateLoader().
                getLoaderManager().restartLoader(CONTACT_LIST_LOADER, null, ContactsListFragment.this);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Don't care about this.
                return true;
            }
        });

        // Collapsing the search item resets both query and filterText and reloads the full list.
        // List choices are cleared only when a query was active.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // When the user collapses the SearchView, clear the current
                // query and the list selection
                if (!TextUtils.isEmpty(query)) {
                    clearChoices();
                }
                query = null;
                filterText = "";
                adapter.setFilterText(filterText);

                if (SharedItemHolder.getInstance().getItem() != null) {
                    SharedItemHolder.getInstance().setItem(null);
                }
                // Restarts the loader. This triggers onCreateLoader().
                getLoaderManager().restartLoader(CONTACT_LIST_LOADER, null, ContactsListFragment.this);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Required, but not used in the implementation
                return true;
            }
        });

        // Restore the previous search query, if any
        if (query != null) {
            // The saved query is put back without submitting it. If setting it reports a text
            // change, the equality check above stops a duplicate restart.
            searchItem.expandActionView();

            // Sets the query text without submitting it
            searchView.setQuery(query, /* submit */ false);
        }
    }

    /**
     * The fragment first returns a host layout whose stub points at the real list layout. The stub
     * is inflated here only if the fragment has already resumed once and the current stub has not
     * been inflated, as when the view is recreated. Otherwise onResume inflates it. hideProgress
     * is given the host view because the progress bar lives there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_stub, container, false);
        viewStub = view.findViewById(R.id.fragmentViewStub);
        viewStub.setLayoutResource(R.layout.contact_list_fragment);

        if (resumed && !inflated) {
            View inflatedView = viewStub.inflate();
            initViews(inflatedView, inflater);
            hideProgress(view);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closes the last delivered cursor unless it is already closed; any exception from
            // closing is only printed.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view comes with a fresh stub that still has to be inflated.
        inflated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        inflated = false;
    }

    @Override
    public void onLoaderReset(Loader<MatrixCursor> loader) {
        // Detaches the cursor from the adapter and closes it, because the loader's data is no
        // longer valid after a reset.
        switch (loader.getId()) {
            case CONTACT_LIST_LOADER:
                // Clears the adapter's reference to the Cursor.
                Cursor oldCursor = adapter.swapCursor(null);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        // A ViewStub can be inflated only once, and the inflated flag, set by hideProgress,
        // prevents a second call after onCreateView has already inflated it.
        if (viewStub != null && !inflated) {
            LayoutInflater inflater = getLayoutInflater();
            View inflatedView = viewStub.inflate();
            initViews(inflatedView, inflater);
            hideProgress(getView());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The selection is saved only together with a non-empty query, so a plain list restores to
        // position 0.
        super.onSaveInstanceState(outState);
        // The selection is saved only together with a non-empty query.
        if (!TextUtils.isEmpty(query)) {
            // Saves the current search string
            outState.putString("query", query);

            // Saves the currently selected contact
            outState.putInt(SAVED_SELECTION_KEY, listView.getCheckedItemPosition());
        }
    }

    /**
     * Marks the stub as inflated even when the view is null, because the flag is what stops a
     * second inflation.
     */
    public void hideProgress(View v) {
        inflated = true;
        if (v != null) {
            ProgressBar progressBar = v.findViewById(R.id.inflateProgressbar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dials the row's number after converting it with CallUtils.getInternationalNumber. Setting
     * pendingMainRefresh makes the next completed load refresh the call history in MainActivity.
     */
    public final void makeCall(View view) {
        ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) view.getTag();
        int position = holder.position;
        MatrixCursor cursor = (MatrixCursor) adapter.getItem(position);
        if (cursor == null) {
            return;
        }
        String number = cursor.getString(4);
        String incomingNumberForSql = CallUtils.getInternationalNumber(getActivity(), number);
        CallUtils.callNumber(getActivity(), incomingNumberForSql);
        pendingMainRefresh = true;
    }

    /**
     * Uses the same header-adjusted visible range as showItemOptions and returns whatever
     * collapseIfVisible reports. It returns false before the views or the adapter exist.
     */
    public boolean hasItemsInView() {
        if (listView != null && adapter != null) {
            int firstPos = listView.getFirstVisiblePosition();
            if (firstPos > 0) {
                firstPos -= 1;
            }
            return adapter.collapseIfVisible(firstPos, listView.getLastVisiblePosition());
        } else {
            return false;
        }
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when the fragment is not attached. Clearing the box fires the text watcher,
     * which restarts the loader only if the filter was non-empty; the explicit restart reloads the
     * list either way.
     */
    public void resetSearch() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        SharedItemHolder.getInstance().setItem(null);
        if (searchBox != null) {
            searchBox.setText("");
        }
        getLoaderManager().restartLoader(CONTACT_LIST_LOADER, null, ContactsListFragment.this);
    }

}
