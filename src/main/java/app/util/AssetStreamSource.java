/*
 * Opens files from the app's assets, returning null when an asset cannot be opened.
 */
package app.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetStreamSource implements InputStreamSource {

    public final AssetManager assets;

    public AssetStreamSource(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    public InputStream openStream(String filePath) {
        InputStream stream;
        try {
            // Drops the first character, so "/fonts/a.ttf" opens "fonts/a.ttf". An empty path
            // throws, since only IOException is caught.
            String relativePath = filePath.substring(1);
            stream = assets.open(relativePath);
            return stream;
        } catch (IOException e) {
            return null;
        }
    }
}
