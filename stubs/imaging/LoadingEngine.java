package imaging;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stands for the shrunk build's ImageLoaderEngine, which Universal Image Loader makes only inside
 * ImageLoader.init: making one initialises the shared real ImageLoader with the configuration.
 */
public final class LoadingEngine {
    public final ImageLoaderConfig configuration;

    public LoadingEngine(ImageLoaderConfig configuration) {
        this.configuration = configuration;
        ImageLoader.getInstance().init(configuration.configuration);
    }
}
