/*
 * Holds one wizard page's outcome: an accepted flag and an integer code.
 */
package app.wizard;

public class PageResult {
    public boolean accepted;
    public int code;

    public PageResult(boolean accepted, int code) {
        this.accepted = accepted;
        this.code = code;
    }
}
