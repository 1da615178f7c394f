/*
 * A ViewPager2 adapter that shows the loaded news items as pages, reading how many there are from
 * the static NewsFragment.newsItems list each time it is asked.
 */
package ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.absence.NewsFragment;
import app.absence.NewsImageFragment;

/**
 * Pages of the news details screen: one NewsImageFragment for each loaded news item.
 */
public final class NewsPagerAdapter extends FragmentStateAdapter {
    public NewsPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each page gets only its position.
        return new NewsImageFragment(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives no pages rather than throwing.
        return NewsFragment.newsItems == null ? 0 : NewsFragment.newsItems.size();
    }
}
