package days;

/**
 * The Tuesday page of the timetable.
 */
public class TuesdayFragment extends DayFragment {
    /**
     * The framework recreates the page through this; lessons then start null.
     */
    public TuesdayFragment() {
    }

    public TuesdayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
