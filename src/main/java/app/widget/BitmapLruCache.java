package app.widget;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/** LRU cache مخصوص ویجت برای جلوگیری از render تکراری متن. */
public final class BitmapLruCache extends LinkedHashMap<String, Bitmap> {
    /**
     * Drops the eldest entry once a put exceeds 96; this is least recently used when accessOrder
     * is true.
     */
    @Override public boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) { return size() > 96; }

    public BitmapLruCache(int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
    }
}
