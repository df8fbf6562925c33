/*
 * Mutable holder for one list row: its layout view, label, position and three independent flags.
 * The fields are public and also reachable through getters and setters, so both routes change the
 * same state.
 */
package app.calllog;

import android.widget.LinearLayout;

public class RowState {

    public LinearLayout layout;

    public String label;

    public int position;

    /**
     * All three flags start false, and nothing here ties them together; each can be set without
     * the others.
     */
    public boolean checked;

    public boolean selected;

    public boolean expanded;

    public LinearLayout getLayout() {
        return layout;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setLayout(LinearLayout layout) {
        this.layout = layout;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
