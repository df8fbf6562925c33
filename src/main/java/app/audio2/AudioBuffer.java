/*
 * Mutable holder pairing a 16-bit sample array with an int length.
 */
package app.audio2;

public class AudioBuffer {
    public short[] samples;
    public int length;
}
