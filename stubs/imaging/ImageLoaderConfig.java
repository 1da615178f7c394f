package imaging;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stands for the shrunk build's ImageLoaderConfiguration: the real Universal Image Loader
 * configuration, built from a ConfigBuilder's fields.
 */
public final class ImageLoaderConfig {
    public final ImageLoaderConfiguration configuration;

    public ImageLoaderConfig(ConfigBuilder builder) {
        ImageLoaderConfiguration.Builder real = new ImageLoaderConfiguration.Builder(builder.context);
        if (builder.taskExecutor != null) {
            real.taskExecutor(builder.taskExecutor);
        }
        if (builder.taskExecutorForCachedImages != null) {
            real.taskExecutorForCachedImages(builder.taskExecutorForCachedImages);
        }
        if (builder.memoryCache != null) {
            real.memoryCache(builder.memoryCache);
        }
        // A disk cache carries its own file name generator; the real builder takes one or the other.
        if (builder.diskCache != null) {
            real.diskCache(builder.diskCache);
        } else if (builder.diskCacheFileNameGenerator != null) {
            real.diskCacheFileNameGenerator(builder.diskCacheFileNameGenerator);
        }
        if (builder.imageDownloader != null) {
            real.imageDownloader(builder.imageDownloader);
        }
        if (builder.imageDecoder != null) {
            real.imageDecoder(builder.imageDecoder);
        }
        if (builder.displayImageOptions != null) {
            real.defaultDisplayImageOptions(builder.displayImageOptions.build());
        }
        configuration = real.build();
    }
}
