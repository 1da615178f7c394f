package imaging;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stands for the shrunk build's Universal Image Loader DisplayImageOptions and its Builder: one made
 * with new DisplayOptions() is filled field by field like the Builder, and new
 * DisplayOptions(builder) is the built, real DisplayImageOptions. A placeholder of 0 means none.
 */
public class DisplayOptions {
    public int imageResOnLoading;
    public int imageResForEmptyUri;
    public int imageResOnFail;
    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public boolean considerExifParams;
    public boolean resetViewBeforeLoading;
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private final DisplayImageOptions built;

    /** An empty builder. */
    public DisplayOptions() {
        built = null;
    }

    /** The options built from builder's fields. */
    public DisplayOptions(DisplayOptions builder) {
        built = builder.build();
    }

    public void setBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    /** The real options: the built ones, or those this builder's fields describe. */
    public DisplayImageOptions build() {
        if (built != null) {
            return built;
        }
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(imageResOnLoading)
                .showImageForEmptyUri(imageResForEmptyUri)
                .showImageOnFail(imageResOnFail)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExifParams)
                .resetViewBeforeLoading(resetViewBeforeLoading)
                .bitmapConfig(bitmapConfig)
                .build();
    }
}
