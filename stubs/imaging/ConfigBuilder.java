package imaging;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

/**
 * Stands for the shrunk build's ImageLoaderConfiguration.Builder of Universal Image Loader: filled
 * field by field; ImageLoaderConfig turns it into the real ImageLoaderConfiguration.
 */
public final class ConfigBuilder {
    public Context context;
    public Executor taskExecutor;
    public Executor taskExecutorForCachedImages;
    // The real builder works these two out itself from whether executors were given.
    public boolean customExecutor;
    public boolean customExecutorForCached;
    public MemoryCache memoryCache;
    public DiskCache diskCache;
    public FileNameGenerator diskCacheFileNameGenerator;
    public ImageDownloader imageDownloader;
    public ImageDecoder imageDecoder;
    public DisplayOptions displayImageOptions;
}
