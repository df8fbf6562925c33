/*
 * Loads the callmaster library when the class is first used, and a load failure is only logged.
 * initCapture and startCapture call one native method, differing only in the last argument, 0
 * versus 1000. Only release catches UnsatisfiedLinkError.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.content.Context;
import android.media.AudioRecord;

import app.logging.Logger;

public class Native {
	static {
		try {
			System.loadLibrary("callmaster");
		} catch (UnsatisfiedLinkError e) {
			Logger.logException(e);
	    }
	}

	private static native int a(Context context, AudioRecord record, int fillBuffer);
	private static native void b();
	public static native Object d(Context context, int channelBits, int sampleRate, int audioFormat, int audioSource, int calldoradoPlus, int blockingService);

	public static int initCapture(Context context, AudioRecord record) {
		return a(context, record, 0);
	}

	public static int startCapture(Context context, AudioRecord record) {
		return a(context, record, 1000);
	}

	public static void release() {
		try {
			b();
		} catch (UnsatisfiedLinkError e) {
			Logger.logException(e);
	    }
	}
}
