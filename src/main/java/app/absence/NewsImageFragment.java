/*
 * Shows one news item's description, with web links made clickable, and its image, found by index
 * in the static NewsFragment.newsItems list. The image loads through the shared PictureLoader with
 * placeholder options chosen by the campus string resource. Tapping the image hands this fragment
 * to ActionClickListener kind 0, which opens the enlarged view.
 */
package app.absence;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmebex.christuniversity.R;
import com.belmebex.custom.LockableScrollView;

import imaging.DisplayOptions;
import imaging.PictureLoader;
import db.CategoryStore;

/**
 * Turns off the lint warning about the fragment having a constructor that takes an argument.
 */
@SuppressLint("ValidFragment")
public class NewsImageFragment extends Fragment {
    /**
     * Takes the loader from PictureLoader.getInstance() rather than creating its own.
     */
    public final PictureLoader imageLoader = PictureLoader.getInstance();
    public DisplayOptions imageOptions;
    public ImageView imageView;
    /**
     * Position in NewsFragment.newsItems. It must be in range, or the get calls in onViewCreated
     * throw IndexOutOfBoundsException.
     */
    public int index;
    public TextView descriptionView;

    public NewsImageFragment() {}

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // The default options use the generic placeholder while loading, for an empty URI and on
        // failure. Images are cached in memory and on disk. With resetViewBeforeLoading false, the
        // view keeps its previous image while loading.
        DisplayOptions builder = new DisplayOptions();

        builder.imageResOnLoading = R.drawable.placeholderimage;
        builder.imageResForEmptyUri = R.drawable.placeholderimage;
        builder.imageResOnFail = R.drawable.placeholderimage;
        builder.cacheInMemory = true;
        builder.cacheOnDisk = true;
        builder.resetViewBeforeLoading = false;
        // RGB_565 keeps two bytes per pixel: the photo's colour, without alpha, for less memory.
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = new DisplayOptions(builder);
        String campus = getResources().getString(R.string.campus);

        // The campus overrides differ only in their placeholder drawable. A campus string can
        // match at most one of the two checks, and any other campus keeps the defaults.
        if (campus.equalsIgnoreCase("cim_lavasa")) {
            DisplayOptions lavasaOptions = new DisplayOptions();

            lavasaOptions.imageResOnLoading = R.drawable.placeholderimage_lavasa;
            lavasaOptions.imageResForEmptyUri = R.drawable.placeholderimage_lavasa;
            lavasaOptions.imageResOnFail = R.drawable.placeholderimage_lavasa;
            lavasaOptions.cacheInMemory = true;
            lavasaOptions.cacheOnDisk = true;
            lavasaOptions.resetViewBeforeLoading = false;
            lavasaOptions.setBitmapConfig(Bitmap.Config.RGB_565);
            imageOptions = new DisplayOptions(lavasaOptions);

        }
        if (campus.equalsIgnoreCase("cim_ghaziabad")) {
            DisplayOptions ghaziabadOptions = new DisplayOptions();

            ghaziabadOptions.imageResOnLoading = R.drawable.placeholderimage_ghaziabad;
            ghaziabadOptions.imageResForEmptyUri = R.drawable.placeholderimage_ghaziabad;
            ghaziabadOptions.imageResOnFail = R.drawable.placeholderimage_ghaziabad;
            ghaziabadOptions.cacheInMemory = true;
            ghaziabadOptions.cacheOnDisk = true;
            ghaziabadOptions.resetViewBeforeLoading = false;
            ghaziabadOptions.setBitmapConfig(Bitmap.Config.RGB_565);
            imageOptions = new DisplayOptions(ghaziabadOptions);
        }

        LockableScrollView scrollView = view.findViewById(R.id.scrollviewfragment3);
        descriptionView = view.findViewById(R.id.description);
        imageView = view.findViewById(R.id.eventImageView);
        // A fragment the system recreates gets its index back from the arguments.
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
        // Runs after the index is restored, so a recreated fragment shows the same item.
        descriptionView.setText(NewsFragment.newsItems.get(index).description);

        // Linkify must follow setText, because it marks URLs in the text already set.
        Linkify.addLinks(descriptionView, Linkify.WEB_URLS);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String imageUrl = NewsFragment.newsItems.get(index).eventImage;

        // No loading listener is passed.
        imageLoader.displayImage(imageUrl, imageView, imageOptions, null);
        scrollView.setScrollingEnabled(true);
        // Passing this lets the listener read index and start the activity from this fragment.
        imageView.setOnClickListener(new ActionClickListener(0, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_news_image, container, false);
    }

    /**
     * Index is kept in the arguments too, so a fragment recreated by the system through the empty
     * constructor shows the same item.
     */
    public NewsImageFragment(int index) {
        this.index = index;
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        setArguments(arguments);
        CategoryStore.init(getActivity());
    }
}
