package app.absence;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.a_2;

import com.belmebex.christuniversity.R;

import dialogs.DialogHelper;
import models.SubjectKey;
import models.SubjectMark;
import tasks.ToastCanceller;
import util.ParamSigner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 0 downloads the supplementary marks card in the background and posts mode 1, which fills
 * the card on the main thread. The reply has the regular marks card's keys.
 */
public final class SupplementaryMarksTask implements Runnable {
    public final int mode;
    public final SupplementaryMarksFragment owner;
    public final RelativeLayout layout;

    public SupplementaryMarksTask(SupplementaryMarksFragment owner, RelativeLayout layout, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            fetch();
        } else {
            show();
        }
    }

    private void fetch() {
        SupplementaryMarksFragment f = owner;
        String signature = "";
        try {
            PackageInfo info = f.K().getPackageManager().getPackageInfo(f.K().getPackageName(), PackageManager.GET_SIGNATURES);
            signature = info.signatures[0].toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = "examId=" + f.examId + "&classId=" + f.classId + "&semesterNo=" + f.semesterNo
                + "&schemeNo=" + f.schemeNo + "&courseID=" + f.courseId + "&sig=" + signature;
        String url = "https://portal.example/StudentPortal/SupplementaryMarksCard.do?studentId=" + f.studentId
                + "&params=" + ParamSigner.sign(params, f.response);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(300000);
            connection.setReadTimeout(300000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-type", "application/json");
            connection.setRequestProperty("sttok001", f.K().getSharedPreferences("MyPrefs", 0).getString("jwtToken", ""));
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder body = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        body.append(line).append("\n");
                    }
                    f.jsonResponse = body.toString();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted whether or not the fetch worked, so the progress overlay always goes away.
        f.mainHandler.post(new SupplementaryMarksTask(f, layout, 1));
    }

    private void show() {
        SupplementaryMarksFragment f = owner;
        if (!f.p()) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(f.jsonResponse);
            if (reply.has("auth")) {
                // The session has ended: News replaces the card.
                a_2 transaction = new a_2(f.K().u());
                transaction.h(R.id.container, new NewsFragment());
                transaction.d(false);
                Toast toast = Toast.makeText(f.K(), "SESSION EXPIRED", Toast.LENGTH_LONG);
                toast.show();
                new Handler().postDelayed(new ToastCanceller(1, toast), 600000L);
            } else if (reply.has("valid")) {
                f.K().getSharedPreferences("MyPrefs", 0).edit().clear().apply();
                DialogHelper.show(f.K(), "Invalid SessionMarkcard", "Invalid Session unable to continue, Please login again.", 2);
            } else {
                fill(f, reply);
            }
        } catch (JSONException e) {
            DialogHelper.show(f.K(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
            e.printStackTrace();
        }
        if (f.subjectList.isEmpty()) {
            f.headerView.setVisibility(View.GONE);
            f.tabWidget.setVisibility(View.GONE);
        }
        View view = f.M();
        ((BaseAdapter) ((ListView) view.findViewById(R.id.listView1)).getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) ((ListView) view.findViewById(R.id.listView2)).getAdapter()).notifyDataSetChanged();
        layout.setVisibility(View.INVISIBLE);
    }

    private static void fill(SupplementaryMarksFragment f, JSONObject reply) throws JSONException {
        View view = f.M();
        TextView headerClass = view.findViewById(R.id.headerClass);
        ((TextView) view.findViewById(R.id.semesterHeading)).setText(reply.optString("Obtained Marks"));
        ((TextView) view.findViewById(R.id.semesterHeadingSub)).setText(reply.optString("Total Marks"));
        headerClass.setText(reply.optString("Result Class"));
        // At most four characters, and two-digit values get ".0": "78.456" is "78.4", "85" "85.0".
        String percentage = reply.optString("Percentage");
        if (percentage.length() > 4) {
            percentage = percentage.substring(0, 4);
        }
        if (percentage.length() == 2) {
            percentage = percentage + ".0";
        }
        ((TextView) view.findViewById(R.id.percentage)).setText(percentage + "%");
        ((TextView) view.findViewById(R.id.overallGP)).setText("GP: " + reply.optString("Grade Point"));
        String resultClass = reply.optString("Result Class");
        if (resultClass.equalsIgnoreCase("First Class with distinction") || resultClass.equalsIgnoreCase("Distinction")) {
            headerClass.setBackgroundResource(R.drawable.headerbghd);
        } else if (resultClass.equalsIgnoreCase("First Class")) {
            headerClass.setBackgroundResource(R.drawable.headerbg1);
        } else if (resultClass.equalsIgnoreCase("Second Class") || resultClass.equalsIgnoreCase("Pass Class") || resultClass.equalsIgnoreCase("Pass")) {
            headerClass.setBackgroundResource(R.drawable.headerbg2);
        } else if (resultClass.equalsIgnoreCase("Failed") || resultClass.equalsIgnoreCase("Fail") || resultClass.equalsIgnoreCase("Blocked")
                || resultClass.equalsIgnoreCase("With Held") || resultClass.equalsIgnoreCase("Exempted")) {
            headerClass.setBackgroundResource(R.drawable.headerbgf);
        }
        JSONArray subjects = reply.getJSONArray("Semester Theory Subjects Details");
        for (int i = 0; i < subjects.length(); i++) {
            JSONObject subject = subjects.getJSONObject(i);
            String code = subject.optString("Subject Code").trim();
            String type = subject.optString("Type").trim();
            SubjectMark mark = new SubjectMark();
            if (type.equalsIgnoreCase("Theory")) {
                mark.code = code + " (T)";
            } else if (type.equalsIgnoreCase("Practical")) {
                mark.code = code + " (P)";
            } else if (type.equalsIgnoreCase("Both")) {
                mark.code = code + " (T&P)";
            } else {
                mark.code = code;
            }
            mark.obtainedMarks = subject.optString("Subject Total Obtained Marks").trim();
            mark.maxMarks = subject.optString("Subject Total Max Marks").trim();
            mark.grade = subject.optString("Theory Grade");
            f.theoryMarks.add(mark);
            SubjectKey key = new SubjectKey();
            key.code = code;
            key.name = subject.optString("Subject Name").trim();
            if (!f.subjectList.contains(key)) {
                f.subjectList.add(key);
            }
        }
    }
}
