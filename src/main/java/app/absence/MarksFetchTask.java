/*
 * Loads a student's marks card and draws it in two runs that share state through
 * RegularMarksFragment. The fragment queues a mode 0 instance on its worker thread. That run
 * encrypts the exam fields, sends a GET with the stored token, saves the body in
 * fragment.jsonResponse, and then posts a mode 1 instance to the main handler. The mode 1 run
 * reads that string and handles expired or invalid sessions. Otherwise it fills the header views,
 * theoryMarks and subjectList, then rebinds both lists and hides the progress layout.
 */
package app.absence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmebex.christuniversity.R;
import com.belmebex.custom.ExpandableHeightListView;

import app.news.DateAdapter;
import dialogs.DialogHelper;
import models.SubjectKey;
import models.SubjectMark;
import tasks.ToastCanceller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Mode 0 fetches the marks card in the background; any other mode shows the result on the main thread.
public final class MarksFetchTask implements Runnable {
    public final int mode;
    public final RegularMarksFragment fragment;
    public final Context context;
    public final RelativeLayout progressLayout;

    public MarksFetchTask(RegularMarksFragment fragment, Context context, RelativeLayout progressLayout, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.context = context;
        this.progressLayout = progressLayout;
    }

    @Override
    public final void run() {
        // Used only by the mode 0 read loop to gather the response body.
        StringBuilder output;

        switch (mode) {
            case 0:
                // If the package lookup below throws, the exception is only printed and the
                // request is still sent with this initial value after "sig=".
                String signature = "";

                try {
                    String packageName = fragment.requireActivity().getPackageName();
                    PackageInfo info = fragment.requireActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                    signature = info.signatures[0].toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // card picks the endpoint. The default "Regular" gives
                // ".../StudentPortal/RegularMarksCard.do?studentId=".
                String baseUrl = "https://portal.example/StudentPortal/" + fragment.card + "MarksCard.do?studentId=";
                // Joins the exam fields as key=value pairs with "&". Each field was read in
                // onViewCreated from the card's preference file, and a missing key there becomes
                // an empty value here.
                String params = "examId=" + fragment.examId + "&classId=" + fragment.classId + "&semesterNo=" + fragment.semesterNo + "&schemeNo=" + fragment.schemeNo +
                        "&courseID=" + fragment.courseId + "&batch=" + fragment.batch + "&sig=" + signature;
                // The whole query is encrypted with sessionKey, the stored "response" preference,
                // so the exam fields travel only as the encrypted params value.
                String encrypted = LoginFragment.encrypt(params, fragment.sessionKey);
                // Builds base URL + studentId + "&params=" + signed string.
                String finalUrl = baseUrl + fragment.studentId + "&params=" + encrypted;

                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(finalUrl).openConnection();
                    // 300000 ms is five minutes for both connect and read, so the worker thread
                    // can block that long at each stage.
                    connection.setConnectTimeout(300000);
                    connection.setReadTimeout(300000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-type", "application/json");
                    SharedPreferences prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    String token = prefs.getString("jwtToken", "");
                    // The token goes in the "sttok001" header. It is an empty string if none has
                    // been saved.
                    connection.setRequestProperty("sttok001", token);

                    try {
                        connection.connect();
                        int responseCode = connection.getResponseCode();

                        // On any status other than 200, jsonResponse keeps its earlier value
                        // (initially "") and the IOException is only printed. Mode 1 is still
                        // posted.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            output = new StringBuilder();

                            String line;
                            while ((line = reader.readLine()) != null) {
                                // readLine strips line endings, so "\n" is added back and the body
                                // is kept whole.
                                output.append(line).append("\n");
                            }
                            fragment.jsonResponse = output.toString();
                        } else {
                            IOException exception = new IOException("HTTP Error: " + responseCode);
                            exception.printStackTrace();
                        }
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    } finally {
                        // The finally block releases the connection whether reading succeeded or
                        // threw.
                        connection.disconnect();
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                // Views may only be touched on the main thread, so rendering is posted to
                // mainHandler. The post happens even after a failed request, so mode 1 must cope
                // with an empty or stale jsonResponse.
                fragment.mainHandler.post(new MarksFetchTask(fragment, this.context, this.progressLayout, 1));
                break;

            default:
                ArrayList<SubjectMark> theoryMarks = fragment.theoryMarks;
                ArrayList<SubjectKey> subjectList = fragment.subjectList;
                String responseJson;

                // If the fragment was detached during the fetch, nothing is drawn and the progress
                // layout is left as it was.
                if (fragment.isAdded()) {
                    boolean sessionExpired = false;

                    responseJson = fragment.jsonResponse;
                    try {
                        // A reply with an "auth" key means the session expired. The container
                        // switches to NewsFragment, and sessionExpired skips the rendering below.
                        // An empty response makes the JSONObject constructor throw, which is
                        // caught and printed here.
                        if (new JSONObject(responseJson).has("auth")) {
                            sessionExpired = true;
                            FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();

                            transaction.replace(R.id.container, new NewsFragment());
                            transaction.commit();
                            Toast sessionToast = Toast.makeText(fragment.requireActivity(), "SESSION EXPIRED", Toast.LENGTH_LONG);

                            sessionToast.show();
                            // Schedules a ToastCanceller for the toast after 600000 ms, ten
                            // minutes.
                            new Handler().postDelayed(new ToastCanceller(1, sessionToast), 600000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When the session expired or there is no context, the header and lists are
                    // not touched, but the progress layout is still hidden below.
                    if (!sessionExpired && this.context != null) {
                        responseJson = fragment.jsonResponse;
                        try {
                            // The response is parsed again here. An empty or malformed body throws
                            // JSONException and leads to the "Invalid Reply" dialog.
                            JSONObject responseObject = new JSONObject(responseJson);

                            // A "valid" key marks an invalid session. All MyPrefs entries,
                            // including the token and student id, are cleared before the dialog is
                            // shown.
                            if (responseObject.has("valid")) {
                                try {
                                    fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                                    DialogHelper.show(fragment.requireActivity(), "Invalid SessionMarkcard", "Invalid Session unable to continue, Please login again.", 2);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            } else {
                                TextView headerText = fragment.requireActivity().findViewById(R.id.semesterHeading);
                                TextView headerSubText = fragment.requireActivity().findViewById(R.id.semesterHeadingSub);

                                TextView headerClass = fragment.requireActivity().findViewById(R.id.headerClass);
                                TextView headerPercentage = fragment.requireActivity().findViewById(R.id.percentage);
                                TextView gradePoint = fragment.requireActivity().findViewById(R.id.overallGP);

                                headerText.setText(responseObject.optString("Obtained Marks"));
                                headerSubText.setText(responseObject.optString("Total Marks"));
                                headerClass.setText(responseObject.optString("Result Class"));

                                String percentage = responseObject.optString("Percentage");

                                // Keeps at most four characters and pads a two-character value.
                                // For example, "76.4321" becomes "76.4", "80" becomes "80.0", and
                                // "100" or "7.5" stay as they are.
                                String trimmedPercentage = percentage.length() > 4 ? percentage.substring(0, 4) : percentage;
                                String displayPercentage = trimmedPercentage.length() == 2 ? trimmedPercentage + ".0" : trimmedPercentage;

                                headerPercentage.setText(displayPercentage + "%");
                                gradePoint.setText("GP: " + responseObject.optString("Grade Point"));

                                // Compares the text just set from "Result Class", ignoring case. A
                                // value that matches none of the checks keeps its current
                                // background. Several results share the same drawable.
                                String resultText = headerClass.getText().toString();

                                if (resultText.equalsIgnoreCase("First Class with distinction") || resultText.equalsIgnoreCase("Distinction")) {
                                    headerClass.setBackgroundResource(R.drawable.headerbghd);
                                }
                                if (resultText.equalsIgnoreCase("First Class")) {
                                    headerClass.setBackgroundResource(R.drawable.headerbg1);
                                }
                                if (resultText.equalsIgnoreCase("Second Class")) {
                                    headerClass.setBackgroundResource(R.drawable.headerbg2);
                                }
                                if (resultText.equalsIgnoreCase("Pass Class") || resultText.equalsIgnoreCase("Pass")) {
                                    headerClass.setBackgroundResource(R.drawable.headerbg2);
                                }
                                if (resultText.equalsIgnoreCase("Failed") || resultText.equalsIgnoreCase("Fail")) {
                                    headerClass.setBackgroundResource(R.drawable.headerbgf);
                                }
                                if (resultText.equalsIgnoreCase("Blocked")) {
                                    headerClass.setBackgroundResource(R.drawable.headerbgf);
                                }
                                if (resultText.equalsIgnoreCase("With Held") || resultText.equalsIgnoreCase("Exempted")) {
                                    headerClass.setBackgroundResource(R.drawable.headerbgf);
                                }

                                // getJSONArray throws JSONException if the key is missing, which
                                // shows the "Invalid Reply" dialog while the header texts already
                                // set stay in place.
                                JSONArray responseArray = responseObject.getJSONArray("Semester Theory Subjects Details");

                                for (int i = 0; i < responseArray.length(); i++) {
                                    JSONObject subjectJson = responseArray.getJSONObject(i);
                                    String subjectName = subjectJson.optString("Subject Name").trim();
                                    String subjectCode = subjectJson.optString("Subject Code").trim();
                                    String obtainedMarks = subjectJson.optString("Subject Total Obtained Marks").trim();
                                    String maxMarks = subjectJson.optString("Subject Total Max Marks").trim();
                                    // Unlike the other fields, grade is not trimmed.
                                    String grade = subjectJson.optString("Theory Grade");
                                    String type = subjectJson.optString("Type").trim();
                                    SubjectMark subjectMark = new SubjectMark();

                                    // Tags the code by type. For example, "CS101" with type
                                    // "Practical" becomes "CS101 (P)". Any other type keeps the
                                    // bare code.
                                    if (type.equalsIgnoreCase("Theory")) {
                                        subjectMark.code =  subjectCode + " (T)";
                                    } else if (type.equalsIgnoreCase("Practical")) {
                                      subjectMark.code = subjectCode + " (P)";
                                    } else if (type.equalsIgnoreCase("Both")) {
                                        subjectMark.code = subjectCode + " (T&P)";
                                    } else {
                                        subjectMark.code = subjectCode;
                                    }
                                    subjectMark.obtainedMarks = obtainedMarks;
                                    subjectMark.maxMarks = maxMarks;
                                    subjectMark.grade = grade;
                                    // This task only appends to the fragment's lists and never
                                    // clears them.
                                    theoryMarks.add(subjectMark);

                                    SubjectKey key = new SubjectKey();

                                    key.code = subjectCode;
                                    key.name = subjectName;

                                    // contains relies on SubjectKey.equals, so whether repeated
                                    // subjects are dropped depends on that method.
                                    if (!subjectList.contains(key)) {
                                        subjectList.add(key);
                                    }
                                }
                            }
                        } catch (JSONException exception) {
                            DialogHelper.show(fragment.requireActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
                            exception.printStackTrace();
                        }
                        // An empty subject list, for example after a parse failure before the
                        // first row, hides the header and tab strip.
                        if (fragment.subjectList.isEmpty()) {
                            fragment.headerView.setVisibility(View.GONE);
                            fragment.tabWidget.setVisibility(View.GONE);
                        }

                        ExpandableHeightListView theoryListView = fragment.requireActivity().findViewById(R.id.listView1);
                        theoryListView.setExpanded(true);
                        // New adapters replace the empty ones bound in onViewCreated so the filled
                        // lists appear. Mode 1 lists marks and mode 2 lists subjects.
                        theoryListView.setAdapter(new DateAdapter(fragment.requireActivity(), fragment.theoryMarks, 1));

                        ExpandableHeightListView subjectListView = fragment.requireActivity().findViewById(R.id.listView2);
                        subjectListView.setExpanded(true);
                        subjectListView.setAdapter(new DateAdapter(fragment.requireActivity(), fragment.subjectList, 2));
                    }
                    // Runs whenever the fragment is still added, including after an expired
                    // session or a parse error.
                    progressLayout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
