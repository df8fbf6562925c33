/*
 * Contract for a file-backed cache keyed by string: get looks up the stored file, and the put
 * methods store a stream, reporting progress, or a bitmap.
 */
package app.diskcache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.imaging.StreamUtils;

public interface DiskCache {

    File get(String key);

    boolean putStream(String key, InputStream data,
            StreamUtils.StreamProgressListener listener) throws IOException;

    boolean putBitmap(String key, Bitmap bitmap) throws IOException;
}
