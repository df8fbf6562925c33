/*
 * Pair of string conversions. IDENTITY returns its argument unchanged from both encode and decode.
 */
package transform;

public interface StringTransformer {
    StringTransformer IDENTITY = new StringTransformer() {
        @Override
        public String encode(String s) {
            return s;
        }

        @Override
        public String decode(String s) {
            return s;
        }
    };


    String encode(String s);


    String decode(String s);

}
