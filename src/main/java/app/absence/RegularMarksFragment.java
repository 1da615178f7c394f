/*
 * Shows the logged-in student's marks card. onViewCreated reads the student id and session key
 * from MyPrefs, and the exam fields from a file named for the card, such as "MyPrefsRegular". If
 * any network reports connected, it shows the progress layout and queues a MarksFetchTask on the
 * single worker thread; otherwise it shows a no-connection dialog. Empty adapters are bound
 * straight away, and the task later fills jsonResponse, theoryMarks and subjectList and rebinds
 * the lists on the main thread.
 */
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
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmebex.christuniversity.R;
import com.belmebex.custom.ExpandableHeightListView;

import app.news.DateAdapter;
import models.SubjectKey;
import models.SubjectMark;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RegularMarksFragment extends Fragment {
    /** Which marks card: "Regular", or "Supplementary" for SupplementaryMarksFragment. */
    public String card = "Regular";
    public String classId;
    public String examId;
    public String courseId;
    public String semesterNo;
    public String schemeNo;
    public String batch;
    public String studentId;
    public String sessionKey;
    public TabWidget tabWidget;
    public TextView headerView;
    /**
     * Starts empty, so rendering before any successful fetch fails JSON parsing and shows the
     * "Invalid Reply" dialog.
     */
    public String jsonResponse = "";
    /**
     * Both lists are filled by MarksFetchTask in its main-thread run.
     */
    public final ArrayList<SubjectMark> theoryMarks = new ArrayList<>();
    public final ArrayList<SubjectKey> subjectList = new ArrayList<>();
    /**
     * A single thread, so queued fetches run one at a time in order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title comes from card, so a subclass must set card before onCreate runs.
        requireActivity().setTitle(card);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_marks_regular, container, false);

        // MarksFetchTask hides these two views when no subjects were parsed.
        headerView = view.findViewById(R.id.onetwo);
        tabWidget = view.findViewById(R.id.one);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        SharedPreferences prefs = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences regularPrefs = requireActivity().getSharedPreferences("MyPrefs" + card, Context.MODE_PRIVATE);

        // The label lets break checkConnection skip the dialog once a fetch is queued. Without
        // "userStudentId", neither a fetch nor the dialog happens, and only the empty lists are
        // bound.
        checkConnection:
        if (prefs.contains("userStudentId")) {
            studentId = prefs.getString("userStudentId", "");
            examId = regularPrefs.getString("examId", "");
            classId = regularPrefs.getString("classId", "");
            semesterNo = regularPrefs.getString("semesterNo", "");
            schemeNo = regularPrefs.getString("schemeNo", "");
            courseId = regularPrefs.getString("courseId", "");
            batch = regularPrefs.getString("batch", "");
            sessionKey = prefs.getString("response", "");
            ConnectivityManager cm = (ConnectivityManager) requireActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();

                if (netInfo != null) {
                    // The first network found in CONNECTED state starts exactly one fetch.
                    for (NetworkInfo ni : netInfo) {
                        if (NetworkInfo.State.CONNECTED == ni.getState()) {
                            // The progress layout is looked up in the activity, not in this
                            // fragment's view.
                            RelativeLayout progressLayout = requireActivity().findViewById(R.id.progress_layout);

                            progressLayout.setVisibility(View.VISIBLE);

                            executor.execute(new MarksFetchTask(this, getContext(), progressLayout, 0));
                            break checkConnection;
                        }
                    }
                }
            }
            // Reached when the connectivity service or its network list is null, or no network is
            // connected.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

            builder.setTitle("No Internet Connection");
            builder.setMessage("Please check your internet connection and try again");
            builder.setPositiveButton("Ok", new EmptyClickListener());
            builder.show();
        }
        // Bound at once to lists that are still empty, so the screen lays out before data arrives.
        ExpandableHeightListView listView = view.findViewById(R.id.listView1);
        listView.setExpanded(true);
        listView.setAdapter(new DateAdapter(requireActivity(), theoryMarks, 1));
        ExpandableHeightListView listView2 = view.findViewById(R.id.listView2);

        listView2.setExpanded(true);
        listView2.setAdapter(new DateAdapter(requireActivity(), subjectList, 2));
    }

    @Override
    public void onDestroy() {
        // The worker thread ends with the screen; a running fetch still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
