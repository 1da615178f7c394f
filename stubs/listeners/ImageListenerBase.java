package listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Stands for the shrunk build's Universal Image Loader SimpleImageLoadingListener: the real one,
 * whose onLoadingComplete hands the image view and bitmap to onImageLoaded. The bitmap is null
 * when the URI was empty. The int is the shrunk build's merged-class kind; 0, the only one
 * passed, is this listener.
 */
public abstract class ImageListenerBase extends SimpleImageLoadingListener {
    protected ImageListenerBase(int kind) {
        if (kind != 0) {
            throw new IllegalArgumentException("Unknown kind " + kind);
        }
    }

    public abstract void onImageLoaded(String uri, ImageView imageView, Bitmap bitmap);

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onImageLoaded(imageUri, view instanceof ImageView ? (ImageView) view : null, loadedImage);
    }
}
