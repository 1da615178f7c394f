package disk;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Stands for the shrunk build's Universal Image Loader UnlimitedDiskCache: the real one, keeping
 * files in cacheDir and falling back to reserveCacheDir when cacheDir can't be used.
 */
public final class FileCache extends UnlimitedDiskCache {
    public FileCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
