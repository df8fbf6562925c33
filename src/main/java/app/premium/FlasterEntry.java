/*
 * Data holder for one flaster entry: a day counted from the premium reset time, its text value,
 * and whether it was shown. Gson stores and reads it by these field names.
 */
package app.premium;

public class FlasterEntry {

    public int day;

    public String value;

    public boolean shown = false;

    public FlasterEntry() {
    }

    public int getDay() {
        return day;
    }

    public String getValue() {
        return value;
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

    public void setValue(String value) {
        this.value = value;
    }
}
