/*
 * Fades an image in over 500 ms the first time each URI finishes loading. displayedUrls is static
 * and never cleared, so every listener shares it and a URI fades at most once while the process
 * lives; the list is wrapped as synchronized for concurrent adds.
 */
package app.news;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public final class FadeInImageListener extends SimpleImageLoadingListener {
    public static final List displayedUrls = Collections.synchronizedList(new LinkedList());

    @Override
    public void onLoadingComplete(String uri, View imageView, Bitmap bitmap) {
        // A null bitmap leaves the URI unrecorded, so a later successful load still fades in.
        if (bitmap != null) {
            if (!displayedUrls.contains(uri)) {
                if (imageView != null) {
                    Animation fadeInAnimation = new AlphaAnimation(0, 1);
                    fadeInAnimation.setDuration(500);
                    fadeInAnimation.setInterpolator(new DecelerateInterpolator());
                    imageView.startAnimation(fadeInAnimation);
                }

                displayedUrls.add(uri);
            }
        }
    }
}
