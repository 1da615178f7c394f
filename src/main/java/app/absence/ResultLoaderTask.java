/*
 * Loads the two exam-session lists for ResultListFragment and binds them to its spinners, one
 * Runnable per step chosen by mode. The fetch modes run on the fragment's executor and send a GET
 * with the student id, params signed from the app's first signing certificate and the stored
 * session value, and a token header. Each saves the reply text in a fragment field and always
 * posts the matching bind mode to fragment.mainHandler. The bind modes check that the fragment is
 * still added and the session still valid, parse the reply as a JSON array into label and exam
 * lists, disable the radio when no label was built, and set a fresh adapter.
 */
package app.absence;

import com.belmebex.christuniversity.R;
import androidx.fragment.app.FragmentTransaction;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Context;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import dialogs.DialogHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import models.RegularExam;
import models.SupplementaryExam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Modes 0 and 1 fetch the regular and supplementary semester lists on a worker thread;
// modes 3 (default) and 2 fill the matching spinners on the main thread.
public final class ResultLoaderTask implements Runnable {

    /**
     * Shared by every step; the fetched bodies and built lists live on the fragment, not on the
     * task.
     */
    public final ResultListFragment fragment;
    /**
     * 0 and 1 fetch, 2 and any other value bind; a new task object is made for each posted step.
     */
    public final int mode;

    public ResultLoaderTask(ResultListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                try {
                    Signature signature = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
                    // GET_SIGNATURES fills signatures; the first signer's string form is folded into the signed params together with
                    // the stored session response.
                    URL url = new URL("https://results.example/Student/RegularSemesterList.do?studentId=" + fragment.studentId + "&params=" + LoginFragment.encrypt("sig=" + signature.toString(), fragment.sessionKey));
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    try {
                        // Timeouts are in milliseconds: 600000 is ten minutes for connecting and
                        // for each read.
                        httpURLConnection.setConnectTimeout(600000);
                        httpURLConnection.setReadTimeout(600000);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setRequestProperty("Content-type", "application/json");
                        // Token header taken from MyPrefs; an absent token is sent as an empty
                        // string.
                        httpURLConnection.setRequestProperty("sttok001", fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("jwtToken", ""));
                        httpURLConnection.connect();
                        // On any status other than 200, regularBody keeps whatever it held before
                        // (initially ""), and the mode 3 step still runs on it.
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            StringBuilder stringBuilder = new StringBuilder();
                            // Each line is joined back with a trailing newline; the JSON parse
                            // later ignores that whitespace.
                            while (true) {
                                String line = bufferedReader.readLine();
                                if (line == null) {
                                    break;
                                }
                                stringBuilder.append(line).append("\n");
                            }
                            fragment.regularBody = stringBuilder.toString();
                            // The reader is closed only after a full read; the finally below
                            // disconnects in every case.
                            bufferedReader.close();
                        }
                    } finally {
                        httpURLConnection.disconnect();
                    }
                    // Posted for 200 and non-200 replies alike, so the bind step runs once per
                    // fetch.
                    fragment.mainHandler.post(new ResultLoaderTask(fragment, 3));
                    // This break keeps mode 0 from falling into case 1 and fetching the
                    // supplementary list a second time.
                    break;
                } catch (Exception e) {
                    // The bind step still runs, so the progress bar hides and the failed list is
                    // reported as the server being offline.
                    fragment.mainHandler.post(new ResultLoaderTask(fragment, 3));
                    // Returning here likewise ends mode 0 without running into case 1.
                    return;
                }
            }
            case 1: {
                // Without an activity the package lookup cannot run, so the auth marker is stored
                // instead and mode 2, if the fragment is still added, sends the user back to
                // login.
                if (fragment.getActivity() != null) {
                    try {
                        PackageInfo packageInfo = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES);
                        Signature signature = packageInfo.signatures[0];
                        URL supplementaryUrl = new URL("https://results.example/Student/SupplementarySemesterList.do?studentId=" + fragment.studentId + "&params=" + LoginFragment.encrypt("sig=" + signature.toString(), fragment.sessionKey));
                        HttpURLConnection httpURLConnection = (HttpURLConnection) supplementaryUrl.openConnection();
                        try {
                            // Five-minute connect and read timeouts, half those of the regular
                            // fetch.
                            httpURLConnection.setConnectTimeout(300000);
                            httpURLConnection.setReadTimeout(300000);
                            httpURLConnection.setRequestMethod("GET");
                            httpURLConnection.setRequestProperty("Content-type", "application/json");
                            httpURLConnection.setRequestProperty("sttok001", fragment.getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("jwtToken", ""));
                            // getResponseCode opens the connection itself, so no connect() call is
                            // needed; any status but 200 leaves responseBody as it was.
                            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = httpURLConnection.getInputStream();
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                                StringBuilder stringBuilder = new StringBuilder();
                                while (true) {
                                    String line = bufferedReader.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    stringBuilder.append(line).append("\n");
                                }
                                fragment.responseBody = stringBuilder.toString();
                                bufferedReader.close();
                            }
                        } finally {
                            // Disconnect runs after a success and after a failed read alike.
                            httpURLConnection.disconnect();
                        }
                    } catch (Exception e) {
                        // Failures are only logged; the post below still runs, and mode 2 then
                        // works on whatever responseBody held.
                        e.printStackTrace();
                    }
                } else {
                    fragment.responseBody = "{auth:required}";
                }
                // Posted after the regular bind step, so the main thread binds the regular list
                // first and then this one.
                fragment.mainHandler.post(new ResultLoaderTask(fragment, 2));
                break;
            }
            case 2: {
                // The fragment's own label list, so the adapter made in onViewCreated shows the
                // same data.
                ArrayList labels = fragment.supplementaryLabels;
                // After the fragment is detached nothing here runs, including hiding the progress
                // bar.
                if (fragment.isAdded()) {
                    if (!fragment.redirectIfAuthRequired(fragment.responseBody)) {
                        String responseBody = fragment.responseBody;
                        try {
                            // On the invalid-session marker the whole MyPrefs file is cleared, a
                            // dialog is shown and LoginFragment replaces the current screen; no
                            // list is built. Mode 3 only skips parsing on this marker, so the
                            // logout happens here.
                            if (responseBody.contains("{valid:flase}")) {
                                fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                                DialogHelper.show(fragment.getActivity(), "Invalid Session", "Invalid Session unable to continue, Please login again.", 2);
                                androidx.fragment.app.FragmentManager fragmentManager = fragment.getParentFragmentManager();
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.replace(R.id.frame_container, new LoginFragment());
                                transaction.commit();
                            } else {
                                // A reply that is not a JSON array throws here, before
                                // labels.clear, and the catch below only logs, so the labels stay
                                // as they were.
                                JSONArray supplementaryArray = new JSONArray(responseBody);
                                labels.clear();
                                int i = 0;
                                while (i < supplementaryArray.length()) {
                                    fragment.currentSupplementaryItem = new SupplementaryExam();
                                    JSONObject object = supplementaryArray.getJSONObject(i);
                                    String classId = object.get("Class ID").toString().trim();
                                    String courseId = object.get("Course ID").toString().trim();
                                    String examId = object.get("Exam ID").toString().trim();
                                    // Month Of Exam must be a JSON integer counted from 1;
                                    // subtracting 1 suits monthName, so 11 becomes 10, which names
                                    // November.
                                    int monthOfExam = ((Integer) object.get("Month Of Exam")).intValue() - 1;
                                    String schemeNo = object.get("Scheme No").toString().trim();
                                    String semesterNo = object.get("Semester No").toString().trim();
                                    String yearOfExam = object.get("Year Of Exam").toString().trim();
                                    // A row with Semester No "4", month 11 and Year Of Exam Y
                                    // gives "Sem4 (November Y) ", trailing space included.
                                    labels.add("Sem" + semesterNo + " (" + monthName(monthOfExam) + " " + yearOfExam + ") ");
                                    fragment.currentSupplementaryItem.classId = classId;
                                    fragment.currentSupplementaryItem.courseId = courseId;
                                    fragment.currentSupplementaryItem.examId = examId;
                                    fragment.currentSupplementaryItem.schemeNo = schemeNo;
                                    fragment.currentSupplementaryItem.semesterNo = semesterNo;
                                    // Added in the same pass as its label.
                                    fragment.supplementaryItems.add(fragment.currentSupplementaryItem);
                                    i++;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // No rows, or a failed parse on the first load, leaves the list empty and
                        // disables the supplementary radio; its checked state is not changed.
                        if (labels.isEmpty()) {
                            fragment.supplementaryRadio = fragment.requireView().findViewById(R.id.supplementaryRadio);
                            fragment.supplementaryRadio.setEnabled(false);
                        }
                        // A fresh adapter over the same label list replaces the one from
                        // onViewCreated so the spinner shows the new rows.
                        Spinner supplementarySpinner = fragment.requireView().findViewById(R.id.supplementarySpinner);
                        ArrayAdapter supplementaryAdapter = new ArrayAdapter(
                                fragment.getActivity(),
                                android.R.layout.simple_spinner_item,
                                labels
                        );
                        supplementaryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        supplementarySpinner.setAdapter(supplementaryAdapter);
                    }
                    // Hidden in every added case, the redirect included; since this step runs
                    // after mode 3, it ends the loading shown for both fetches.
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            }
            default: {
                ArrayList labels = fragment.regularLabels;
                // The auth check comes first; parsing only runs for a fragment still added and a
                // session that has not expired.
                if (fragment.isAdded() && !fragment.redirectIfAuthRequired(fragment.regularBody)) {
                    String responseBody = fragment.regularBody;
                    try {
                        // On the invalid-session marker the regular step skips parsing without a
                        // message and leaves the logout to mode 2.
                        if (!responseBody.contains("{valid:flase}")) {
                            JSONArray regularArray = new JSONArray(responseBody);
                            labels.clear();
                            int i = 0;
                            while (i < regularArray.length()) {
                                fragment.currentRegularItem = new RegularExam();
                                JSONObject object = regularArray.getJSONObject(i);
                                // Batch is read only for regular exams.
                                String batch = object.get("Batch").toString().trim();
                                String classId = object.get("Class ID").toString().trim();
                                String courseId = object.get("Course ID").toString().trim();
                                String examId = object.get("Exam ID").toString().trim();
                                int monthOfExam = ((Integer) object.get("Month Of Exam")).intValue() - 1;
                                String schemeNo = object.get("Scheme No").toString().trim();
                                String semesterNo = object.get("Semester No").toString().trim();
                                String yearOfExam = object.get("Year Of Exam").toString().trim();
                                labels.add("Sem" + semesterNo + " (" + monthName(monthOfExam) + " " + yearOfExam + ") ");
                                fragment.currentRegularItem.batch = batch;
                                fragment.currentRegularItem.classId = classId;
                                fragment.currentRegularItem.courseId = courseId;
                                fragment.currentRegularItem.examId = examId;
                                fragment.currentRegularItem.schemeNo = schemeNo;
                                fragment.currentRegularItem.semesterNo = semesterNo;
                                fragment.regularItems.add(fragment.currentRegularItem);
                                i++;
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        if (fragment.isAdded()) {
                            fragment.progressBar.setVisibility(View.INVISIBLE);
                            DialogHelper.show(fragment.requireActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.", 0);
                        }
                    }
                    // Uses the radio field set in onViewCreated rather than looking it up again.
                    if (labels.isEmpty()) {
                        fragment.regularRadio.setEnabled(false);
                    }
                    Spinner regularSpinner = fragment.requireView().findViewById(R.id.regularSpinner);
                    ArrayAdapter regularAdapter = new ArrayAdapter(
                            fragment.getActivity(),
                            android.R.layout.simple_spinner_item,
                            labels
                    );
                    regularAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    regularSpinner.setAdapter(regularAdapter);
                }
                break;
            }
        }
    }

    /** English name of a month numbered from 0 (January); "" for any other number. */
    static String monthName(int month) {
        // getMonths gives the twelve English names at indexes 0 to 11 plus an empty thirteenth
        // entry, hence the range check below.
        String[] months = DateFormatSymbols.getInstance(Locale.ENGLISH).getMonths();
        // For example 0 gives "January" and 11 "December", while 12 or -1 gives "".
        return month >= 0 && month < 12 ? months[month] : "";
    }
}
