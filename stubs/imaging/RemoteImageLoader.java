package imaging;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Stands for the shrunk build's Universal Image Loader ImageLoader under the name NewsAdapter uses:
 * the same shared loader as PictureLoader.
 */
public final class RemoteImageLoader {
    private static final RemoteImageLoader SHARED = new RemoteImageLoader();

    private RemoteImageLoader() {
    }

    public static RemoteImageLoader getInstance() {
        return SHARED;
    }

    public void display(String uri, ImageView view, DisplayOptions options, ImageLoadingListener listener) {
        PictureLoader.getInstance().displayImage(uri, view, options, listener);
    }
}
