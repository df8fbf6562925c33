/*
 * Content observer that only records that some change arrived, so a caller can poll isChanged
 * after registering it.
 */
package app.calllog;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.logging.Logger;

public class ContentChangeObserver extends ContentObserver {

    public boolean changed;

    public ContentChangeObserver(Handler handler) {
        super(handler);
        changed = false;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The one- and two-argument variants pass down to the three-argument one, which alone sets
        // the flag, so its log line prints before theirs.
        onChange(selfChange,  null);
        Logger.debug("onChange first method - selfChange: %s", selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        onChange(selfChange, uri, 0);
        Logger.debug("onChange second method - selfChange: %s, uri: %s", selfChange, uri);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri, int flags) {
        Logger.debug("onChange third method - selfChange: %s, uri: %s, flags: %d", selfChange, uri, flags);
        // Nothing in this class clears the flag again.
        changed = true;
    }
}
