/*
 * Lazily created process-wide singleton that keeps one DialpadViewState for other code to share
 * through getInstance; the state stays null until setDialpad is called.
 */
package app.dialpad;

import com.zenrelix.call.blocker.caller.id.callmaster.dialpad.DialpadViewState;

public class DialpadHolder {

    public static DialpadHolder instance;

    public static DialpadHolder getInstance() {
        if (instance == null) {
            instance = new DialpadHolder();
        }

        return instance;
    }

    public DialpadViewState dialpad;

    public DialpadViewState getDialpad() {
        return dialpad;
    }

    public void setDialpad(DialpadViewState dialpad) {
        this.dialpad = dialpad;
    }
}
