/*
 * A plain mutable holder for a name and a number; both start null, and the setters accept any
 * value, null included.
 */
package app.callblock;

public class BlockedEntry {
    public String number;
    public String name;

    public BlockedEntry() {
    }

    public String getName() {
        return this.name;
    }

    public String getNumber() {
        return this.number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
