package altetix.guerzoni;

import android.content.Context;

import java.io.File;

/**
 * One file per url in the app's cache folder.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
