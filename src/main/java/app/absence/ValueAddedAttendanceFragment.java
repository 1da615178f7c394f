/*
 * Shows the student's attendance as an expandable list of subject groups and their records. When a
 * student is saved in MyPrefs and any network is connected, onViewCreated reads the student id and
 * session key, shows the progress bar and runs ValueAddedAttendanceTask kind 0 on the
 * single-thread executor; otherwise it shows a No Internet dialog. The list's AttendanceAdapter is
 * handed the same groups and childItems objects the fragment keeps, so it reads whatever is put
 * into them. onDestroy shuts the executor down.
 */
package app.absence;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.annotation.SuppressLint;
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
import android.widget.ExpandableListView;
import android.widget.ProgressBar;


import app.news.AttendanceAdapter;
import models.SubjectGroup;
import models.SubjectRecord;

import com.belmebex.christuniversity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the shared state for ValueAddedAttendanceTask: the worker writes responseBody and error, and the
 * main thread reads them and fills groups and childItems.
 */
public class ValueAddedAttendanceFragment extends Fragment {
    public String studentId;
    public String sessionKey;
    public final ArrayList<SubjectGroup> groups = new ArrayList<>();
    /**
     * Keyed by the SubjectGroup object itself, so lookups depend on that class's equals and
     * hashCode.
     */
    public final HashMap<SubjectGroup, List<SubjectRecord>> childItems = new HashMap<>();
    public SubjectRecord currentRecord;
    /**
     * Starts as an empty string, so reading it before any fetch completes gives "" rather than
     * null.
     */
    public String responseBody = "";
    public Exception error;
    public ProgressBar progressBar;
    public AttendanceAdapter adapter;
    public ExpandableListView listView;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; a Runnable posted here runs only after the main thread's current
     * work, such as onViewCreated, has returned.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Initialize the progress bar
        progressBar = view.findViewById(R.id.progress_bar);

        // Retrieve user details from SharedPreferences
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Without a saved userStudentId nothing is fetched, but the list and its adapter below are
        // still set up, empty.
        if (sharedPreferences.contains("userStudentId")) {
            studentId = sharedPreferences.getString("userStudentId", "");
            sessionKey = sharedPreferences.getString("response", "");

            // Becomes true at the first network reporting CONNECTED; a null ConnectivityManager or
            // a null network array leaves it false, which leads to the dialog.
            boolean isConnected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                @SuppressLint("MissingPermission") NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
            if (isConnected) {
                progressBar.setVisibility(View.VISIBLE);
                // The task starts before the adapter below exists; anything it posts to
                // mainHandler runs after this method returns, when the adapter is already set.
                executor.execute(new ValueAddedAttendanceTask(this,0));
            } else {
                // Show "No Internet" dialog
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton("Ok", new EmptyClickListener())
                        .show();
            }
        }
        listView = view.findViewById(R.id.attendance_list);
        adapter = new AttendanceAdapter(getActivity(), groups, childItems);
        listView.setAdapter(adapter);

        listView.setOnGroupClickListener(new EmptyGroupClickListener());
        listView.setOnGroupExpandListener(new EmptyGroupExpandListener());
        listView.setOnGroupCollapseListener(new EmptyGroupCollapseListener());
        listView.setOnChildClickListener(new EmptyChildClickListener());
    }




    /**
     * The cast means the host activity must be an AppCompatActivity; the title is set each time
     * the view is built.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Attendance");
        return view;
    }

    @Override
    public void onDestroy() {
        // The worker thread ends with the screen; a running fetch still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
