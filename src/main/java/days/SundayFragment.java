package days;

/**
 * The Sunday page of the timetable.
 */
public class SundayFragment extends DayFragment {
    /**
     * The framework recreates the page through this; lessons then start null.
     */
    public SundayFragment() {
    }

    public SundayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
