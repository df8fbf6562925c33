/*
 * Bridges Calldorado's search result callback to CalldoradoSearchTask by handing the number, raw
 * result and spam flag to forwardSearchResult for the task it was built with.
 */
package app.callblock;

import com.calldorado.Calldorado;

public final class SearchResultCallbackAdapter implements Calldorado.CalldoradoSearchResultCallback {
    public final CalldoradoSearchTask task;

    public SearchResultCallbackAdapter(CalldoradoSearchTask task) {
        this.task = task;
    }

    @Override
    public final void onSearchResult(String number, String rawResult, boolean isSpam) {
        CalldoradoSearchTask.forwardSearchResult(task, number, rawResult, isSpam);
    }
}
