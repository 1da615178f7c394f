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

import androidx.fragment.app.s_2;

import com.belmebex.christuniversity.R;
import com.belmebex.custom.ExpandableHeightListView;

import app.news.DateAdapter;
import models.SubjectKey;
import models.SubjectMark;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The supplementary marks card: the same card as RegularMarksFragment, for the exam that
 * ResultListFragment saved in MyPrefsSupplementary. SupplementaryMarksTask fetches and shows it.
 */
public class SupplementaryMarksFragment extends s_2 {
    public String classId;
    public String examId;
    public String courseId;
    public String semesterNo;
    public String schemeNo;
    public String studentId;
    // The saved login response, which signs the request parameters
    public String response;
    public TabWidget tabWidget;
    public TextView headerView;
    // Written by the background fetch, read on the main thread after the posted step runs
    public String jsonResponse = "";
    public final ArrayList<SubjectMark> theoryMarks = new ArrayList<>();
    public final ArrayList<SubjectKey> subjectList = new ArrayList<>();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void v(Bundle savedInstanceState) {
        K().setTitle("Supplementary");
    }

    @Override
    public final View w(LayoutInflater inflater, ViewGroup container) {
        // The supplementary card has the regular card's layout.
        View view = inflater.inflate(R.layout.layout_marks_regular, container, false);
        headerView = view.findViewById(R.id.onetwo);
        tabWidget = view.findViewById(R.id.one);
        return view;
    }

    @Override
    public final void G(View view, Bundle savedInstanceState) {
        SharedPreferences prefs = K().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences examPrefs = K().getSharedPreferences("MyPrefsSupplementary", Context.MODE_PRIVATE);
        if (prefs.contains("userStudentId")) {
            studentId = prefs.getString("userStudentId", "");
            response = prefs.getString("response", "");
            examId = examPrefs.getString("examId", "");
            classId = examPrefs.getString("classId", "");
            semesterNo = examPrefs.getString("semesterNo", "");
            schemeNo = examPrefs.getString("schemeNo", "");
            courseId = examPrefs.getString("courseId", "");
            ConnectivityManager cm = (ConnectivityManager) K().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                RelativeLayout progressLayout = view.findViewById(R.id.progress_layout);
                progressLayout.setVisibility(View.VISIBLE);
                executor.execute(new SupplementaryMarksTask(this, progressLayout, 0));
            } else {
                new AlertDialog.Builder(K())
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton("Ok", new EmptyClickListener())
                        .show();
            }
        }
        ExpandableHeightListView theoryList = view.findViewById(R.id.listView1);
        theoryList.setExpanded(true);
        theoryList.setAdapter(new DateAdapter(K(), theoryMarks, 1));
        ExpandableHeightListView subjectListView = view.findViewById(R.id.listView2);
        subjectListView.setExpanded(true);
        subjectListView.setAdapter(new DateAdapter(K(), subjectList, 2));
    }
}
