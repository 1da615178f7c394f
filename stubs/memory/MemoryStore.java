package memory;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * Stands for two Universal Image Loader classes the shrunk build merged under one name: made with
 * a size in bytes it is the real LruMemoryCache, made with a context the real BaseImageDownloader.
 * Each hands on to the real one it wraps.
 */
public final class MemoryStore implements MemoryCache, ImageDownloader {
    private final MemoryCache cache;
    private final ImageDownloader downloader;

    /** The memory cache, holding at most maxSize bytes of bitmaps. */
    public MemoryStore(int maxSize) {
        cache = new LruMemoryCache(maxSize);
        downloader = null;
    }

    /** The downloader (http, https, file, content, assets and drawable URIs). */
    public MemoryStore(Context context) {
        cache = null;
        downloader = new BaseImageDownloader(context);
    }

    @Override
    public boolean put(String key, Bitmap value) {
        return cache.put(key, value);
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public Bitmap remove(String key) {
        return cache.remove(key);
    }

    @Override
    public Collection<String> keys() {
        return cache.keys();
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public InputStream getStream(String imageUri, Object extra) throws IOException {
        return downloader.getStream(imageUri, extra);
    }
}
