/*
 * Keeps bitmaps by string id behind soft references, so the garbage collector may reclaim them
 * under memory pressure, after which get returns null just as for an unknown id.
 */
package altetix.guerzoni;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MemoryCache {
    private HashMap<String, SoftReference<Bitmap>> cache=new HashMap<String, SoftReference<Bitmap>>();
    
    public Bitmap get(String id){
        if(!cache.containsKey(id))
            return null;
        SoftReference<Bitmap> ref=cache.get(id);
        return ref.get();
    }
    
    public void put(String id, Bitmap bmp){
        cache.put(id, new SoftReference<Bitmap>(bmp));
    }

    public void clear() {
        cache.clear();
    }
}
