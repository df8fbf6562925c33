/*
 * Lazily created single instance holding the ContactItem most recently loaded by SettingsLoadTask,
 * so other code can read it back.
 */
package app.contactlist;

public class SharedItemHolder {

    public static SharedItemHolder instance;

    public ContactItem item;

    public static SharedItemHolder getInstance() {
        if (instance == null) {
            instance = new SharedItemHolder();
        }

        return instance;
    }

    public ContactItem getItem() {
        return item;
    }

    public void setItem(ContactItem item) {
        this.item = item;
    }
}
