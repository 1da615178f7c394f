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
import models.Lesson;

import java.util.ArrayList;

/**
 * Supplies one page per day, with position 0 for Monday through position 6 for Sunday, and hands
 * each page the owner's list for that day.
 */
public final class TimetablePagerAdapter extends FragmentStateAdapter {
    public final TimetableFragment owner;
    public final ArrayList pages;

    public TimetablePagerAdapter(TimetableFragment owner, Fragment fragment, ArrayList pages) {
        // The pages are bound to the given fragment's manager and lifecycle, so they follow that
        // fragment rather than the activity.
        super(fragment.getChildFragmentManager(), fragment.getLifecycle());
        this.owner = owner;
        this.pages = pages;
    }

    @Override
    public final int getItemCount() {
        // The page count comes from pages.size(), not from the seven day cases. With more than
        // seven entries, positions past 6 fall to the default case.
        return this.pages.size();
    }

    @Override
    public final Fragment createFragment(int i) {
        TimetableFragment f = owner;
        switch (i) {
            case 0:
                MondayFragment page = new MondayFragment(0);
                ArrayList items = f.mondayLessons;
                ArrayList<Lesson> list = new ArrayList<>();
                // The page gets the owner's list itself, not a copy, so later changes to that list
                // show up on the page. The new list on the line above is never used.
                page.lessons = items;
                return page;
            case 1:
                TuesdayFragment page2 = new TuesdayFragment(0);
                ArrayList dynArray = f.tuesdayLessons;
                ArrayList<Lesson> dynArray2 = new ArrayList<>();
                page2.lessons = dynArray;
                return page2;
            case 2:
                WednesdayFragment page3 = new WednesdayFragment(0);
                ArrayList dynArray3 = f.wednesdayLessons;
                ArrayList<Lesson> dynArray4 = new ArrayList<>();
                page3.lessons = dynArray3;
                return page3;
            case 3:
                ThursdayFragment page4 = new ThursdayFragment(0);
                ArrayList dynArray5 = f.thursdayLessons;
                ArrayList<Lesson> dynArray6 = new ArrayList<>();
                page4.lessons = dynArray5;
                return page4;
            case 4:
                FridayFragment page5 = new FridayFragment(0);
                ArrayList dynArray7 = f.fridayLessons;
                ArrayList<Lesson> dynArray8 = new ArrayList<>();
                page5.lessons = dynArray7;
                return page5;
            case 5:
                SaturdayFragment page6 = new SaturdayFragment(0);
                ArrayList dynArray9 = f.saturdayLessons;
                ArrayList<Lesson> dynArray10 = new ArrayList<>();
                page6.lessons = dynArray9;
                return page6;
            case 6:
                SundayFragment page7 = new SundayFragment(0);
                ArrayList dynArray11 = f.sundayLessons;
                ArrayList<Lesson> dynArray12 = new ArrayList<>();
                page7.lessons = dynArray11;
                return page7;
            default:
                // Any position outside 0 to 6 gets a Monday page built with the no-argument
                // constructor and no lessons assigned.
                return new MondayFragment();
        }
    }
}
