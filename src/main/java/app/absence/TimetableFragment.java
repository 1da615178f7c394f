package app.absence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager2.widget.ViewPager2;
import androidx.fragment.app.Fragment;

import com.belmebex.christuniversity.R;
import com.google.android.material.tabs.TabLayout;

import models.Lesson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The timetable: seven day tabs over a ViewPager2. TimetableLoader kind 0 downloads the week on
 * the executor, kind 1 (posted through handler) sorts the rows into the day lists and sets up the
 * pager and tabs.
 */
public class TimetableFragment extends Fragment {
    public String studentId;
    public String classId;
    // The saved login response, which signs the request parameters
    public String sessionKey;
    // The downloaded body; stays empty (no list, so "Server Offline") until a fetch gets HTTP 200
    public String response = "";
    public ProgressBar progressBar;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    /**
     * TimetableLoader kind 1 fills these lists on the main thread, one list per entry in pages.
     */
    public final ArrayList<Lesson> mondayLessons = new ArrayList<>();
    public final ArrayList<Lesson> tuesdayLessons = new ArrayList<>();
    public final ArrayList<Lesson> wednesdayLessons = new ArrayList<>();
    public final ArrayList<Lesson> thursdayLessons = new ArrayList<>();
    public final ArrayList<Lesson> fridayLessons = new ArrayList<>();
    public final ArrayList<Lesson> saturdayLessons = new ArrayList<>();
    public final ArrayList<Lesson> sundayLessons = new ArrayList<>();
    // One entry per page, in pager order; each is also that page's tab title
    public final ArrayList<String> pages = new ArrayList<>(Arrays.asList(
            "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"));
    /**
     * There is one worker thread, so fetches run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The handler is bound to the main looper, so posted work such as TimetableLoader kind 1 may
     * touch views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_timetable, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progressBar);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        SharedPreferences prefs = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Only a logged-in student has a timetable; the drawer sends guests to Login first.
        if (prefs.contains("userStudentId")) {
            studentId = prefs.getString("userStudentId", "");
            classId = prefs.getString("userClassId", "");
            sessionKey = prefs.getString("response", "");
            ConnectivityManager cm = (ConnectivityManager) requireActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network counts as offline.
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                // The bar is shown only when a fetch is started.
                progressBar.setVisibility(View.VISIBLE);
                executor.execute(new TimetableLoader(this, 0));
            } else {
                // Offline means no fetch and no retry; Ok with a null listener just closes the
                // dialog.
                new AlertDialog.Builder(requireActivity())
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton("Ok", null)
                        .show();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The worker thread ends with the screen; a running fetch still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
