/*
 * Holds a shared character grid, its size and a key array, and offers two decoders that rebuild
 * strings from encoded input. The static initializer first resets those fields through
 * initialize(), then runs each decoder many times, with shifts and lengths computed from Android
 * framework calls, and interns every result. decodeBlocks runs a 16-round Feistel network over
 * packed int pairs with a cloned key array and FeistelState's static fields. decodePairs maps char
 * pairs through the grid using PlayfairState's static fields, then XORs every char with a mask.
 * Each decoder holds its state class's lock for the whole call, because those working values are
 * static and shared by all callers.
 */
package com.calldorado.util.crypt;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import cipher.FeistelState;
import cipher.PlayfairState;

public class EncryptionConstants {
    /**
     * Grid read row by row by decodePairs at cell row * gridSize + col.
     */
    public static char[] alphabet;
    /**
     * Row and column count of the grid and the divisor for every char code, so it must be nonzero.
     * With 8, 'A' (65) falls in row 8, column 1.
     */
    public static char gridSize;
    /**
     * Template key copied per decodeBlocks call. Rounds read entries 0 to 15 and the output step
     * reads 16 and 17, so it needs at least 18 entries whenever blocks is non-empty.
     */
    public static int[] keySchedule;
    /**
     * Starts at 1, so the initializer computes 38, which is even, and the branch below is skipped.
     */
    public static int counter = 1;

    static {
        // Must run first, since both decoders read alphabet, gridSize and keySchedule.
        initialize();
        // Each result is interned into the JVM string pool and the returned reference is dropped.
        decodePairs("", (byte) (61 - Color.blue(0)), 62 - AndroidCharacter.getMirror('0')).intern();
        decodeBlocks(new int[]{}, 20 - ExpandableListView.getPackedPositionType(0L)).intern();
        // Key codes stay below 65536, so the shift by 16 yields 0 and the shift byte is 67.
        byte keyCodeShift = (byte) (67 - (KeyEvent.getMaxKeyCode() >> 16));
        float maxVolume = AudioTrack.getMaxVolume();
        // The nested ternary takes the sign of maxVolume (1, 0 or -1), giving length 22, 23 or 24.
        decodePairs("", keyCodeShift, 23 - (maxVolume > 0.0F ? 1 : (maxVolume == 0.0F ? 0 : -1))).intern();
        decodePairs("", (byte) (47 - (ViewConfiguration.getTouchSlop() >> 8)), 48 - View.MeasureSpec.getMode(0)).intern();
        decodeBlocks(new int[]{}, 10 - TextUtils.getCapsMode("", 0, 0)).intern();
        decodeBlocks(new int[]{}, View.resolveSize(0, 0) + 21).intern();
        decodeBlocks(new int[]{}, (ViewConfiguration.getScrollBarSize() >> 8) + 43).intern();
        // Addition binds tighter than >>, and priorities of -20 to 19 give a sum of 0 to 39, which
        // shifts to 0, so the length is 37.
        decodeBlocks(new int[]{}, (android.os.Process.getThreadPriority(0) + 20 >> 6) + 37).intern();
        decodePairs("", (byte) (88 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), 38 - KeyEvent.getDeadChar(0, 0)).intern();
        decodeBlocks(new int[]{}, 30 - TextUtils.indexOf("", "", 0, 0)).intern();
        decodeBlocks(new int[]{}, 52 - ExpandableListView.getPackedPositionType(0L)).intern();
        decodePairs("", (byte) (TextUtils.indexOf("", '0', 0) + 57), 42 - (ViewConfiguration.getScrollBarSize() >> 8)).intern();
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        // A zero complex value gives a fraction of 0.0, so its sign is 0 and the shift is 19.
        decodePairs("", (byte) ((complexToFraction > 0.0F ? 1 : (complexToFraction == 0.0F ? 0 : -1)) + 19), ImageFormat.getBitsPerPixel(0) + 14).intern();
        decodeBlocks(new int[]{}, TextUtils.lastIndexOf("", '0', 0) + 15).intern();
        byte groupShift = (byte) (72 - ExpandableListView.getPackedPositionGroup(0L));
        long uptimeMillis = SystemClock.uptimeMillis();
        // Uptime is positive, so its sign adds 1 and the length is 16.
        decodePairs("", groupShift, (uptimeMillis < 0L ? -1 : (uptimeMillis == 0L ? 0 : 1)) + 15).intern();
        decodePairs("", (byte) (ExpandableListView.getPackedPositionGroup(0L) + 7), 16 - Color.blue(0)).intern();
        decodeBlocks(new int[]{}, 21 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern();
        decodePairs("", (byte) (TextUtils.getTrimmedLength("") + 21), 25 - KeyEvent.normalizeMetaState(0)).intern();
        byte indexShift = (byte) (TextUtils.indexOf("", "", 0, 0) + 119);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        decodePairs("", indexShift, 26 - (globalActionKeyTimeout < 0L ? -1 : (globalActionKeyTimeout == 0L ? 0 : 1))).intern();
        int[] emptyBlocks = {};
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        decodeBlocks(emptyBlocks, 25 - (zoomControlsTimeout < 0L ? -1 : (zoomControlsTimeout == 0L ? 0 : 1))).intern();
        decodeBlocks(new int[]{}, 24 - Color.alpha(0)).intern();
        decodePairs("", (byte) (Gravity.getAbsoluteGravity(0, 0) + 54), TextUtils.lastIndexOf("", '0', 0) + 21).intern();
        // Color.red(0) is 0, so the shift is 4.
        decodePairs("", (byte) (Color.red(0) + 4), (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 20).intern();
        int next = counter + 37;
        int wrapped = next % 128;
        // Only taken for an odd sum; then it calls a method on a null reference.
        if ((next % 2 != 0 ? 72 : 14) != 14) {
            try {
                ((EncryptionConstants) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public static void initialize() {
        // Replaces the arrays instead of clearing them, so arrays obtained earlier keep their
        // contents.
        alphabet = new char[]{};
        gridSize = 8;
        keySchedule = new int[]{};
    }

    /**
     * Decodes pairs of ints with a 16-round Feistel network and returns the first {@code length} chars.
     */
    public static String decodeBlocks(int[] blocks, int length) {
        // The whole body holds the lock because blockIndex, left and right live in static fields.
        synchronized (FeistelState.lock) {
            char[] block = new char[4];
            // Each int gives two chars. length must not exceed blocks.length * 2, and chars past
            // length are dropped.
            char[] output = new char[blocks.length << 1];
            // Cloning keeps keySchedule unchanged by whatever happens to key during the call.
            int[] key = (int[]) keySchedule.clone();
            FeistelState.blockIndex = 0;
            while (true) {
                // Ints are read in pairs and blockIndex steps by 2, so blocks needs an even
                // length.
                int index = FeistelState.blockIndex;
                if (index >= blocks.length) {
                    return new String(output, 0, length);
                }
                // Each int splits into high and low 16-bit chars. For 0x00410042 these are 0x0041
                // and 0x0042, and left becomes 0x00410042 again because char is unsigned.
                block[0] = (char) (blocks[index] >> 16);
                block[1] = (char) blocks[index];
                block[2] = (char) (blocks[index + 1] >> 16);
                index++;
                block[3] = (char) blocks[index];
                FeistelState.left = (block[0] << 16) + block[1];
                FeistelState.right = (block[2] << 16) + block[3];
                FeistelState.expandKey(key);
                for (int round = 0; round < 16; round++) {
                    // Each round XORs the round key into left, feeds it through the round function
                    // into right, then swaps the halves.
                    FeistelState.right = FeistelState.roundFunction(FeistelState.left ^= key[round]) ^ FeistelState.right;
                    int previousLeft = FeistelState.left;
                    FeistelState.left = FeistelState.right;
                    FeistelState.right = previousLeft;
                }
                // Undo the last swap and apply the output whitening keys.
                int previousLeft = FeistelState.left;
                FeistelState.left = FeistelState.right;
                FeistelState.right = previousLeft;
                FeistelState.right = previousLeft ^ key[16];
                FeistelState.left ^= key[17];
                int left = FeistelState.left;
                // The unsigned shift and char casts split each half back into two 16-bit chars.
                block[0] = (char) (left >>> 16);
                block[1] = (char) left;
                int right = FeistelState.right;
                block[2] = (char) (right >>> 16);
                block[3] = (char) right;
                FeistelState.expandKey(key);
                int outIndex = FeistelState.blockIndex;
                // Block index i writes chars 2i to 2i + 3. Index 2 fills positions 4 to 7.
                output[outIndex << 1] = block[0];
                output[(outIndex << 1) + 1] = block[1];
                output[(outIndex << 1) + 2] = block[2];
                output[(outIndex << 1) + 3] = block[3];
                FeistelState.blockIndex = outIndex + 2;
            }
        }
    }

    /**
     * Decodes character pairs through a Playfair-style grid, then XORs every char with a fixed mask.
     */
    public static String decodePairs(String text, byte shift, int length) {
        // A null text leaves chars null.
        char[] chars = text != null ? text.toCharArray() : null;
        String result;
        synchronized (PlayfairState.lock) {
            char[] grid = EncryptionConstants.alphabet;
            char size = EncryptionConstants.gridSize;
            // Output is sized by length, not by text, so chars needs at least length entries.
            char[] output = new char[length];
            int pairedLength;
            // An odd length decodes its last char alone by subtracting shift. Length 5 gives
            // pairedLength 4, and output[4] is chars[4] - shift.
            if (length % 2 != 0) {
                pairedLength = length - 1;
                output[pairedLength] = (char) (chars[pairedLength] - shift);
            } else {
                pairedLength = length;
            }
            int position = 0;
            // The grid is only used when at least one full pair exists.
            if (pairedLength > 1) {
                PlayfairState.index = 0;
                while (true) {
                    int index = PlayfairState.index;
                    if (index >= pairedLength) {
                        break;
                    }
                    PlayfairState.first = chars[index];
                    PlayfairState.second = chars[PlayfairState.index + 1];
                    // Identical chars skip the grid. With shift 4, "hh" becomes "dd" before the
                    // mask.
                    if (PlayfairState.first == PlayfairState.second) {
                        output[PlayfairState.index] = (char) (PlayfairState.first - shift);
                        output[PlayfairState.index + 1] = (char) (PlayfairState.second - shift);
                    } else {
                        // Position comes from the char code: row is code / size and column is code
                        // % size.
                        PlayfairState.row1 = PlayfairState.first / size;
                        PlayfairState.col1 = PlayfairState.first % size;
                        PlayfairState.row2 = PlayfairState.second / size;
                        PlayfairState.col2 = PlayfairState.second % size;
                        if (PlayfairState.col1 == PlayfairState.col2) {
                            // Same column: step both rows back.
                            PlayfairState.row1 = (PlayfairState.row1 + size - 1) % size;
                            PlayfairState.row2 = (PlayfairState.row2 + size - 1) % size;
                            int firstCell = PlayfairState.row1 * size + PlayfairState.col1;
                            int secondCell = PlayfairState.row2 * size + PlayfairState.col2;
                            int target = PlayfairState.index;
                            output[target] = grid[firstCell];
                            output[target + 1] = grid[secondCell];
                        } else if (PlayfairState.row1 == PlayfairState.row2) {
                            // Same row: step both columns back.
                            PlayfairState.col1 = (PlayfairState.col1 + size - 1) % size;
                            PlayfairState.col2 = (PlayfairState.col2 + size - 1) % size;
                            int firstCell = PlayfairState.row1 * size + PlayfairState.col1;
                            int secondCell = PlayfairState.row2 * size + PlayfairState.col2;
                            int target = PlayfairState.index;
                            output[target] = grid[firstCell];
                            output[target + 1] = grid[secondCell];
                        } else {
                            // Rectangle: swap the columns.
                            int firstCell = PlayfairState.row1 * size + PlayfairState.col2;
                            int secondCell = PlayfairState.row2 * size + PlayfairState.col1;
                            int target = PlayfairState.index;
                            output[target] = grid[firstCell];
                            output[target + 1] = grid[secondCell];
                        }
                    }
                    PlayfairState.index += 2;
                }
            }
            // The mask applies to every output char, including the odd trailing one and identical
            // pairs.
            for (; position < length; position++) {
                output[position] ^= 13722;
            }
            // The string is built while the lock is held and returned after release.
            result = new String(output);
        }
        return result;
    }

    private int superHashCode() {
        // Returns Object's hash code, reached from the initializer's branch.
        return super.hashCode();
    }
}
