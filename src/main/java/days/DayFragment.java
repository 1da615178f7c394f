package days;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.news.DateAdapter;
import com.belmebex.christuniversity.R;

import models.Lesson;

import java.util.ArrayList;

/**
 * One timetable page: lists the lessons TimetablePagerAdapter hands it, in the list's order, as
 * listitem_todayperiod rows (DateAdapter view type 3).
 */
public abstract class DayFragment extends Fragment {
    // The owner's list for this day, shared rather than copied; null on a page built without one
    public ArrayList<Lesson> lessons;

    /**
     * The framework recreates the fragment with this constructor, which leaves lessons null.
     */
    public DayFragment() {
    }

    public DayFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        // On a page built without a list, the list stays empty and emptyDay shows.
        if (lessons == null) {
            lessons = new ArrayList<>();
        }
        ListView list = view.findViewById(R.id.lessonList);
        list.setEmptyView(view.findViewById(R.id.emptyDay));
        list.setAdapter(new DateAdapter(requireContext(), lessons, 3));
        return view;
    }
}
