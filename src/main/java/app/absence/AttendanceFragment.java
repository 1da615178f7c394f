/*
 * Shows attendance as an expandable list of subject groups, each with its own records. When a
 * student id is saved in MyPrefs, onViewCreated reads it with the saved session response and looks
 * for a connected network. If it finds one, it shows the progress bar and queues AttendanceTask on
 * a single-thread executor; otherwise it shows an alert. The list view is always bound to an
 * AttendanceAdapter over the groups and childItems fields, which stay the same list and map
 * objects for the fragment's life.
 */
package app.absence;

import androidx.appcompat.app.AppCompatActivity;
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

import androidx.fragment.app.Fragment;

import com.belmebex.christuniversity.R;

import app.news.AttendanceAdapter;
import models.SubjectGroup;
import models.SubjectRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AttendanceFragment extends Fragment {

    public String studentId;
    public ProgressBar progressBar;
    public ExpandableListView listView;
    public AttendanceAdapter adapter;

    /**
     * Passed to the adapter in onViewCreated; childItems maps each group to the records listed
     * under it.
     */
    public final ArrayList<SubjectGroup> groups = new ArrayList<>();
    public final HashMap<SubjectGroup, ArrayList<SubjectRecord>> childItems = new HashMap<>();

    public SubjectRecord currentRecord;

    public String attendanceJson = "";
    public final ArrayList<String> summaryValues = new ArrayList<>();

    public Exception loadError;
    public boolean sessionInvalid = false;

    public String sessionKey;

    // Executor and Handler for background tasks and UI updates
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the main looper, so runnables posted here from the worker thread run where views
     * may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AttendanceFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance2, container, false);

        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle("Attendance");
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progressBar);

        SharedPreferences preferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // The label lets the loop jump past the no-connection dialog once a connected network is
        // found; with no saved student id neither the fetch nor the dialog happens.
        connectionCheck:
        if (preferences.contains("userStudentId")) {
            studentId = preferences.getString("userStudentId", "");
            // Defaults to an empty string when the id key exists but no response was saved.
            sessionKey = preferences.getString("response", "");
            ConnectivityManager connectivityManager = (ConnectivityManager) requireActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] nets = connectivityManager.getAllNetworkInfo();
                if (nets != null) {
                    for (NetworkInfo netInfo : nets) {
                        if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                            progressBar.setVisibility(View.VISIBLE);
                            executor.execute(new AttendanceTask(this, 0));
                            break connectionCheck;
                        }
                    }
                }
            }
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("No Internet Connection")
                    .setMessage("Please check your internet connection and try again")
                    .setPositiveButton("Ok", new EmptyClickListener())
                    .show();
        }

        // Runs whether or not a fetch was queued; work posted to mainHandler runs only after this
        // main-thread method returns, so adapter is set by then.
        listView = view.findViewById(R.id.listView);
        adapter = new AttendanceAdapter(getActivity(), groups, childItems);

        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(new EmptyGroupClickListener());
        listView.setOnGroupExpandListener(new EmptyGroupExpandListener());
        listView.setOnGroupCollapseListener(new EmptyGroupCollapseListener());
        listView.setOnChildClickListener(new EmptyChildClickListener());

    }

    @Override
    public void onDestroy() {
        // The worker thread ends with the screen; a running fetch still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
