/*
 * Pair of byte array conversions. IDENTITY returns the very array it is given from both encode and
 * decode.
 */
package transform;

public interface ByteTransformer {
    ByteTransformer IDENTITY = new ByteTransformer() {
        @Override
        public byte[] encode(byte[] data) {
            return data;
        }

        @Override
        public byte[] decode(byte[] data) {
            return data;
        }
    };


    byte[] encode(byte[] data);


    byte[] decode(byte[] data);
}
