/*
 * Loads a student's attendance from the server and turns it into the attendance screen's totals
 * and per-subject groups, in two passes chosen by mode. Mode 0 performs the HTTP GET, stores the
 * body in the fragment's attendanceJson or an exception in loadError, then posts a mode-1 task to
 * the fragment's mainHandler. The other pass reads that fragment state and handles expired and
 * invalid sessions by navigating away. Otherwise it parses the JSON into summaryValues, groups and
 * childItems, saves the totals to "MyPrefs", fills and colours the total views, and refreshes the
 * adapter.
 */
package app.absence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

import dialogs.DialogHelper;
import models.SubjectGroup;
import models.SubjectRecord;
import tasks.ToastCanceller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance performs one pass selected by mode; fragment carries the state that both passes
 * read and write.
 */
public final class AttendanceTask implements Runnable {
    /**
     * 0 selects the network fetch; every other value selects the parse-and-display pass.
     */
    public final int mode;
    public final AttendanceFragment fragment;

    public AttendanceTask(AttendanceFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // Stays empty if the signature lookup fails, in which case the request is still
                // sent with an empty sig value.
                String signature = "";

                try {
                    // Only the first signing signature is used.
                    Signature[] signatures = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                    signature = signatures[0].toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String baseUrl = "https://portal.example/Student/Attendance.do?studentId=" + fragment.studentId + "&params=";
                    // The "sig=" string is run through LoginFragment.encrypt with the fragment's
                    // sessionKey and appended as the params query value.
                    String url = baseUrl + LoginFragment.encrypt("sig=" + signature, fragment.sessionKey);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The connect and read timeouts are each 300000 ms, that is, five minutes.
                    connection.setConnectTimeout(300000);
                    connection.setReadTimeout(300000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-type", "application/json");

                    SharedPreferences sharedPreferences = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    // The saved jwtToken goes in the sttok001 header; if none is stored, the
                    // header is sent with an empty value.
                    connection.setRequestProperty("sttok001", sharedPreferences.getString("jwtToken", ""));
                    // Perform the request
                    try {
                        connection.connect();

                        // Get the response code
                        int responseCode = connection.getResponseCode();

                        // Only a 200 reply fills attendanceJson; any other code records an
                        // exception in loadError, which makes the display pass show the offline
                        // dialog.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // Read the response content
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            StringBuilder responseBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Each line is re-terminated with a newline, so the stored body
                                // ends with one; JSONObject parsing accepts this trailing
                                // whitespace.
                                responseBuilder.append(line).append("\n");
                            }
                            fragment.attendanceJson = responseBuilder.toString();
                        } else {
                            // Handle error response
                            Exception e = new Exception("HTTP Error: " + responseCode);
                            e.printStackTrace();
                            fragment.loadError = new Exception("HTTP Error: " + responseCode);
                        }
                    } catch (IOException e) {
                        // Handle error
                        e.printStackTrace();
                        // Connection and read failures land here, and the finally block
                        // disconnects in both the success and failure cases.
                        fragment.loadError = e;
                    } finally {
                        // Disconnect
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Catches failures from building the URL, opening the connection or setting
                    // the method, all of which happen before any request is sent.
                    fragment.loadError = e;
                }
                // The display pass is posted after both a successful and a failed fetch.
                fragment.mainHandler.post(new AttendanceTask(fragment, 1));
            }
            default -> {
                // This is the same list as fragment.summaryValues, so the adds below are seen by
                // the fragment; indices 0, 1 and 2 hold classes held, classes present and
                // percentage, in that order.
                ArrayList<String> totals = fragment.summaryValues;
                // If the fragment has detached, the pass returns before touching any views,
                // leaving the progress bar as it was.
                if (!fragment.isAdded()) return;
                boolean sessionExpired = false;
                try {
                    // If attendanceJson is null after a failed fetch, this call throws, the catch
                    // below swallows the exception, and the flow continues to the loadError
                    // branch.
                    if (fragment.attendanceJson.contains("{auth:required}")){
                        // Set before navigating, so parsing is still skipped even if a later call
                        // in this block throws.
                        sessionExpired = true;
                        ((MainActivity) fragment.requireActivity()).loadMenuItems();
                        FragmentManager fragManager = fragment.requireActivity().getSupportFragmentManager();
                        FragmentTransaction fragTransaction = fragManager.beginTransaction();
                        fragTransaction.replace(R.id.frame_container, new NewsFragment());
                        fragTransaction.commit();
                        Toast toast = Toast.makeText(fragment.getActivity(), "SESSION EXPIRED", Toast.LENGTH_LONG);
                        toast.show();

                        Handler handler = new Handler();
                        // A ToastCanceller holding this toast is posted to run 600000 ms later.
                        handler.postDelayed(new ToastCanceller(1, toast), 600000L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!sessionExpired) {
                    if (fragment.loadError == null) {
                        String response = fragment.attendanceJson;

                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply with a "valid" key is treated as an invalid session: every
                            // stored preference, including jwtToken, is cleared, and the user is
                            // sent to LoginFragment.
                            if (obj.has("valid")) {
                                // Totals stay empty on this path, and this flag keeps the "Server
                                // Offline" dialog from appearing as well.
                                fragment.sessionInvalid = true;
                                SharedPreferences preferences = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.apply();
                                if (fragment.isAdded()) {
                                    DialogHelper.show(fragment.getActivity(), "Invalid Session", "Invalid Session unable to continue, Please login again.", 2);
                                }
                                ((MainActivity) fragment.requireActivity()).loadMenuItems();
                                FragmentManager fragManager = fragment.getParentFragmentManager();
                                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                                fragTransaction.replace(R.id.frame_container, new LoginFragment());
                                fragTransaction.commit();
                            } else {
                                // optString yields an empty string for a missing key, so these
                                // three adds run whenever the reply parses and lacks "valid".
                                String totalClasses = obj.optString("TotalClasses");
                                String totalClassesPresent = obj.optString("totalClassesPresent");
                                String totalPercentage = obj.optString("TotalPercentage");

                                totals.add(totalClasses);
                                totals.add(totalClassesPresent);
                                totals.add(totalPercentage);

                                // The totals are added before this point, so a missing AllCodes
                                // array still leaves three entries for display, while the
                                // JSONException ends subject parsing.
                                JSONArray subjectCodes = obj.getJSONArray("AllCodes");
                                fragment.currentRecord = new SubjectRecord();

                                for (int j = 0; j < subjectCodes.length(); j++) {
                                    // Each code names a sibling key of the top-level object, and
                                    // that key holds the subject's data.
                                    JSONObject subjectObject = obj.getJSONObject(subjectCodes.get(j).toString());

                                    String percentage = subjectObject.optString("SubjectLevelPercentage");
                                    percentage = percentage.trim();

                                    // One group is made per code; its name is overwritten by each
                                    // section found, so the last of Theory, Practical and any
                                    // other keys wins.
                                    SubjectGroup group = new SubjectGroup();
                                    ArrayList<SubjectRecord> records = new ArrayList<>();

                                    // Handle "Theory"
                                    if (subjectObject.has("Theory")) {
                                        // Theory and Practical each add one record when present;
                                        // the generic loop below excludes them so they are not
                                        // counted twice.
                                        JSONObject theoryObject = subjectObject.getJSONObject("Theory");

                                        String theoryName = theoryObject.optString("SubjectName");
                                        theoryName = theoryName.trim();
                                        group.name = theoryName.trim();

                                        String theoryAttendanceType = theoryObject.optString("AttendanceType");
                                        theoryAttendanceType = theoryAttendanceType.trim();

                                        String theoryClassesHeld = theoryObject.optString("SubjectClassesHeld");
                                        theoryClassesHeld = theoryClassesHeld.trim();

                                        String theoryClassesAttended = theoryObject.optString("SubjectClassesAttended");
                                        theoryClassesAttended = theoryClassesAttended.trim();

                                        String theoryAttendedPercentage = theoryObject.optString("SubjectClassesAttendedPercentage");
                                        theoryAttendedPercentage = theoryAttendedPercentage.trim();

                                        fragment.currentRecord = new SubjectRecord();
                                        fragment.currentRecord.attendanceType = theoryAttendanceType;
                                        // The percent sign is appended here, so an absent field
                                        // gives just "%".
                                        fragment.currentRecord.percentage = theoryAttendedPercentage + "%";
                                        fragment.currentRecord.classesAttended = theoryClassesAttended;
                                        fragment.currentRecord.classesHeld = theoryClassesHeld;
                                        records.add(fragment.currentRecord);
                                    }

                                    // Handle "Practical"
                                    if (subjectObject.has("Practical")) {
                                        JSONObject practicalObject = subjectObject.getJSONObject("Practical");

                                        String practicalName = practicalObject.optString("SubjectName");
                                        practicalName = practicalName.trim();
                                        group.name = practicalName.trim();

                                        String practicalAttendanceType = practicalObject.optString("AttendanceType");
                                        practicalAttendanceType = practicalAttendanceType.trim();

                                        String practicalClassesHeld = practicalObject.optString("SubjectClassesHeld");
                                        practicalClassesHeld = practicalClassesHeld.trim();

                                        String practicalClassesAttended = practicalObject.optString("SubjectClassesAttended");
                                        practicalClassesAttended = practicalClassesAttended.trim();

                                        String practicalAttendedPercentage = practicalObject.optString("SubjectClassesAttendedPercentage");
                                        practicalAttendedPercentage = practicalAttendedPercentage.trim();

                                        fragment.currentRecord = new SubjectRecord();
                                        fragment.currentRecord.attendanceType = practicalAttendanceType;
                                        fragment.currentRecord.percentage = practicalAttendedPercentage + "%";
                                        fragment.currentRecord.classesAttended = practicalClassesAttended;
                                        fragment.currentRecord.classesHeld = practicalClassesHeld;
                                        records.add(fragment.currentRecord);
                                    }

                                    // Handle other subjects
                                    String subjectCode = subjectCodes.get(j).toString();
                                    // Every key except the three total keys and the two sections
                                    // above is read as an attendance object; a non-object value
                                    // throws JSONException, which stops parsing of all remaining
                                    // codes.
                                    Iterator<String> keys = subjectObject.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (!key.equalsIgnoreCase("TotalSubjectClasses") && !key.equalsIgnoreCase("TotalSubjectClassesAtt") &&
                                                !key.equalsIgnoreCase("SubjectLevelPercentage") && !key.equalsIgnoreCase("Theory") && !key.equalsIgnoreCase("Practical") &&
                                                subjectObject.has(key)) {
                                            JSONObject attendanceObject = subjectObject.getJSONObject(key);

                                            String subjectName = attendanceObject.optString("SubjectName");
                                            subjectName = subjectName.trim();
                                            // A code whose text contains "null" is labelled Extra
                                            // Curricular instead of using the record's
                                            // SubjectName.
                                            if (subjectCode.contains("null")) {
                                                group.name = "Extra Curricular";
                                            } else {
                                                group.name = subjectName.trim();
                                            }

                                            String attendanceType = attendanceObject.optString("AttendanceType");
                                            attendanceType = attendanceType.trim();

                                            String classesHeld = attendanceObject.optString("SubjectClassesHeld");
                                            classesHeld = classesHeld.trim();

                                            String classesAttended = attendanceObject.optString("SubjectClassesAttended");
                                            classesAttended = classesAttended.trim();

                                            String attendedPercentage = attendanceObject.optString("SubjectClassesAttendedPercentage");
                                            attendedPercentage = attendedPercentage.trim();

                                            fragment.currentRecord = new SubjectRecord();
                                            fragment.currentRecord.attendanceType = attendanceType;
                                            fragment.currentRecord.percentage = attendedPercentage + "%";
                                            fragment.currentRecord.classesAttended = classesAttended;
                                            fragment.currentRecord.classesHeld = classesHeld;
                                            records.add(fragment.currentRecord);
                                        }
                                    }

                                    // Add total percentage
                                    group.percentage = percentage + "%";

                                    // Adding the subject to SubjectGroup -> ArrayList<SubjectRecord>
                                    fragment.groups.add(group);
                                    // This uses index j, which matches the group just added only
                                    // while groups was empty before parsing. A second load would
                                    // link the details to the wrong group.
                                    fragment.childItems.put(fragment.groups.get(j), records);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON lands here with totals still empty, so
                            // this dialog and the offline dialog below are both shown unless
                            // sessionInvalid is set.
                            if (fragment.isAdded()) {
                                DialogHelper.show(fragment.getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
                            }
                        } catch (Exception e) {
                            // Any other failure during parsing is only logged, and the totals and
                            // adapter updates below still run.
                            e.printStackTrace();
                        }

                        // These views are looked up on the activity, not on the fragment's own
                        // view.
                        TextView totalClassesPresent = fragment.requireActivity().findViewById(R.id.totalClassesPresent);
                        TextView totalClasses = fragment.requireActivity().findViewById(R.id.totalClasses);
                        TextView totalPercentage = fragment.requireActivity().findViewById(R.id.totalPercentage);

                        if (!totals.isEmpty()) {
                            //SharedPref
                            SharedPreferences myPrefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor myEdit = myPrefs.edit();
                            // The raw reply is cached along with the three totals; indices 1, 0
                            // and 2 go to totalClassesPresentT, totalClassesT and
                            // pretotalPercentageT.
                            myEdit.putString("attendance", fragment.attendanceJson);
                            myEdit.putString("totalClassesPresentT", totals.get(1));
                            myEdit.putString("totalClassesT", totals.get(0));
                            myEdit.putString("pretotalPercentageT", totals.get(2));
                            myEdit.apply();

                            //Set Values
                            totalClassesPresent.setText(totals.get(1));
                            totalClasses.setText(totals.get(0));
                            totalPercentage.setText(totals.get(2) + "%");

                            //Set Colors
                            try {
                                double total = Double.parseDouble(totals.get(2));
                                // The bands are: below 75 is low, from 75 up to below 85 is mid,
                                // and 85 or more is high; for example, "80.4" gives total_mid and
                                // "85" gives total_high.
                                int background = total < 75.0 ? R.drawable.total_low :
                                        total < 85.0 ? R.drawable.total_mid : R.drawable.total_high;

                                totalPercentage.setBackgroundResource(background);
                                totalClasses.setBackgroundResource(background);
                                totalClassesPresent.setBackgroundResource(background);
                            } catch (NumberFormatException e) {
                                // A missing or non-numeric TotalPercentage leaves the totals uncoloured.
                                e.printStackTrace();
                                DialogHelper.show(fragment.getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
                            }
                        } else if (!fragment.sessionInvalid) {
                            if (fragment.isAdded()) {
                                fragment.progressBar.setVisibility(View.INVISIBLE);
                                DialogHelper.show(fragment.getActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.", 0);
                            }
                        }
                        // Runs after every fetch without loadError, even when parsing failed
                        // partway, so any groups added before the failure are shown.
                        fragment.adapter.notifyDataSetChanged();

                    } else {
                        // Reached when the fetch recorded loadError, such as a non-200 status or a
                        // connection failure.
                        if (fragment.isAdded()) {
                            fragment.progressBar.setVisibility(View.INVISIBLE);
                            DialogHelper.show(fragment.getActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.", 0);
                        }
                    }
                }
                // Runs for the expired, invalid and normal outcomes alike; only the
                // detached-fragment return at the top skips it.
                fragment.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
