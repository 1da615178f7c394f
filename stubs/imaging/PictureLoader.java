package imaging;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Stands for the shrunk build's Universal Image Loader ImageLoader singleton: instance and engine
 * are set once by MainActivity (the engine initialises the real shared ImageLoader), and
 * displayImage hands on to the real ImageLoader.
 */
public final class PictureLoader {
    private static final PictureLoader SHARED = new PictureLoader();

    public ImageLoaderConfig instance;
    public LoadingEngine engine;

    private PictureLoader() {
    }

    public static PictureLoader getInstance() {
        return SHARED;
    }

    /** Loads uri into view, showing the placeholders options name; listener may be null. */
    public void displayImage(String uri, ImageView view, DisplayOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(uri, view, options == null ? null : options.build(), listener);
    }
}
