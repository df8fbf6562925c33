/*
 * Shows either the whitelist or the private list of numbers, chosen by the "is_private_list"
 * argument, in a list fed by loader id 3. The loader is rebuilt from searchText, the list type and
 * ascending, and each change to those restarts it. onLoadFinished swaps the resulting MatrixCursor
 * into the adapter and switches between the list and the empty view. A row's delete button removes
 * its number on a background executor. In the whitelist mode the fragment also expands or
 * collapses a parent BlockSettingsFragment's app bar as search opens or the list empties.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.block;

import android.annotation.SuppressLint;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callblock.BlockListClickListener;
import app.callblock.BlockSettingsFragment;
import app.callblock.BlockedContactRegistry;
import app.callblock.BlockedNumberRegistry;
import app.callblock.WhitelistAddClickListener;
import app.callblock.WhitelistBackClickListener;
import app.callblock.WhitelistClearClickListener;
import app.callblock.WhitelistFocusListener;
import app.callblock.WhitelistSearchClickListener;
import app.callblock.WhitelistTouchListener;
import app.callrecorder.AppExecutors;
import app.logging.Logger;
import app.calllog.BlockListUpdater;

import com.zenrelix.call.blocker.caller.id.callmaster.MainActivity;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.widget.CustomListView;

import androidx.core.view.ViewCompat;

/**
 * Acts as its own loader callback for MatrixCursor results, as the click listener passed to the
 * adapter for row delete buttons, and as the item handler for the add popup menu.
 */
public class WhitelistFragment extends Fragment implements LoaderManager.LoaderCallbacks<MatrixCursor>, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public CustomListView listView;
    public TextView emptyView;
    public ProgressBar progressBar;
    public LinearLayout footerView;
    public LinearLayout sortButton;
    public ImageView sortIcon;
    public LinearLayout whitelistButton;
    public LinearLayout searchButton;
    public View actionButtonsGap1;
    public View actionButtonsGap2;
    public LinearLayout searchLayout;
    public EditText searchEdit;
    /**
     * Trimmed text of the search field, read by onCreateLoader each time the loader is rebuilt;
     * onLoadFinished only re-expands the app bar while it is empty.
     */
    public String searchText = "";
    /**
     * Last query sent to the adapter and loader, so edits that trim to the same text do not
     * reload; typing "12" then a trailing space leaves "12" both times and skips the restart.
     */
    public String previousQuery = "";
    // Contact cursor used to bind to our list view
    public MatrixCursor cursor;
    public ContactSearchAdapter adapter;
    /**
     * Sort order given to the loader; onCreateView replaces the initial true with the stored
     * setting for the current list type.
     */
    public boolean ascending = true;
    /**
     * Set in onCreate before the views exist; it picks the list type, the stored sort setting and
     * the add-button icon and text, and it turns off the footer and all app-bar handling.
     */
    public boolean privateList = false;

    public View.OnClickListener sortClickListener = new BlockListClickListener(this);
    public View.OnClickListener searchClickListener = new WhitelistSearchClickListener(this);
    public View.OnClickListener backClickListener = new WhitelistBackClickListener(this);
    public View.OnClickListener clearClickListener = new WhitelistClearClickListener(this);

    public TextWatcher searchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchText = searchEdit.getText().toString().trim();
            // The adapter check skips reloads before onCreate has built it.
            if (!previousQuery.equals(searchText) && adapter != null) {
                previousQuery = searchText;
                adapter.setQuery(searchText);
                // restartLoader drops the running loader so onCreateLoader builds a new one with
                // the updated searchText.
                getLoaderManager().restartLoader(3, null, WhitelistFragment.this);
            }
        }
    };

    public View.OnFocusChangeListener focusChangeListener = new WhitelistFocusListener(this);

    public View.OnTouchListener touchListener = new WhitelistTouchListener(this);

    @SuppressLint("RestrictedApi")
    public View.OnClickListener addClickListener = new WhitelistAddClickListener(this);

    /**
     * Swaps the action buttons and gaps for the search layout, then focuses the field and asks for
     * the soft keyboard without forcing it.
     */
    public void showSearch(View v) {
        sortButton.setVisibility(View.GONE);
        whitelistButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        actionButtonsGap1.setVisibility(View.GONE);
        actionButtonsGap2.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);

        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

    }

    public void onSearchBackClick(View v) {
        hideSearch();
    }

    public void clearSearchText(View v) {
        searchEdit.setText("");
    }

    /**
     * Collapses the parent app bar as soon as the search field takes focus, so the list has room
     * under the keyboard.
     */
    public void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            setParentVisibility(false);
        }
    }

    /**
     * Returns false so the touch is not consumed and the EditText still handles it normally.
     */
    public boolean onSearchTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            setParentVisibility(false);
        }
        return false;
    }

    /**
     * Wraps the PopupMenu's menu in a MenuPopupHelper only to force item icons to show; the cast
     * relies on PopupMenu's menu being a MenuBuilder.
     */
    public void showAddMenu(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.popup_add_to_list);
        MenuPopupHelper menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) popup.getMenu(), v);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    /**
     * Restarts only while attached to an activity, since the loader manager cannot be used from a
     * detached fragment.
     */
    public void reloadList() {
        if (isAdded() && getActivity() != null) {
            getLoaderManager().restartLoader(3, null, this);
        }
    }

    /**
     * Clearing the text goes through the text watcher, which reloads with an empty query if one
     * was set; the keyboard is hidden before the layouts switch back.
     */
    public final void hideSearch() {
        searchEdit.setText("");
        notifyParentActivity();
        searchLayout.setVisibility(View.GONE);
        sortButton.setVisibility(View.VISIBLE);
        whitelistButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        actionButtonsGap1.setVisibility(View.VISIBLE);
        actionButtonsGap2.setVisibility(View.VISIBLE);
        // restore appbar if empty
        if (!privateList && adapter.getCount() == 0) {
            setParentVisibility(true);
        }
    }

    /**
     * Flips the order, reloads, updates the icon, and stores the order under the key for the
     * current list type so onCreateView restores it next time.
     */
    public void onSortToggle(View view) {
        ascending = !ascending;
        getLoaderManager().restartLoader(3, null, this);
        sortIcon.setImageResource(ascending ? R.drawable.sort_whitelist_asc : R.drawable.sort_whitelist_desc);

        if (privateList) {
            BlockSettings.setPrivateListAscending(getActivity(), ascending);
        } else {
            BlockSettings.setWhitelistAscending(getActivity(), ascending);
        }
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor data) {
        cursor = data;

        // Only loader id 3 is used; other ids are ignored.
        switch (loader.getId()) {
            case 3:
                // swapCursor hands back the cursor it replaced, which is closed here so each
                // reload does not leak the previous one.
                Cursor oldCursor = adapter.swapCursor(cursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                if (listView != null) {
                    // The footer is removed before being re-added so repeated loads keep a single
                    // copy; false makes it unselectable.
                    if (!privateList && footerView != null) {
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(footerView);
                        }
                        listView.addFooterView(footerView, null, false);
                    }

                    // The adapter is attached once, on the first load, after the footer has been
                    // added.
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }

                    // The progress bar is hidden in both branches; a non-empty result scrolls back
                    // to the top.
                    if (adapter.getCount() > 0) {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        listView.setSelection(0);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.GONE);
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!privateList) {
                        // An empty result caused by a search does not expand the app bar; only an
                        // empty list with no query does.
                        if (adapter.getCount() == 0 && searchText.isEmpty()) {
                            setParentVisibility(true);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with id 3 if one is alive, and otherwise creates
        // it; listView is already set by onCreateView at this point.
        getLoaderManager().initLoader(3, null, this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard whenever the list starts to move, by a drag or a fling.
                if (scrollState != SCROLL_STATE_IDLE) {
                    notifyParentActivity();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These request codes match those started in onMenuItemClick; the registries are cleared
        // whatever the resultCode is.
        if (requestCode == 10101) {
            BlockedNumberRegistry.getInstance().getEntries().clear();
        } else if (requestCode == 10102) {
            BlockedContactRegistry.getInstance().getEntries().clear();
        }
    }

    @Override
    public void onClick(View v) {
        // The delete button's tag carries the row holder; getItemAtPosition returns the adapter's
        // cursor at that row, and column 1 is read as the number to remove.
        if (v.getId() == R.id.delete_btn) {
            ContactSearchAdapter.ContactItemHolder h = (ContactSearchAdapter.ContactItemHolder) v.getTag();
            int position = h.position;
            MatrixCursor cursor = (MatrixCursor) listView.getItemAtPosition(position);
            if (cursor != null) {
                String number = cursor.getString(1);

                // The removal runs on AppExecutors off the main thread, with a different
                // BlockListUpdater constructor for each list type.
                if (privateList) {
                    AppExecutors.execute(new BlockListUpdater(getActivity(), false, number));
                } else {
                    AppExecutors.execute(new BlockListUpdater(getActivity(), number, "SettingsWhitelistFragment", false));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read before the adapter is built because the adapter needs the list type;
        // without arguments the whitelist is shown.
        Bundle b = getArguments();
        if (b != null) {
            privateList = b.getBoolean("is_private_list", false);
        }
        adapter = new ContactSearchAdapter(getActivity(), this, privateList ?
                BlockSettings.ListType.PRIVATE : BlockSettings.ListType.WHITELIST);
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
        // The loader snapshots searchText, the list type and ascending at creation, which is why
        // every change to them restarts loader 3.
        switch (id) {
            case 3:
                ContactSettingsLoader l = new ContactSettingsLoader(getActivity(), searchText,
                        privateList ? BlockSettings.ListType.PRIVATE : BlockSettings.ListType.WHITELIST, ascending);
                return l;

            default:
                break;

        }
        // Unknown ids are logged and get a null loader.
        Logger.warn("onCreateLoader - incorrect ID provided (" + id + ")");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.settings_whitelist_fragment, container, false);

        listView = fragment.findViewById(R.id.contact_list);

        emptyView = fragment.findViewById(android.R.id.empty);
        // The empty view stays hidden until a load finishes with no rows.
        emptyView.setVisibility(View.GONE);

        // Nested scrolling and the footer are set up only for the whitelist, whose list scrolls
        // under the parent's app bar.
        if (!privateList) {
            ViewCompat.setNestedScrollingEnabled(listView, true);
            footerView = (LinearLayout) inflater.inflate(R.layout.settings_contact_list_footer_item, null);
        }

        sortButton = fragment.findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(sortClickListener);
        sortIcon = fragment.findViewById(R.id.btn_sort_icon);
        // Restores the stored order before the first load, which onActivityCreated starts.
        ascending = privateList ? BlockSettings.isPrivateListAscending(getActivity()) :
                BlockSettings.isWhitelistAscending(getActivity());
        sortIcon.setImageResource(ascending ? R.drawable.sort_whitelist_asc : R.drawable.sort_whitelist_desc);
        whitelistButton = fragment.findViewById(R.id.btn_to_whitelist);
        whitelistButton.setOnClickListener(addClickListener);
        searchButton = fragment.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(searchClickListener);
        actionButtonsGap1 = fragment.findViewById(R.id.action_buttons_gap1);
        actionButtonsGap2 = fragment.findViewById(R.id.action_buttons_gap2);

        searchLayout = fragment.findViewById(R.id.search_layout);
        FrameLayout searchBack = fragment.findViewById(R.id.search_back);
        searchBack.setOnClickListener(backClickListener);
        searchEdit = fragment.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(searchTextWatcher);

        // Focus and touch listeners, which collapse the app bar, are attached only for the
        // whitelist.
        if (!privateList) {
            searchEdit.setOnFocusChangeListener(focusChangeListener);
            searchEdit.setOnTouchListener(touchListener);
        }

        FrameLayout searchClear = fragment.findViewById(R.id.search_clear);
        searchClear.setOnClickListener(clearClickListener);

        // Shows the icon and label that match the list type on the shared add button.
        ImageView whitelistIcon = fragment.findViewById(R.id.btn_to_whitelist_icon);
        ImageView privateListIcon = fragment.findViewById(R.id.btn_to_private_list_icon);
        if (privateList) {
            whitelistIcon.setVisibility(View.GONE);
            privateListIcon.setVisibility(View.VISIBLE);
        } else {
            privateListIcon.setVisibility(View.GONE);
            whitelistIcon.setVisibility(View.VISIBLE);
        }
        TextView whitelistText = fragment.findViewById(R.id.btn_to_whitelist_text);
        whitelistText.setText(privateList ? R.string.action_to_private_list : R.string.action_to_whitelist);

        progressBar = fragment.findViewById(R.id.progressBar);
        // The progress bar shows until the first onLoadFinished hides it.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last delivered cursor; any exception is printed and swallowed so teardown
        // continues.
        try {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<MatrixCursor> loader) {
        switch (loader.getId()) {
            case 3:
                // Detaches the cursor from the adapter before the loader's data goes away, and
                // closes the returned one.
                Cursor oldCursor = adapter.swapCursor(null);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each item opens a picker activity with the list type under "list_type_key"; the contact
        // and call-log pickers use request codes 10101 and 10102, and manual entry starts without
        // a result.
        switch (item.getItemId()) {
            case R.id.from_contacts:
                Intent intent = new Intent(getActivity(), SettingsContactsSelectActivity.class);
                intent.putExtra("list_type_key", privateList ? BlockSettings.ListType.PRIVATE : BlockSettings.ListType.WHITELIST);
                startActivityForResult(intent, 10101);
                return true;
            case R.id.from_call_log:
                Intent intent2 = new Intent(getActivity(), SettingsCallHistorySelectActivity.class);
                intent2.putExtra("list_type_key", privateList ? BlockSettings.ListType.PRIVATE : BlockSettings.ListType.WHITELIST);
                startActivityForResult(intent2, 10102);
                return true;
            case R.id.enter_number:
                Intent intent3 = new Intent(getActivity(), SettingsEnterNumberActivity.class);
                intent3.putExtra("list_type_key", privateList ? BlockSettings.ListType.PRIVATE : BlockSettings.ListType.WHITELIST);
                startActivity(intent3);
                return true;

            default:
                break;
        }

        return false;
    }

    public final void setParentVisibility(boolean visible) {
        // Does nothing unless the fragment is nested in a BlockSettingsFragment.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof BlockSettingsFragment) {
            ((BlockSettingsFragment) parentFragment).setAppBarExpanded(visible);
        }
    }

    /**
     * Notifies parent activity to hide keyboard
     */
    public final void notifyParentActivity() {
        // Only the two known host activities are told to hide the keyboard; other hosts are left
        // as is.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideKeyboard();
        } else if (activity instanceof SettingsPrivateListActivity) {
            ((SettingsPrivateListActivity) activity).hideKeyboard();
        }
    }

    public boolean handleBackPressed() {
        // Returns true when the back press was used to close an open search, and false so the host
        // handles it otherwise.
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            hideSearch();
            return true;
        }
        return false;
    }
}
