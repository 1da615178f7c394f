package storage;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Stands for the shrunk build's Universal Image Loader StorageUtils: the app's cache directory,
 * on external storage when preferExternal and it can be written.
 */
public final class StoragePaths {
    private StoragePaths() {
    }

    public static File getCacheDirectory(Context context, boolean preferExternal) {
        return StorageUtils.getCacheDirectory(context, preferExternal);
    }
}
