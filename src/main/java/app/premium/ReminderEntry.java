/*
 * Data holder for one reminder day and its shown flag. Gson stores it by these field names.
 */
package app.premium;

public class ReminderEntry {

    public int day;

    public boolean shown = false;

    public ReminderEntry() {

    }

    public int getDay() {
        return day;
    }

    public boolean isShown() {
        return shown;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
