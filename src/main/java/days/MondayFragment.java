package days;

/**
 * The Monday page of the timetable.
 */
public class MondayFragment extends DayFragment {
    /**
     * The framework recreates the page through this; lessons then start null.
     */
    public MondayFragment() {
    }

    public MondayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
