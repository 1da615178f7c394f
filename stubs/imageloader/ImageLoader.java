package imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import imaging.DisplayOptions;
import imaging.PictureLoader;

/**
 * Stands for the shrunk build's Universal Image Loader ImageLoader under the name
 * NewsImageFragment uses: the same shared loader as imaging.PictureLoader.
 */
public final class ImageLoader {
    private static final ImageLoader SHARED = new ImageLoader();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return SHARED;
    }

    public void displayImage(String uri, ImageView view, DisplayOptions options, ImageLoadingListener listener) {
        PictureLoader.getInstance().displayImage(uri, view, options, listener);
    }
}
