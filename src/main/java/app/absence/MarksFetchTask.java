package app.absence;

import androidx.fragment.app.FragmentTransaction;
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

import com.belmebex.christuniversity.R;
import com.belmebex.custom.ExpandableHeightListView;

import app.news.DateAdapter;
import dialogs.DialogHelper;
import models.SubjectKey;
import models.SubjectMark;
import strings.StringFormat;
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
    public final RegularMarksFragment owner;
    public final Context context;
    public final RelativeLayout layout;

    public MarksFetchTask(RegularMarksFragment owner, Context context, RelativeLayout layout, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.layout = layout;
    }

    @Override
    public final void run() {
        StringBuilder output;

        switch (mode) {
            case 0:
                // Stays empty if the package lookup fails, and the request is then sent with an
                // empty sig value.
                String signatureHash = "";
                RegularMarksFragment fragment = owner;

                try {
                    String packageName = fragment.requireActivity().getPackageName();
                    PackageInfo info = fragment.requireActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                    // Only the first signing certificate is used.
                    signatureHash = info.signatures[0].toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String signature = signatureHash;
                String baseUrl = "https://portal.example/StudentPortal/" + fragment.card + "MarksCard.do?studentId=";
                String params = "examId=" + fragment.examId + "&classId=" + fragment.classId + "&semesterNo=" + fragment.semesterNo + "&schemeNo=" + fragment.schemeNo +
                        "&courseID=" + fragment.courseId + "&batch=" + fragment.batch + "&sig=" + signature;
                // The query string is signed with the stored login response before being sent as
                // the params value.
                String encrypted = LoginFragment.encrypt(params, fragment.response);
                // Builds base URL + studentId + "&params=" + signed string.
                String finalUrl = StringFormat.appendToString(StringFormat.appendPair(new StringBuilder(baseUrl), fragment.studentId, "&params="), encrypted);

                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(finalUrl).openConnection();
                    // 300000 ms gives five minutes each for connecting and reading.
                    connection.setConnectTimeout(300000);
                    connection.setReadTimeout(300000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-type", "application/json");
                    SharedPreferences prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    String token = prefs.getString("jwtToken", "");
                    // Sends the stored JWT under this header; it is an empty string if none was
                    // saved.
                    connection.setRequestProperty("sttok001", token);

                    try {
                        connection.connect();
                        int responseCode = connection.getResponseCode();

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            output = new StringBuilder();

                            String line;
                            while ((line = reader.readLine()) != null) {
                                output.append(line).append("\n");
                            }
                            // Only a 200 reply replaces jsonResponse; on any other code or an I/O
                            // failure the old value, empty at first, stays.
                            fragment.jsonResponse = output.toString();
                        } else {
                            IOException exception = new IOException("HTTP Error: " + responseCode);
                            exception.printStackTrace();
                        }
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                // The display step is always posted, even when the fetch failed, so the progress
                // overlay is always hidden.
                MarksFetchTask completionTask = new MarksFetchTask(fragment, this.context, this.layout, 1);

                fragment.mainHandler.post(completionTask);
                break;

            default:
                RegularMarksFragment f = owner;
                ArrayList<SubjectMark> items = f.theoryMarks;
                ArrayList<SubjectKey> subjectList = f.subjectList;
                String responseJson;

                // Skips all UI work when the fragment is no longer in a usable state, which also
                // leaves the overlay visible.
                if (f.isAdded()) {
                    boolean sessionExpired = false;

                    responseJson = f.jsonResponse;
                    try {
                        // An "auth" key means the session has ended: the user is sent back to the
                        // news screen and the marks are not shown.
                        if (new JSONObject(responseJson).has("auth")) {
                            sessionExpired = true;
                            f.requireActivity();

                            FragmentManager fm = f.requireActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();

                            transaction.replace(R.id.container, new NewsFragment());
                            transaction.commit();
                            CharSequence sessionMessage = "SESSION EXPIRED";
                            Toast sessionToast = Toast.makeText(f.requireActivity(), sessionMessage, Toast.LENGTH_LONG);

                            sessionToast.show();
                            // Cancels the toast after 600000 ms, which is ten minutes.
                            new Handler().postDelayed(new ToastCanceller(1, sessionToast), 600000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty or unparseable body throws JSONException here and shows the
                    // invalid-reply dialog.
                    if (!sessionExpired && this.context != null) {
                        responseJson = f.jsonResponse;
                        try {
                            JSONObject responseObject = new JSONObject(responseJson);

                            // A "valid" key clears every saved preference, which logs the user
                            // out.
                            if (responseObject.has("valid")) {
                                try {
                                    f.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                                    DialogHelper.show(f.requireActivity(), "Invalid SessionMarkcard", "Invalid Session unable to continue, Please login again.", 2);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            } else {
                                TextView headerText = f.requireActivity().findViewById(R.id.semesterHeading);
                                TextView headerSubText = f.requireActivity().findViewById(R.id.semesterHeadingSub);

                                View headerClass = f.requireActivity().findViewById(R.id.headerClass);
                                TextView headerPercentage = f.requireActivity().findViewById(R.id.percentage);
                                TextView gradePoint = f.requireActivity().findViewById(R.id.overallGP);

                                headerText.setText(responseObject.optString("Obtained Marks"));
                                headerSubText.setText(responseObject.optString("Total Marks"));
                                ((TextView) headerClass).setText(responseObject.optString("Result Class"));

                                String percentage = responseObject.optString("Percentage");

                                // Keeps at most four characters and pads two-digit values:
                                // "78.456" becomes "78.4", "85" becomes "85.0".
                                String trimmedPercentage = percentage.length() > 4 ? percentage.substring(0, 4) : percentage;
                                String displayPercentage = trimmedPercentage.length() == 2 ? trimmedPercentage + ".0" : trimmedPercentage;

                                headerPercentage.setText(displayPercentage + "%");
                                gradePoint.setText("GP: " + responseObject.optString("Grade Point"));

                                String resultText = ((TextView) headerClass).getText().toString();

                                // Picks a background by result class, ignoring case; a class not
                                // listed keeps the layout's default.
                                if (resultText.equalsIgnoreCase("First Class with distinction") || resultText.equalsIgnoreCase("Distinction")) {
                                    ((TextView) headerClass).setBackgroundResource(R.drawable.headerbghd);
                                }
                                if (resultText.equalsIgnoreCase("First Class")) {
                                    ((TextView) headerClass).setBackgroundResource(R.drawable.headerbg1);
                                }
                                if (resultText.equalsIgnoreCase("Second Class")) {
                                    ((TextView) headerClass).setBackgroundResource(R.drawable.headerbg2);
                                }
                                if (resultText.equalsIgnoreCase("Pass Class") || resultText.equalsIgnoreCase("Pass")) {
                                    ((TextView) headerClass).setBackgroundResource(R.drawable.headerbg2);
                                }
                                if (resultText.equalsIgnoreCase("Failed") || resultText.equalsIgnoreCase("Fail")) {
                                    ((TextView) headerClass).setBackgroundResource(R.drawable.headerbgf);
                                }
                                if (resultText.equalsIgnoreCase("Blocked")) {
                                    ((TextView) headerClass).setBackgroundResource(R.drawable.headerbgf);
                                }
                                if (resultText.equalsIgnoreCase("With Held") || resultText.equalsIgnoreCase("Exempted")) {
                                    ((TextView) headerClass).setBackgroundResource(R.drawable.headerbgf);
                                }

                                // Uses getJSONArray, so a missing key throws and goes to the
                                // invalid-reply dialog, leaving any rows already added.
                                JSONArray responseArray = responseObject.getJSONArray("Semester Theory Subjects Details");

                                for (int i = 0; i < responseArray.length(); i++) {
                                    JSONObject object = responseArray.getJSONObject(i);
                                    String subjectName = object.optString("Subject Name").trim();
                                    String subjectCode = object.optString("Subject Code").trim();
                                    String obtainedMarks = object.optString("Subject Total Obtained Marks").trim();
                                    String maxMarks = object.optString("Subject Total Max Marks").trim();
                                    String grade = object.optString("Theory Grade");
                                    String typeValue = object.optString("Type").trim();
                                    SubjectMark subjectMark = new SubjectMark();

                                    // Adds a type suffix to the displayed code; the code stored in
                                    // the subject key has no suffix.
                                    if (typeValue.equalsIgnoreCase("Theory")) {
                                        subjectMark.code =  subjectCode + " (T)";
                                    } else if (typeValue.equalsIgnoreCase("Practical")) {
                                      subjectMark.code = subjectCode + " (P)";
                                    } else if (typeValue.equalsIgnoreCase("Both")) {
                                        subjectMark.code = subjectCode + " (T&P)";
                                    } else {
                                        subjectMark.code = subjectCode;
                                    }
                                    subjectMark.obtainedMarks = obtainedMarks;
                                    subjectMark.maxMarks = maxMarks;
                                    subjectMark.grade = grade;
                                    items.add(subjectMark);

                                    SubjectKey key = new SubjectKey();

                                    key.code = subjectCode;
                                    key.name = subjectName;

                                    // Duplicates are dropped only if SubjectKey defines equality.
                                    if (!subjectList.contains(key)) {
                                        subjectList.add(key);
                                    }
                                }
                            }
                        } catch (JSONException exception) {
                            DialogHelper.show(f.requireActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
                            exception.printStackTrace();
                        }
                        // With no subjects, the header and tab row are hidden.
                        if (f.subjectList.isEmpty()) {
                            f.headerView.setVisibility(View.GONE);
                            f.tabWidget.setVisibility(View.GONE);
                        }

                        // New adapters are set so the views redraw from the lists that were just
                        // filled.
                        ExpandableHeightListView theoryListView = f.requireActivity().findViewById(R.id.listView1);
                        theoryListView.setExpanded(true);
                        theoryListView.setAdapter(new DateAdapter(f.requireActivity(), f.theoryMarks, 1));

                        ExpandableHeightListView subjectListView = f.requireActivity().findViewById(R.id.listView2);
                        subjectListView.setExpanded(true);
                        subjectListView.setAdapter(new DateAdapter(f.requireActivity(), f.subjectList, 2));
                    }
                    layout.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
