/*
 * Callback taking a position plus two int values named deselected and selected.
 */
package app.audio2;

public interface SelectionListener {
    void onSelected(int position, int deselected, int selected);
}
