/*
 * Supplies the day pages of the timetable's ViewPager2. It creates one day fragment per position
 * and hands it the matching lesson list from the owning TimetableFragment. The page count comes
 * from the size of the given list, while each page's content depends only on its position, 0 for
 * Monday through 6 for Sunday.
 */
package app.absence;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import days.FridayFragment;
import days.MondayFragment;
import days.SaturdayFragment;
import days.SundayFragment;
import days.ThursdayFragment;
import days.TuesdayFragment;
import days.WednesdayFragment;

import java.util.ArrayList;

public final class TimetablePagerAdapter extends FragmentStateAdapter {
    public final TimetableFragment owner;
    /**
     * Only its size is used; the entries themselves are never read.
     */
    public final ArrayList pages;

    public TimetablePagerAdapter(TimetableFragment owner, Fragment fragment, ArrayList pages) {
        // FragmentStateAdapter keeps the pages in the host fragment's child fragment manager and
        // ties them to its lifecycle; TimetableLoader passes the same TimetableFragment as both
        // owner and host.
        super(fragment.getChildFragmentManager(), fragment.getLifecycle());
        this.owner = owner;
        this.pages = pages;
    }

    @Override
    public final int getItemCount() {
        return this.pages.size();
    }

    @Override
    public final Fragment createFragment(int position) {
        switch (position) {
            case 0:
                MondayFragment mondayPage = new MondayFragment();
                // The page gets the owner's list itself, not a copy, so later changes to that list
                // show up on the page.
                mondayPage.lessons = owner.mondayLessons;
                return mondayPage;
            case 1:
                TuesdayFragment tuesdayPage = new TuesdayFragment();
                tuesdayPage.lessons = owner.tuesdayLessons;
                return tuesdayPage;
            case 2:
                WednesdayFragment wednesdayPage = new WednesdayFragment();
                wednesdayPage.lessons = owner.wednesdayLessons;
                return wednesdayPage;
            case 3:
                ThursdayFragment thursdayPage = new ThursdayFragment();
                thursdayPage.lessons = owner.thursdayLessons;
                return thursdayPage;
            case 4:
                FridayFragment fridayPage = new FridayFragment();
                fridayPage.lessons = owner.fridayLessons;
                return fridayPage;
            case 5:
                SaturdayFragment saturdayPage = new SaturdayFragment();
                saturdayPage.lessons = owner.saturdayLessons;
                return saturdayPage;
            case 6:
                SundayFragment sundayPage = new SundayFragment();
                sundayPage.lessons = owner.sundayLessons;
                return sundayPage;
            // A position past 6 gets a MondayFragment with no lesson list assigned.
            default:
                return new MondayFragment();
        }
    }
}
