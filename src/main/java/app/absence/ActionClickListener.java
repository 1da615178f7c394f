/*
 * Turns a tap into one of two actions picked by kind. For a NewsImageFragment it opens the
 * enlarged news image screen. For a NewsFragment it toasts the saved aggregate attendance. The
 * target is cast to match kind, so the two must agree or the cast throws ClassCastException.
 */
package app.absence;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.belmebex.christuniversity.NewsImageEnlargedActivity;

import models.NewsItem;

import java.util.ArrayList;

// Runs one of several click actions, chosen by kind, on the given target.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 news image, 1 attendance toast.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(View v) {
        // Any kind other than 0 or 1 matches no case, so the tap does nothing.
        switch (kind) {
            case 0: {
                NewsImageFragment fragment = (NewsImageFragment) target;
                Intent intent = new Intent(fragment.requireActivity().getApplicationContext(), NewsImageEnlargedActivity.class);
                ArrayList<NewsItem> items = NewsFragment.newsItems;
                int index = fragment.index;
                // Both extras come from the shared static NewsFragment.newsItems at the fragment's
                // index, so that list must still hold that position when the image is tapped.
                intent.putExtra("event_image_url", items.get(index).eventImage);
                intent.putExtra("event_title", NewsFragment.newsItems.get(index).title);
                fragment.startActivity(intent);

                return;
            }
            case 1:
                NewsFragment newsFragment = (NewsFragment) target;
                // With no saved "percent" this falls back to "0", so the toast reads "Aggregate
                // Attendance is 0%".
                String percentage = newsFragment.prefs.getString("percent", "0");
                Toast.makeText(newsFragment.requireContext(), "Aggregate Attendance is " + percentage + "%", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
