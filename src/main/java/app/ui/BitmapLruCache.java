/*
 * Gives Volley's ImageLoader an in-memory bitmap cache keyed by URL, evicting least-recently-used
 * bitmaps once their total size passes an eighth of the heap limit.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache implements ImageLoader.ImageCache{

    private LruCache<String, Bitmap> cache;

    public BitmapLruCache(){
        int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        // Both the limit and sizeOf are in kilobytes. For example, a 262144 KB heap limit gives a
        // 32768 KB budget.
        int cacheSize = maxMemory/8;
        cache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap){
                return bitmap.getByteCount()/1024;
            }
        };
    }


    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
