package app.absence;


import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Names each day's tab for the timetable's tab mediator; fragment is the timetable fragment.
 */
public final class DayTabStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    private static final String[] DAY_NAMES = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    public final Object fragment;

    public DayTabStrategy(Object fragment) {
        this.fragment = fragment;
    }

    /**
     * The modulo wraps positions past 6, e.g. 8 % 7 = 1 gives Tuesday; a negative position gives a
     * negative index and throws.
     */
    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // Pages run from Monday at position 0 to Sunday at position 6, as in TimetablePagerAdapter.
        tab.setText(DAY_NAMES[position % DAY_NAMES.length]);
    }
}
