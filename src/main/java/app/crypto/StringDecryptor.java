package app.crypto;

/**
 * Stand-in for the missing runtime of the code's string hiding. It decodes nothing: each id gives
 * an opaque token made from the id's digits, the same on every call, so a store or key name built
 * from an id stays consistent between writers and readers of that id.
 */
public final class StringDecryptor {

    private StringDecryptor() {
    }

    public static String decodeString(long id) {
        return "k" + Long.toString(id).replace('-', 'n');
    }
}
