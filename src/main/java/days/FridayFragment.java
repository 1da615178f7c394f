package days;

/**
 * The Friday page of the timetable.
 */
public class FridayFragment extends DayFragment {
    /**
     * The framework recreates the page through this; lessons then start null.
     */
    public FridayFragment() {
    }

    public FridayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
