/*
 * Single-method callback that receives one string value.
 */
package ads;

public interface StringCallback {
    void accept(String s);
}
