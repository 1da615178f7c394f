/*
 * Fetches and shows value added attendance in two passes over one fragment. Mode 0 runs off the
 * main thread: it builds an encrypted request from the app signature, sends it with the saved JWT
 * token, and stores the reply body or the error on the fragment. It then always posts a new
 * instance in mode 1 to the fragment's main handler. Mode 1 acts on what mode 0 left: an expired
 * session, a noData message, an invalid session, or a subject list it parses into groups and
 * childItems before notifying the adapter.
 */
package app.absence;

import androidx.fragment.app.FragmentTransaction;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import tasks.ToastCanceller;
import dialogs.DialogHelper;
import models.SubjectGroup;
import models.SubjectRecord;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ValueAddedAttendanceTask implements Runnable {
    /**
     * 0 selects the network pass; any other value selects the UI pass run from the posted task.
     */
    public final int mode;
    public final ValueAddedAttendanceFragment fragment;

    public ValueAddedAttendanceTask(ValueAddedAttendanceFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {

                // Mode 0 does blocking network I/O, so it must run off the main thread, where
                // Android throws NetworkOnMainThreadException; here that exception would be caught
                // and stored as the error like any other failure.
                try {
                    // Obtain the app signature
                    PackageInfo packageInfo = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES);
                    Signature[] signatures = packageInfo.signatures;
                    // Only the first signature is used; an empty array throws and is stored as the
                    // error.
                    String signature = signatures[0].toString();

                    // Construct URL and params
                    String urlString = "https://portal.campus.example/StudentCU/ValueAddedAttendance.do?studentId=" + fragment.studentId + "&params=";
                    // The signature and session response are passed through LoginFragment.encrypt before
                    // being appended, so the query carries one opaque params value rather than
                    // readable pairs.
                    String url = urlString + LoginFragment.encrypt("sig=" + signature, fragment.sessionKey);

                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        urlConnection.setInstanceFollowRedirects(true);
                        // Connect and read timeouts are 300000 ms, five minutes each.
                        urlConnection.setConnectTimeout(300000);
                        urlConnection.setReadTimeout(300000);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setRequestProperty("Content-type", "application/json");

                        // Retrieve JWT token from SharedPreferences
                        SharedPreferences sharedPreferences = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        String jwtToken = sharedPreferences.getString("jwtToken", "");
                        // An empty string is sent when no token is saved; the news fetch stores
                        // this key from the sttok001 header of its own reply.
                        urlConnection.setRequestProperty("sttok001", jwtToken);

                        // Check HTTP response code
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // Read response content
                            InputStream inputStream = urlConnection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Each line gets a newline back, so the body ends with one extra
                                // newline, which the JSON parsing later ignores as whitespace.
                                stringBuilder.append(line).append("\n");
                            }
                            fragment.responseBody = stringBuilder.toString();
                            reader.close();
                        } else {
                            new Exception("HTTP Error: " + responseCode).printStackTrace();
                            // A non-200 reply leaves responseBody as it was and sets the error,
                            // which mode 1 reports as the server being offline.
                            fragment.error = new Exception("HTTP Error: " + responseCode);
                        }
                    } finally {
                        // Disconnect the connection
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.error = e;
                }
                // Posted whether the request succeeded or failed, because mode 1 chooses between
                // the offline alert and the parsing path from fragment.error.
                fragment.mainHandler.post(new ValueAddedAttendanceTask(fragment,1));
                break;
            }
            default: {
                // isAdded() guards all UI work; if it is false nothing is touched, not even the progress
                // bar.
                if (fragment.isAdded()) {
                    // Mode 0 sets error only on failure; while it is still null, the body read in
                    // the 200 branch is what gets examined.
                    if (fragment.error == null) {
                        String responseBody = fragment.responseBody;
                        boolean sessionExpired = false;

                        try {
                            // Check for session expiration
                            if (responseBody.contains("{auth:required}")) {
                                sessionExpired = true;
                                ((MainActivity) fragment.requireActivity()).loadMenuItems();
                                androidx.fragment.app.FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.replace(R.id.frame_container, new NewsFragment());
                                transaction.commit();
                                Toast toast = Toast.makeText(fragment.getActivity(), "SESSION EXPIRED", Toast.LENGTH_LONG);
                                toast.show();
                                // new Handler() binds to this thread's looper, the main one here,
                                // so the ToastCanceller holding the toast runs 600000 ms (ten
                                // minutes) later on the main thread.
                                new Handler().postDelayed(new ToastCanceller(1,toast), 600000);
                            }
                        } catch (Exception e) {
                            // Failures here, such as the activity not being a MainActivity, are
                            // only logged; sessionExpired keeps whatever value it had when the
                            // throw happened.
                            e.printStackTrace();
                        }

                        if (!sessionExpired) {
                            // Check for error messages in the response
                            String msg = null;
                            // A reply with no msg key makes getString throw; that is only logged
                            // and msg stays null, so data replies and unparseable bodies both
                            // reach the parsing branch.
                            try {
                                JSONObject json = new JSONObject(fragment.responseBody);
                                msg = json.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Comparing from the literal side keeps a null msg from throwing.
                            if ("noData".equals(msg)) {
                                AlertDialog dialog;

                                // Ok runs RestartActivityClickListener in mode 0, which starts
                                // MainActivity from this fragment.
                                dialog = new AlertDialog.Builder(fragment.getActivity(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                        .setTitle("Alert")
                                        .setMessage("No data available for value added attendance.")
                                        .setPositiveButton("Ok", new RestartActivityClickListener(0, fragment))
                                        .show();


                                // Finds the platform's internal alertTitle view by name; if the
                                // lookup fails, the title keeps its default colour and no dismiss
                                // listener is attached, so the Ok button is then the only route to
                                // MainActivity.
                                TextView titleView = dialog.findViewById(fragment.getResources().getIdentifier("alertTitle", "id", "android"));
                                if (titleView != null) {
                                    titleView.setTextColor(Color.RED);
                                    dialog.setOnDismissListener(new RestartActivityDismissListener(fragment));
                                }
                            } else {
                                parsing:
                                try {
                                    // Parse JSON response and populate data structures
                                    JSONObject jsonObject = new JSONObject(fragment.responseBody);
                                    // A reply containing a valid key, whatever its value, is
                                    // treated as an invalid session.
                                    if (jsonObject.has("valid")) {
                                        SharedPreferences sharedPreferences = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                        // Clears every MyPrefs entry, including userStudentId, the
                                        // session response and jwtToken, so AttendanceFragment's
                                        // student id check fails until they are saved again.
                                        sharedPreferences.edit().clear().apply();
                                        if (fragment.isAdded()) {
                                            DialogHelper.show(fragment.getActivity(),
                                                    "Invalid Session",
                                                    "Invalid Session unable to continue, Please login again.",
                                                    2);
                                        }
                                        ((MainActivity) fragment.requireActivity()).loadMenuItems();

                                        // Uses the parent fragment manager, whereas the
                                        // expired-session path uses the activity's support
                                        // manager; both replace the frame_container content.
                                        androidx.fragment.app.FragmentManager fm = fragment.getParentFragmentManager();
                                        FragmentTransaction trans = fm.beginTransaction();
                                        trans.replace(R.id.frame_container, new LoginFragment());
                                        trans.commit();
                                        // Leaves the try without reading AllCodes; control
                                        // continues at notifyDataSetChanged with the lists
                                        // unchanged.
                                        break parsing;
                                    }

                                    // A missing AllCodes array throws JSONException and ends in
                                    // the Invalid Reply dialog.
                                    JSONArray subjectCodes = jsonObject.getJSONArray("AllCodes");


                                    // currentRecord is reassigned for every record; after the
                                    // loop it holds only the last one.
                                    fragment.currentRecord = new SubjectRecord();

                                    for (int i = 0; i < subjectCodes.length(); i++) {
                                        // Each code names a top-level key that holds that
                                        // subject's object; for example,
                                        // {"AllCodes":["A1"],"A1":{"SubjectLevelPercentage":"75","Theory":{...}}}
                                        // reads the object stored under A1.
                                        JSONObject subjectData = jsonObject.getJSONObject(subjectCodes.get(i).toString());
                                        SubjectGroup group = new SubjectGroup();
                                        // optString gives an empty string when the key is absent,
                                        // which then fails parseDouble at the end of this
                                        // iteration.
                                        String percentage = subjectData.optString("SubjectLevelPercentage").trim();
                                        List<SubjectRecord> child = new ArrayList<>();


                                        // Theory and Practical each add one record and set
                                        // group.name; the other keys below may set it again, so
                                        // the last section read names the group.
                                        if (subjectData.has("Theory")) {
                                            JSONObject theoryData = subjectData.getJSONObject("Theory");
                                            String subjectName = theoryData.optString("SubjectName").trim();
                                            group.name = subjectName.trim();
                                            String theoryAttendanceType = theoryData.optString("AttendanceType").trim();
                                            String theoryClassesHeld = theoryData.optString("SubjectClassesHeld").trim();
                                            String theoryClassesAttended = theoryData.optString("SubjectClassesAttended").trim();
                                            String theoryAttendedPercentage = theoryData.optString("SubjectClassesAttendedPercentage").trim();

                                            // Each section gets its own record; the percentage is
                                            // shortened and given a % sign, while the held and
                                            // attended counts stay as the trimmed strings.
                                            fragment.currentRecord = new SubjectRecord();
                                            fragment.currentRecord.attendanceType = theoryAttendanceType;
                                            DecimalFormat df = new DecimalFormat("#.##");
                                            // An empty or non-numeric percentage throws
                                            // NumberFormatException, reported below as an invalid
                                            // reply. DecimalFormat "#.##" keeps at
                                            // most two decimals, e.g. 87.456 becomes "87.46" and
                                            // 90.0 becomes "90".
                                            double num = Double.parseDouble(theoryAttendedPercentage);
                                            String formatted = df.format(num);
                                            fragment.currentRecord.percentage = formatted + "%";
                                            fragment.currentRecord.classesAttended = theoryClassesAttended;
                                            fragment.currentRecord.classesHeld = theoryClassesHeld;

                                            child.add(fragment.currentRecord);
                                        }
                                        if (subjectData.has("Practical")) {
                                            JSONObject practicalData = subjectData.getJSONObject("Practical");
                                            String subjectName = practicalData.optString("SubjectName").trim();
                                            group.name = subjectName.trim();
                                            String practicalAttendanceType = practicalData.optString("AttendanceType").trim();
                                            String practicalClassesHeld = practicalData.optString("SubjectClassesHeld").trim();
                                            String practicalClassesAttended = practicalData.optString("SubjectClassesAttended").trim();
                                            String practicalAttendedPercentage = practicalData.optString("SubjectClassesAttendedPercentage").trim();

                                            fragment.currentRecord = new SubjectRecord();
                                            fragment.currentRecord.attendanceType = practicalAttendanceType;
                                            DecimalFormat df = new DecimalFormat("#.##");
                                            double num = Double.parseDouble(practicalAttendedPercentage);
                                            String formatted = df.format(num);
                                            fragment.currentRecord.percentage = formatted + "%";
                                            fragment.currentRecord.classesAttended = practicalClassesAttended;
                                            fragment.currentRecord.classesHeld = practicalClassesHeld;

                                            child.add(fragment.currentRecord);
                                        }

                                        String subjectCode = subjectCodes.get(i).toString();
                                        Iterator<String> attendanceKeys = subjectData.keys();
                                        while (attendanceKeys.hasNext()) {
                                            String key = attendanceKeys.next();
                                            // Totals, the subject-level percentage and the two
                                            // sections already handled are skipped; every other
                                            // key must hold an object, or getJSONObject throws and
                                            // the Invalid Reply dialog is shown.
                                            if (key.equalsIgnoreCase("TotalSubjectClasses") ||
                                                    key.equalsIgnoreCase("TotalSubjectClassesAtt") ||
                                                    key.equalsIgnoreCase("SubjectLevelPercentage") ||
                                                    (key.equalsIgnoreCase("Theory") || key.equalsIgnoreCase("Practical"))) {
                                                continue;
                                            }
                                            if (subjectData.has(key)) {
                                                JSONObject attendanceData = subjectData.getJSONObject(key);
                                                String subjectName = attendanceData.optString("SubjectName").trim();
                                                // Any code whose text contains null, such as the
                                                // "null" a JSON null entry turns into, names the
                                                // group Extra Curricular instead of the subject.
                                                group.name = subjectCode.contains("null") ? "Extra Curricular" : subjectName.trim();
                                                String attendanceType = attendanceData.optString("AttendanceType").trim();
                                                String classesHeld = attendanceData.optString("SubjectClassesHeld").trim();
                                                String classesAttended = attendanceData.optString("SubjectClassesAttended").trim();
                                                String attendedPercentage = attendanceData.optString("SubjectClassesAttendedPercentage").trim();

                                                fragment.currentRecord = new SubjectRecord();
                                                fragment.currentRecord.attendanceType = attendanceType;
                                                DecimalFormat df = new DecimalFormat("#.##");
                                                double num = Double.parseDouble(attendedPercentage);
                                                String formatted = df.format(num);
                                                fragment.currentRecord.percentage = formatted + "%";
                                                fragment.currentRecord.classesAttended = classesAttended;
                                                fragment.currentRecord.classesHeld = classesHeld;

                                                child.add(fragment.currentRecord);
                                            }
                                        }

                                        DecimalFormat df = new DecimalFormat("#.##");
                                        // The group percentage is formatted like the records, so
                                        // "75" becomes "75%" and "66.6667" becomes "66.67%".
                                        double num = Double.parseDouble(percentage);
                                        String formattedPercentage = df.format(num);
                                        group.percentage = formattedPercentage + "%";

                                        fragment.groups.add(group);
                                        // Keys the children by groups.get(i), which is the group
                                        // just added only when groups was empty before the loop
                                        // started.
                                        fragment.childItems.put(fragment.groups.get(i), child);
                                    }
                                } catch (JSONException | NumberFormatException jsonException) {
                                    jsonException.printStackTrace();
                                    if (fragment.isAdded()) {
                                        DialogHelper.show(fragment.requireActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
                                    }
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                            }
                            // Runs after the noData dialog, the invalid-session path, a full parse
                            // or a parse failure alike, but not after an expired session.
                            fragment.adapter.notifyDataSetChanged();
                        }
                    } else {
                        // This branch covers mode 0's failures: non-200 codes, I/O errors,
                        // timeouts or a missing signature.
                        if (fragment.isAdded()) {
                            fragment.progressBar.setVisibility(View.INVISIBLE);
                            DialogHelper.show(fragment.requireActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.", 0);
                        }
                    }
                    // Hides the progress bar on every path where the fragment is still added,
                    // including the session and parse outcomes.
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }



    }
}
