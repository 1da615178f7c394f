package days;

/**
 * The Saturday page of the timetable.
 */
public class SaturdayFragment extends DayFragment {
    /**
     * The framework recreates the page through this; lessons then start null.
     */
    public SaturdayFragment() {
    }

    public SaturdayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
