package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callrecorder.ProgressDialogFragment;

import app.dialpad.CallLogCursorLoader;
import dialer.ReloadRunnable;

import app.logging.Logger;

/**
 * Loader callbacks for the call log list. Loader id 0 is the only one handled, and any other id is
 * rejected in onCreateLoader.
 */
public class CallLogLoaderCallbacks implements
        LoaderManager.LoaderCallbacks<MatrixCursor> {

    public final CmDialpadFragment fragment;

    public CallLogLoaderCallbacks(final CmDialpadFragment f) {
        fragment = f;
    }

    public static void reload(CallLogLoaderCallbacks callbacks) {
        callbacks.restartLoad();
    }

    private void restartLoad() {
        CmDialpadFragment.autoPlayRecording(fragment);
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> loader,
                               MatrixCursor data) {
        // The cursor is stored on the fragment before the swap, so the adapter and the fragment
        // refer to the same cursor.
        CmDialpadFragment.setHistoryCursor(fragment, data);
        switch (loader.getId()) {
            case 0:
                // swapCursor hands back the previous cursor without closing it, so it is closed
                // here.
                final Cursor oldCursor = CmDialpadFragment.getHistoryAdapter(fragment).swapCursor(CmDialpadFragment.getHistoryCursor(fragment));
                if (oldCursor != null) {
                    oldCursor.close();
                }

                if (CmDialpadFragment.getCallHistoryList(fragment) != null && CmDialpadFragment.getFooterItem(fragment) != null) {
                    if (CmDialpadFragment.getCallHistoryList(fragment).getFooterViewsCount() > 0) {
                        // Remove the footer first so it is not added twice.
                        CmDialpadFragment.getCallHistoryList(fragment).removeFooterView(
                                CmDialpadFragment.getFooterItem(fragment));
                    }
                    // Added as not selectable, so the footer cannot be clicked like a call row.
                    CmDialpadFragment.getCallHistoryList(fragment).addFooterView(CmDialpadFragment.getFooterItem(fragment),
                            null, false);
                }

                // The adapter is set only once. Later loads just swap its cursor.
                if (CmDialpadFragment.getCallHistoryList(fragment) != null && CmDialpadFragment.getCallHistoryList(fragment).getAdapter() == null) {
                    CmDialpadFragment.getCallHistoryList(fragment).setAdapter(CmDialpadFragment.getHistoryAdapter(fragment));
                }

                if (CmDialpadFragment.getHistoryAdapter(fragment).getCount() > 0) {
                    if (CmDialpadFragment.getCallHistoryEmpty(fragment) != null) {
                        CmDialpadFragment.getCallHistoryEmpty(fragment).setVisibility(View.GONE);
                    }
                    if (CmDialpadFragment.getProgressBar(fragment) != null) {
                        CmDialpadFragment.getProgressBar(fragment).setVisibility(View.GONE);
                    }
                    // The history list and toolbar appear only while the contact search list is
                    // gone, so search results are not covered.
                    if (CmDialpadFragment.getCallHistoryList(fragment) != null && CmDialpadFragment.getContactList(fragment) != null &&
                            CmDialpadFragment.getContactList(fragment).getVisibility() == View.GONE) {
                        CmDialpadFragment.getCallHistoryList(fragment).setVisibility(View.VISIBLE);

                        // Posted so it runs after the list has laid out its new rows.
                        CmDialpadFragment.getCallHistoryList(fragment).post(new ReloadRunnable(CallLogLoaderCallbacks.this));
                        if (CmDialpadFragment.getToolbarHolder(fragment) != null) {
                            CmDialpadFragment.getToolbarHolder(fragment).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Empty result: the list and progress bar are hidden, and the empty view is
                    // shown under the same contact-list-gone rule.
                    if (CmDialpadFragment.getCallHistoryList(fragment) != null) {
                        CmDialpadFragment.getCallHistoryList(fragment).setVisibility(View.GONE);
                    }
                    if (CmDialpadFragment.getProgressBar(fragment) != null) {
                        CmDialpadFragment.getProgressBar(fragment).setVisibility(View.GONE);
                    }
                    if (CmDialpadFragment.getCallHistoryEmpty(fragment) != null && CmDialpadFragment.getContactList(fragment) != null &&
                            CmDialpadFragment.getContactList(fragment).getVisibility() == View.GONE) {
                        CmDialpadFragment.getCallHistoryEmpty(fragment).setVisibility(View.VISIBLE);
                        if (CmDialpadFragment.getToolbarHolder(fragment) != null) {
                            CmDialpadFragment.getToolbarHolder(fragment).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A pending copied text triggers one more reload instead of scrolling to the top.
                // The flag is cleared first so the next load does not loop.
                if (CmDialpadFragment.isTextCopied(fragment)) {
                    CmDialpadFragment.setTextCopied(fragment, false);
                    fragment.reloadCallHistory(true);
                } else if (CmDialpadFragment.getCallHistoryList(fragment) != null) {
                    CmDialpadFragment.getCallHistoryList(fragment).setSelection(0);
                }
                break;
        }

        // Outside multi-select mode, a finished load closes the dialpad state, hides the delete
        // layout and clears any selection.
        if (!CmDialpadFragment.multiSelectMode) {
            if (CmDialpadFragment.isDialpadShown(fragment)) {
                CmDialpadFragment.setDialpadShown(fragment, false);
                CmDialpadFragment.hideDeleteLayout(fragment);
                // The show-dialpad button appears only when the dialpad container is actually
                // gone.
                if (CmDialpadFragment.getDialpadContainer(fragment) != null && CmDialpadFragment.getDialpadContainer(fragment).getVisibility() == View.GONE) {
                    fragment.showShowDialpadButton(true);
                }
                if (CmDialpadFragment.getHistoryAdapter(fragment) != null) {
                    CmDialpadFragment.getHistoryAdapter(fragment).clearSelection();
                }
            }
        }


        // getFragmentManager can be null once the fragment is detached.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            Fragment progresDialog = fragmentManager
                    .findFragmentByTag("delete_progress_dialog");
            // dismissAllowingStateLoss is used because the load can finish after the fragment's
            // state has been saved.
            if (progresDialog instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) progresDialog).dismissAllowingStateLoss();
            }
        }
        // In multi-select mode a dialpad refresh is scheduled after every load.
        if (CmDialpadFragment.multiSelectMode) {
            fragment.scheduleDialpadRefresh(false);
        }
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id,
                                               Bundle args) {
        if (id == 0) {
            // The search query and call type are read when the loader is created, so a changed
            // filter needs a loader restart.
            return new CallLogCursorLoader(fragment.getActivity(), null,
                    CmDialpadFragment.getSearchQuery(fragment), CmDialpadFragment.getCallLogType(fragment));
        } else {
            Logger.error(
                    "onCreateLoader - incorrect ID provided (" + id + ")");
            return null;
        }
    }

    @Override
    public void onLoaderReset(
            Loader<MatrixCursor> loader) {
        if (loader.getId() == 0) {
            // On reset the adapter is swapped to null so it stops using the loader's cursor, and
            // the previous cursor is closed here.
            final Cursor oldCursor = CmDialpadFragment.getHistoryAdapter(fragment).swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
