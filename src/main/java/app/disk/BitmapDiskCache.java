/*
 * Base for a disk cache that stores streams and bitmaps as files named by a FileNameGenerator.
 * Each write goes to a ".tmp" file beside the target and is renamed into place only after a
 * successful copy or compress, so a failed write leaves no partial file under the key's name.
 * getFile picks the directory, falling back to reserveCacheDir when cacheDir cannot be created.
 */
package app.disk;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import app.diskcache.DiskCache;
import app.imaging.StreamUtils;
import app.imaging.StreamUtils.StreamProgressListener;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapDiskCache implements DiskCache {

	public static final CompressFormat DEFAULT_FORMAT = CompressFormat.PNG;

	public final File cacheDir;
	public final File reserveCacheDir;
	public final FileNameGenerator fileNameGenerator;

	public int bufferSize = 32 * 1024; // 32 Kb
	public CompressFormat compressFormat = DEFAULT_FORMAT;
	public int quality = 100;

	/**
	 * cacheDir and fileNameGenerator are required; reserveCacheDir may be null, in which case
	 * there is no fallback directory.
	 */
	public BitmapDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
		if (cacheDir == null) {
			throw new IllegalArgumentException("cacheDir argument must be not null");
		}
		if (fileNameGenerator == null) {
			throw new IllegalArgumentException("fileNameGenerator argument must be not null");
		}
		this.cacheDir = cacheDir;
		this.reserveCacheDir = reserveCacheDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	@Override
	public boolean putStream(final String key, final InputStream is, final StreamProgressListener listener) throws IOException {
		final File file = getFile(key);
		File tmpFile = new File(file.getAbsolutePath() + ".tmp");
		boolean loaded = false;
		try
		{
			OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
			try {
				loaded = StreamUtils.copyStream(is, os, listener, bufferSize);
			} finally {
				StreamUtils.closeQuietly(os);
			}
		} finally {
			// A failed rename counts as a failed load, and any failed load removes the temp file;
			// an exception from the copy still passes through this cleanup.
			if (loaded && !tmpFile.renameTo(file)) {
				loaded = false;
			}
			if (!loaded) {
				tmpFile.delete();
			}
		}
		return loaded;
	}

	@Override
	public boolean putBitmap(String key, Bitmap bitmap) throws IOException {
		File file = getFile(key);
		File tmpFile = new File(file.getAbsolutePath() + ".tmp");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);

		boolean loaded = false;
		try {
			loaded = bitmap.compress(compressFormat, quality, os);
		} finally {
			StreamUtils.closeQuietly(os);
			if (loaded && !tmpFile.renameTo(file)) {
				loaded = false;
			}
			if (!loaded) {
				tmpFile.delete();
			}
		}

		// The bitmap is recycled whether or not compression succeeded, so callers must not use it
		// afterwards; only an exception thrown out of the write skips this.
		bitmap.recycle();
		return loaded;
	}

	public File getFile(final String key) {
		String cacheUrl = fileNameGenerator.generate(key);
		File dir = cacheDir;
		// If cacheDir neither exists nor can be made and the reserve is also unusable, a path in
		// cacheDir is still returned.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
				dir = reserveCacheDir;
			}
		}
		return new File(dir, cacheUrl);
	}

	@Override
	public File get(final String key) {
		return getFile(key);
	}
}
