/*
 * Plain holder for one call's data, read and written directly through public fields; only number
 * and display name have accessors.
 */
package app.calllog;

public class CallInfo {

    public long timestamp;
    public String number;
    public String displayName;
    public boolean recordingEnabled;
    public boolean spamFlag;
    public boolean recordedFlag;
    public boolean voicemailFlag;
    public boolean unknownFlag;

    /**
     * Number and display name stay null until set.
     */
    public CallInfo() {
        timestamp = 0;
        recordingEnabled = false;
        spamFlag = false;
        recordedFlag = false;
        voicemailFlag = false;
        unknownFlag = false;
    }

    public String getNumber() {
        return number;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
