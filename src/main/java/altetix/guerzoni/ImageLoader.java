package altetix.guerzoni;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads the list thumbnails off the main thread: from memory, else from the file cache, else from
 * the network, and sets each one on the UI thread.
 */
public class ImageLoader {

	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	/**
	 * The url each view waits for. A recycled row may have asked for another url since its load
	 * started, and then the older bitmap is dropped.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap cached = memoryCache.get(url);
		imageView.setImageBitmap(cached);
		if (cached != null)
			return;

		new Thread() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null)
					return;
				memoryCache.put(url, bitmap);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		try {
			if (!f.exists()) {
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(f);
				try {
					Utils.CopyStream(is, os);
				} finally {
					os.close();
					is.close();
				}
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			// A partial download must not be taken for a cached image next time.
			f.delete();
			return null;
		}
	}
}
