package imaging;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stands for the shrunk build's Universal Image Loader DisplayImageOptions and its Builder: one made
 * with new DisplayOptions() is filled field by field like the Builder, and new
 * DisplayOptions(builder) is the built, real DisplayImageOptions. The callers name the same
 * Builder settings differently (as the real Builder has showStubImage and showImageOnLoading), so
 * each placeholder has three names; a placeholder of 0 means none.
 */
public class DisplayOptions {
    // showImageOnLoading
    public int imageResForLoading;
    public int stubImageRes;
    public int stubImage;
    // showImageForEmptyUri
    public int imageResForEmptyUrl;
    public int emptyUriRes;
    public int imageForEmptyUri;
    // showImageOnFail
    public int imageResOnFail;
    public int errorRes;
    public int imageOnFail;
    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public boolean considerExifParams;
    public boolean resetViewBeforeLoading;
    // NewsAdapter's names for the Builder's last two flags: caching on disk and reading the EXIF
    // orientation while decoding.
    public boolean postProcessor;
    public boolean postProcessDecode;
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

    public void setConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    public void setImageConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    /** The real options: the built ones, or those this builder's fields describe. */
    public DisplayImageOptions build() {
        if (built != null) {
            return built;
        }
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(first(imageResForLoading, stubImageRes, stubImage))
                .showImageForEmptyUri(first(imageResForEmptyUrl, emptyUriRes, imageForEmptyUri))
                .showImageOnFail(first(imageResOnFail, errorRes, imageOnFail))
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk || postProcessor)
                .considerExifParams(considerExifParams || postProcessDecode)
                .resetViewBeforeLoading(resetViewBeforeLoading)
                .bitmapConfig(bitmapConfig)
                .build();
    }

    private static int first(int a, int b, int c) {
        return a != 0 ? a : b != 0 ? b : c;
    }
}
