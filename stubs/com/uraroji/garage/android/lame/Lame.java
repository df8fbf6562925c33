// Stand-in for the LAME JNI wrapper's loader (not served): the encoder is the pure-Java jump3r,
// so "loading" checks that jump3r and the javax.sound classes it needs are there.
package com.uraroji.garage.android.lame;

public final class Lame {

    private Lame() {
    }

    /** Throws UnsatisfiedLinkError when the encoder cannot run here (as a missing native library would). */
    public static void loadLibrary() {
        try {
            Class.forName("javax.sound.sampled.AudioFormat");
            Class.forName("de.sciss.jump3r.lowlevel.LameEncoder");
        } catch (ClassNotFoundException | LinkageError e) {
            UnsatisfiedLinkError error = new UnsatisfiedLinkError("MP3 encoder unavailable: " + e);
            error.initCause(e);
            throw error;
        }
    }
}
