package days;

/**
 * The Thursday page of the timetable.
 */
public class ThursdayFragment extends DayFragment {
    /**
     * The framework recreates the page through this; lessons then start null.
     */
    public ThursdayFragment() {
    }

    public ThursdayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }
}
