/*
 * Wraps one string and reports whether it contains given text; a null wrapped value always gives
 * false.
 */
package ads;

public class StringMatcher {

    private String value = "";

    public StringMatcher(String value) {
        setValue(value);
    }

    private String getValue() {
        return value;
    }

    public boolean containsText(String text) {
        if (getValue() == null) {
            return false;
        }
        return getValue().contains(text);
    }

    private void setValue(String value) {
        this.value = value;
    }
}
