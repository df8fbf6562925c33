/*
 * Shows the blacklist as a searchable, sortable list backed by loader 3, a ContactSettingsLoader
 * rebuilt from the current search text and sort direction on every restart. Typing in the search
 * box, toggling sort and outside reloadList calls all restart that loader, and onLoadFinished
 * swaps the new cursor into the adapter and closes the old one. The toolbar switches between
 * action buttons and a search bar. Focusing or tapping the search field collapses the parent
 * BlockSettingsFragment's app bar, while an empty unfiltered result expands it. A popup menu opens
 * the screens for adding numbers, and a row's delete button hands its number to a
 * BlockListUpdater.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.CustomListView;

import app.callblock.BlacklistAddMenuClickListener;
import app.callblock.BlacklistClearSearchClickListener;
import app.callblock.BlacklistSearchBackClickListener;
import app.callblock.BlacklistSearchFocusListener;
import app.callblock.BlacklistSearchTouchListener;
import app.callblock.BlacklistShowSearchClickListener;
import app.callblock.BlacklistSortClickListener;
import app.callblock.BlockSettingsFragment;
import app.callblock.BlockedContactRegistry;
import app.callblock.BlockedNumberRegistry;
import app.calllog.BlockListUpdater;
import app.logging.Logger;
import androidx.core.view.ViewCompat;
import app.callrecorder.AppExecutors;

@SuppressLint("RestrictedApi")
public class SettingsBlacklistFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<MatrixCursor>,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Request codes for the two picker activities; onActivityResult tells them apart to decide
     * which shared registry to clear.
     */
    private static final int ADD_FROM_CONTACTS_REQ_CODE = 10101;
    private static final int ADD_FROM_CALL_LOG_REQ_CODE = 10102;

    public ContactSearchAdapter adapter;
    public CustomListView listView;
    /**
     * Latest cursor delivered by the loader, kept so onDestroy can close it.
     */
    public MatrixCursor cursor;
    public TextView emptyView;
    public ProgressBar progressBar;
    public LinearLayout footerView;
    public LinearLayout sortButton;
    public ImageView sortIcon;
    public LinearLayout toBlacklistButton;
    public LinearLayout searchButton;
    public View actionGap1;
    public View actionGap2;
    public LinearLayout searchLayout;
    public EditText searchEdit;
    /**
     * searchQuery is the trimmed text in the search box, and appliedQuery is the last value pushed
     * to the adapter and loader. An edit that leaves the trimmed text unchanged, such as typing a
     * trailing space after "abc", therefore restarts nothing.
     */
    public String searchQuery = "";
    public String appliedQuery = "";
    /**
     * Read from BlockSettings in onCreateView and passed to every new loader.
     */
    public boolean sortAscending = true;

    public View.OnClickListener sortClickListener = new BlacklistSortClickListener(this);
    public View.OnClickListener searchClickListener = new BlacklistShowSearchClickListener(this);
    public View.OnClickListener searchBackListener = new BlacklistSearchBackClickListener(this);
    public View.OnClickListener searchClearListener = new BlacklistClearSearchClickListener(this);

    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchQuery = searchEdit.getText().toString().trim();

            // Restarting loader 3 makes onCreateLoader build a fresh loader with the new
            // searchQuery; the adapter gets the same query, and nothing runs while the adapter is
            // still null.
            if (!appliedQuery.equals(searchQuery) && adapter != null) {
                appliedQuery = searchQuery;
                adapter.setQuery(searchQuery);
                getLoaderManager().restartLoader(3, null, SettingsBlacklistFragment.this);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public View.OnFocusChangeListener searchFocusListener = new BlacklistSearchFocusListener(this);

    public View.OnTouchListener searchTouchListener = new BlacklistSearchTouchListener(this);
    public View.OnClickListener addToBlacklistListener = new BlacklistAddMenuClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_blacklist_fragment, container, false);
        listView = view.findViewById(R.id.contact_list);
        ViewCompat.setNestedScrollingEnabled(listView, true);
        emptyView = view.findViewById(android.R.id.empty);
        // The footer is inflated without a parent because onLoadFinished attaches it to the list
        // itself.
        footerView = (LinearLayout)inflater.inflate(R.layout.settings_contact_list_footer_item, null);

        sortButton = view.findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(sortClickListener);
        sortIcon = view.findViewById(R.id.btn_sort_icon);
        // Restores the saved sort direction and shows the matching icon before the first load
        // reads it.
        sortAscending = BlockSettings.loadSortOrder(getActivity());
        sortIcon.setImageResource(sortAscending ? R.drawable.sort_blacklist_asc : R.drawable.sort_blacklist_desc);

        toBlacklistButton = view.findViewById(R.id.btn_to_blacklist);
        toBlacklistButton.setOnClickListener(addToBlacklistListener);

        searchButton = view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(searchClickListener);

        actionGap1 = view.findViewById(R.id.action_buttons_gap1);
        actionGap2 = view.findViewById(R.id.action_buttons_gap2);

        searchLayout = view.findViewById(R.id.search_layout);
        FrameLayout searchBackButton = view.findViewById(R.id.search_back);
        searchBackButton.setOnClickListener(searchBackListener);

        searchEdit = view.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(searchTextWatcher);
        searchEdit.setOnFocusChangeListener(searchFocusListener);
        searchEdit.setOnTouchListener(searchTouchListener);

        FrameLayout searchClearButton = view.findViewById(R.id.search_clear);
        searchClearButton.setOnClickListener(searchClearListener);

        // The spinner stays visible until onLoadFinished hides it on the first result.
        progressBar = view.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

        return view;
    }

    /**
     * Swaps the action buttons for the search bar and opens the soft keyboard on the focused
     * field; refreshFirstPage reverses every visibility change made here.
     */
    public void showSearch(View view) {
        sortButton.setVisibility(View.GONE);
        toBlacklistButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        actionGap1.setVisibility(View.GONE);
        actionGap2.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onSearchBackClick(View view) {
        refreshFirstPage();
    }

    /**
     * Clearing the text fires the watcher, which restarts the loader with an empty query if a
     * filter was applied.
     */
    public void clearSearchText(View view) {
        searchEdit.setText("");
    }

    public void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            setSearchVisible(false);
        }
    }

    /**
     * Returning false leaves the touch to the EditText, so it still places the cursor and takes
     * focus.
     */
    public boolean onSearchTouch(View view, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            setSearchVisible(false);
        }
        return false;
    }


    public void showAddMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popup_add_to_list);

        // Show the menu through a popup helper so that item icons are displayed
        androidx.appcompat.view.menu.MenuPopupHelper helper = new androidx.appcompat.view.menu.MenuPopupHelper(getActivity(), (androidx.appcompat.view.menu.MenuBuilder) popup.getMenu(), v);
        helper.setForceShowIcon(true);
        helper.show();
    }

    /**
     * The loader restart picks up the flipped direction because onCreateLoader reads
     * sortAscending. The new value is also saved so the next onCreateView restores it.
     */
    public void onSortToggle(View v) {
        sortAscending = !sortAscending;
        getLoaderManager().restartLoader(3, null, this);

        sortIcon.setImageResource(sortAscending ? R.drawable.sort_blacklist_asc : R.drawable.sort_blacklist_desc);

        BlockSettings.saveSortOrder(getActivity(), sortAscending);
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int loaderId,
            Bundle args) {
       // Only ID 3 is used in this fragment; any other ID is logged and yields no loader.
       if (loaderId == 3){
            return new ContactSettingsLoader(getActivity(), searchQuery, BlockSettings.ListType.BLACKLIST, sortAscending);
        } else {
            Logger.warn("onCreateLoader - incorrect ID provided (" + loaderId + ")");
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> loader,
            MatrixCursor data) {
        cursor = data;
        if (loader.getId() == 3) {

            // swapCursor returns the previous cursor so it can be closed here; without this, each
            // reload would leave one cursor open.
            Cursor prevCursor = adapter.swapCursor(cursor);
            if (prevCursor != null) {
                prevCursor.close();
            }

            if (listView != null) {
                if(footerView != null) {
                    // Removing the footer first keeps it from being added twice across reloads. On
                    // the first load it is added before setAdapter.
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                    listView.addFooterView(footerView, null, false);
                }
                // The adapter is attached only once; later loads just swap its cursor.
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                }
                // Either branch hides the spinner. A non-empty result scrolls back to the top,
                // while an empty one shows the empty view in place of the list.
                if (adapter.getCount() > 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(TextView.GONE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                    listView.setSelection(0);
                    listView.setVisibility(ListView.VISIBLE);
                } else {
                    listView.setVisibility(ListView.GONE);
                    if (progressBar != null) {
                        progressBar.setVisibility(ProgressBar.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(TextView.VISIBLE);
                    }
                }
                // An empty list with no search text expands the parent app bar; an empty search
                // result does not.
                if (adapter.getCount() == 0 && searchQuery.isEmpty()) {
                    setSearchVisible(true);
                }
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<MatrixCursor> loader) {
        if (loader.getId() == 3) {
            // Detaches the adapter from the cursor the loader is about to invalidate, then closes
            // that cursor.
            Cursor prevCursor = adapter.swapCursor(null);
            if (prevCursor != null) {
                prevCursor.close();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses loader 3 if it already exists instead of restarting it, so an existing
        // result is delivered again.
        getLoaderManager().initLoader(3, null,
                this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any drag or fling hides the keyboard; returning to idle does nothing.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Restarts the loader only while the fragment is attached to an activity.
     */
    public void reloadList() {
        if(isAdded() && getActivity() != null) {
            getLoaderManager().restartLoader(3, null, this);
        }
    }

    /**
     * Leaves search mode. Clearing the text restarts the loader unfiltered if a query was applied,
     * the keyboard and search bar are hidden, and the action buttons return; if the list is empty,
     * the parent app bar is expanded.
     */
    public final void refreshFirstPage() {
        searchEdit.setText("");
        hideKeyboard();
        searchLayout.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        toBlacklistButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        actionGap1.setVisibility(View.VISIBLE);
        actionGap2.setVisibility(View.VISIBLE);
        if (adapter.getCount() == 0) {
            setSearchVisible(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker's return empties a shared singleton registry, whatever the result code. The
        // contacts request clears the number registry, and the call-log request clears the contact
        // registry.
        if (requestCode == ADD_FROM_CONTACTS_REQ_CODE) {
            BlockedNumberRegistry.getInstance().getEntries().clear();
        }
        else if (requestCode == ADD_FROM_CALL_LOG_REQ_CODE) {
            BlockedContactRegistry.getInstance().getEntries().clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because the search watcher and the loader callbacks
        // use it.
        adapter = new ContactSearchAdapter(getActivity(), this, BlockSettings.ListType.BLACKLIST);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Typing a number needs no result, but the contacts and call-log pickers are started for a
        // result so onActivityResult can react when they close. Each screen is told through
        // list_type_key that it works on the blacklist.
        switch (item.getItemId()) {
            case R.id.enter_number: {

                Intent intent = new Intent(getActivity(), SettingsEnterNumberActivity.class);
                intent.putExtra("list_type_key", BlockSettings.ListType.BLACKLIST);
                startActivity(intent);
                return true;
            }
            case R.id.from_contacts: {
                Intent intent = new Intent(getActivity(), SettingsContactsSelectActivity.class);
                intent.putExtra("list_type_key", BlockSettings.ListType.BLACKLIST);
                startActivityForResult(intent, ADD_FROM_CONTACTS_REQ_CODE);
                return true;
            }
            case R.id.from_call_log: {
                Intent intent = new Intent(getActivity(), SettingsCallHistorySelectActivity.class);
                intent.putExtra("list_type_key", BlockSettings.ListType.BLACKLIST);
                startActivityForResult(intent, ADD_FROM_CALL_LOG_REQ_CODE);

                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The delete button's tag is its row holder, whose position selects the row.
        // getItemAtPosition returns the adapter's cursor moved to that row, and column 1 is read
        // as the number passed to BlockListUpdater on a background executor with a false flag.
        if (v.getId() == R.id.delete_btn) {
                ContactSearchAdapter.ContactItemHolder viewHolder =
                        (ContactSearchAdapter.ContactItemHolder) v.getTag();
                int position = viewHolder.position;
                MatrixCursor item = (MatrixCursor) listView.getItemAtPosition(position);
                if (item != null) {
                    String number = item.getString(1);
                    AppExecutors.execute(new BlockListUpdater(getActivity(), number, false, "SettingsBlacklistFragment"));
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Closes the last delivered cursor; any exception while closing is only printed, so
            // teardown continues.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a parent BlockSettingsFragment is told to expand or collapse its app bar; under any
     * other parent this does nothing.
     */
    public final void setSearchVisible(boolean expanded) {
        Fragment parent_fragment = getParentFragment();
        if (parent_fragment instanceof BlockSettingsFragment) {
            ((BlockSettingsFragment) parent_fragment).setAppBarExpanded(expanded);
        }
    }

    /**
     * Delegates to MainActivity; in any other host activity the keyboard is left as it is.
     */
    public final void hideKeyboard() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideKeyboard();
        }
    }

    /**
     * Lets the host send the back key here first. With the search bar open it closes search and
     * returns true; otherwise it returns false so normal back handling continues.
     */
    public boolean consumeBackPress() {
        if (searchLayout != null &&
                searchLayout.getVisibility() == View.VISIBLE) {
            refreshFirstPage();
            return true;
        } else {
            return false;
        }
    }
}
