/*
 * Loader callbacks that fill a CmDialpadFragment's call history list from a CallLogCursorLoader.
 * onCreateLoader builds the loader for id 0 from the fragment's search query and call log type,
 * onLoadFinished swaps the new cursor into the adapter and switches between list, empty view and
 * progress bar, and onLoaderReset detaches the cursor. The callbacks write straight into the
 * fragment's fields, so the fragment's adapter must exist before a load finishes.
 */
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
import app.dialpad.ReloadCallLogRunnable;

import app.logging.Logger;

public class CallLogLoaderCallbacks implements
        LoaderManager.LoaderCallbacks<MatrixCursor> {

    /**
     * Fragment whose views, adapter and flags every callback reads and changes.
     */
    public final CmDialpadFragment fragment;

    public CallLogLoaderCallbacks(final CmDialpadFragment f) {
        fragment = f;
    }

    /**
     * Static entry that goes through restartLoad, which asks the fragment to auto-play its first
     * recording.
     */
    public static void reload(CallLogLoaderCallbacks callbacks) {
        callbacks.restartLoad();
    }

    private void restartLoad() {
        fragment.autoPlayFirstRecording();
    }

    @Override
    public void onLoadFinished(Loader<MatrixCursor> loader,
                               MatrixCursor data) {
        // Stored before the switch so the fragment holds the latest cursor for any loader id.
        fragment.historyCursor = data;
        switch (loader.getId()) {
            case 0:
                // swapCursor returns the previous cursor instead of closing it, so it is closed
                // here once the adapter no longer uses it.
                final Cursor oldCursor = fragment.adapter.swapCursor(fragment.historyCursor);
                if (oldCursor != null) {
                    oldCursor.close();
                }

                if (fragment.callHistoryList != null && fragment.footerItem != null) {
                    if (fragment.callHistoryList.getFooterViewsCount() > 0) {
                        // Remove the footer first so it is not added twice.
                        fragment.callHistoryList.removeFooterView(
                                fragment.footerItem);
                    }
                    // Added with no data and as not selectable, so tapping the footer does not act
                    // as a call row.
                    fragment.callHistoryList.addFooterView(fragment.footerItem,
                            null, false);
                }

                // The adapter is attached only once; later loads reuse it after the swap.
                if (fragment.callHistoryList != null && fragment.callHistoryList.getAdapter() == null) {
                    fragment.callHistoryList.setAdapter(fragment.adapter);
                }

                if (fragment.adapter.getCount() > 0) {
                    if (fragment.callHistoryEmpty != null) {
                        fragment.callHistoryEmpty.setVisibility(View.GONE);
                    }
                    if (fragment.progressBar != null) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }
                    // The history list is shown only while the contact list is hidden, so a
                    // contact list already on screen is not covered.
                    if (fragment.callHistoryList != null && fragment.contactList != null &&
                            fragment.contactList.getVisibility() == View.GONE) {
                        fragment.callHistoryList.setVisibility(View.VISIBLE);

                        // Posted to the list's message queue so it runs after this callback
                        // returns rather than in the middle of the swap.
                        fragment.callHistoryList.post(new ReloadCallLogRunnable(CallLogLoaderCallbacks.this));
                        if (fragment.toolbarHolder != null) {
                            fragment.toolbarHolder.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (fragment.callHistoryList != null) {
                        fragment.callHistoryList.setVisibility(View.GONE);
                    }
                    if (fragment.progressBar != null) {
                        fragment.progressBar.setVisibility(View.GONE);
                    }
                    // With no rows, the empty view takes the list's place under the same rule of a
                    // hidden contact list.
                    if (fragment.callHistoryEmpty != null && fragment.contactList != null &&
                            fragment.contactList.getVisibility() == View.GONE) {
                        fragment.callHistoryEmpty.setVisibility(View.VISIBLE);
                        if (fragment.toolbarHolder != null) {
                            fragment.toolbarHolder.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // textCopied is a one-shot flag: it is cleared first and then a reload is
                // requested; otherwise the list scrolls back to the top.
                if (fragment.textCopied) {
                    fragment.textCopied = false;
                    fragment.reloadCallHistory(true);
                } else if (fragment.callHistoryList != null) {
                    fragment.callHistoryList.setSelection(0);
                }
                break;
        }

        // Outside multi-select mode, a load that follows an opened dialpad closes its delete
        // layout, shows the show-dialpad button if the dialpad container is hidden, and drops any
        // selected rows.
        if (!CmDialpadFragment.multiSelectMode) {
            if (fragment.dialpadShown) {
                fragment.dialpadShown = false;
                fragment.hideDeleteLayout();
                if (fragment.dialpadContainer != null && fragment.dialpadContainer.getVisibility() == View.GONE) {
                    fragment.showShowDialpadButton(true);
                }
                if (fragment.adapter != null) {
                    fragment.adapter.clearSelection();
                }
            }
        }


        // A delete progress dialog is closed once the list has reloaded; dismissAllowingStateLoss
        // avoids an exception when the load ends after the fragment state was saved.
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            Fragment progresDialog = fragmentManager
                    .findFragmentByTag("delete_progress_dialog");
            if (progresDialog instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) progresDialog).dismissAllowingStateLoss();
            }
        }
        // In multi-select mode the dialpad is refreshed instead of reset.
        if (CmDialpadFragment.multiSelectMode) {
            fragment.scheduleDialpadRefresh(false);
        }
    }

    @Override
    public Loader<MatrixCursor> onCreateLoader(int id,
                                               Bundle args) {
        // Only id 0 is known; any other id is logged and null is returned, so no loader is built
        // for it.
        if (id == 0) {
            return new CallLogCursorLoader(fragment.getActivity(), null,
                    fragment.searchQuery, fragment.callLogType);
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
            // Swapping in null first means the adapter never keeps a reference to the cursor that
            // is closed next.
            final Cursor oldCursor = fragment.adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

}
