package com.belmebex.christuniversity;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Stands for the shrunk build's copy of Universal Image Loader StorageUtils.getCacheDirectory(
 * context, false), which the shrunk build placed in the app's package: the internal cache
 * directory, used for the reserve disk cache.
 */
public final class StorageUtilsFallback {
    private StorageUtilsFallback() {
    }

    public static File cacheDir(Context context) {
        return StorageUtils.getCacheDirectory(context, false);
    }
}
