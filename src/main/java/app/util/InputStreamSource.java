/*
 * Abstraction over opening a stream by path; the AssetStreamSource implementation returns null on
 * failure.
 */
package app.util;

import java.io.InputStream;

public interface InputStreamSource {
    InputStream openStream(String filePath);
}
