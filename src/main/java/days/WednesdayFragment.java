package days;

/**
 * The Wednesday page of the timetable.
 */
public class WednesdayFragment extends DayFragment {
    /**
     * The framework recreates the page through this; lessons then start null.
     */
    public WednesdayFragment() {
    }

    public WednesdayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
