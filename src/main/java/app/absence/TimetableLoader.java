/*
 * Downloads the student's timetable and turns it into seven sorted day lists that a pager of day
 * tabs then shows. A TimetableLoader with kind 0 sends the network request and stores the body in
 * fragment.response. It then always posts a second TimetableLoader with kind 1 to
 * fragment.handler. That second run reads the same field, checks it for the session-expired and
 * rejected markers, parses the JSON array into Lesson objects, and installs the
 * TimetablePagerAdapter and tab mediator. The two instances share state only through the
 * fragment's fields and its MyPrefs preferences.
 */
package app.absence;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.belmebex.christuniversity.MainActivity;

import dialogs.DialogHelper;
import models.Lesson;
import com.google.android.material.tabs.TabLayoutMediator;
import tasks.ToastCanceller;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable, so the same class serves both as the background download step and, once posted to the
 * fragment's handler, as the display step; only the kind field picks which.
 */
public final class TimetableLoader implements Runnable {
    // 0 downloads the timetable in the background, anything else shows it on the main thread
    public final int kind;
    /**
     * Both instances use this fragment: it carries the request inputs (studentId, classId,
     * sessionKey), the downloaded response, the seven day lists and the views.
     */
    public final TimetableFragment fragment;

    public TimetableLoader(TimetableFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Every kind other than 0 falls to the display branch, so 1, the value fetchTimetable
        // posts, is not the only value that shows the timetable.
        switch (kind) {
            case 0:
                // The download posts the display step itself, so no caller needs to follow up with
                // kind 1.
                fetchTimetable();
                return;
            default:
                // Every step below touches the fragment's views and context, so it only runs while
                // fragment.isAdded() holds; otherwise the whole result is dropped.
                if (fragment.isAdded()) {
                    // Only the session-expired check uses this local copy; the later checks and
                    // the parse read fragment.response directly.
                    String response = fragment.response;
                    // Once the session-expired marker is seen, parsing and the pager and tab setup
                    // below are skipped.
                    boolean unauthorized = false;
                    // The catch covers calls that need an attached activity, such as
                    // requireActivity, which throws IllegalStateException when there is none; the
                    // exception is only printed.
                    try {
                        // If the download failed, response is still the fragment's initial "",
                        // which matches no marker and fails the JSON parse below ("Server Offline").
                        if(response.contains("{auth:required}")){
                            unauthorized = true;
                            Toast toast = Toast.makeText(fragment.getActivity(), "SESSION EXPIRED", Toast.LENGTH_LONG);
                            toast.show();
                            // new Handler() binds to the looper of the thread running this step,
                            // which Android requires to have one; after 600000 ms, ten minutes, it
                            // runs a ToastCanceller holding this toast.
                            new Handler().postDelayed(new ToastCanceller(1,toast), 600000);
                            // unauthorized stays true after this, so the parsing and pager setup
                            // are skipped, but the progress bar is still hidden at the end.
                            fragment.startActivity(new Intent(fragment.requireActivity().getApplicationContext(), MainActivity.class));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // If the block above throws before unauthorized is set, it stays false and
                    // processing continues here as for a normal response.
                    if(!unauthorized) {try {
                        // The rejected-response marker is checked on the raw text before any
                        // parsing; when it matches, no lessons are added and the parse is skipped,
                        // but the adapter is still set below.
                        if(fragment.response.contains("{valid:flase}")){
                            try {
                                // clear() removes every entry in MyPrefs, jwtToken included, so a
                                // later fetchTimetable sends an empty sttok001 header.
                                fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                                // Same guard as the outer branch; the dialog needs an attached
                                // activity.
                                if (fragment.isAdded()) {
                                    fragment.progressBar.setVisibility(View.INVISIBLE);
                                    DialogHelper.show(fragment.requireActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.", 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // A top-level JSON array is required; an object, empty text or other
                            // non-JSON text throws JSONException, which reaches the catch at the
                            // end and shows the offline dialog.
                            JSONArray lessonsJson = new JSONArray(fragment.response);
                            // Each element is one lesson, and an empty array adds nothing. Lessons
                            // added before a later element fails stay in their day lists, because
                            // the catch below does not undo them.
                            for (int i = 0; i < lessonsJson.length(); i++) {
                                // getJSONObject and the get calls below throw JSONException when
                                // an element is not an object or a key is missing, ending the loop
                                // at that element.
                                JSONObject lessonJson = lessonsJson.getJSONObject(i);
                                // The trimmed day name is compared without case, so "monday " and
                                // "MONDAY" both match; a name outside the seven adds no lesson.
                                // The seven if blocks are separate, but one string can match at
                                // most one of them.
                                String weekday = lessonJson.get("WeekDay").toString().trim();
                                if (weekday.equalsIgnoreCase("Monday")) {
                                    String number = lessonJson.get("PeriodName").toString().trim();
                                    // Drops the first six characters and then every round bracket:
                                    // "Period(3)" becomes "(3)" and then "3". A value shorter than
                                    // six characters makes substring throw
                                    // StringIndexOutOfBoundsException, which the JSONException
                                    // catch below does not handle.
                                    number = number.substring(6);
                                    number = number.replace("(", "");
                                    number = number.replace(")", "");
                                    String subject = lessonJson.get("SubjectName").toString().trim();
                                    String code = lessonJson.get("Code").toString().trim();
                                    String startTime = lessonJson.get("PeriodStart").toString().trim();
                                    // Keeps the first five characters, so "09:00:00" gives
                                    // "09:00"; shorter text throws
                                    // StringIndexOutOfBoundsException, as with the period name.
                                    startTime = startTime.substring(0, 5);
                                    String room = lessonJson.get("RoomNo").toString().trim();
                                    String endTime = lessonJson.get("PeriodEnd").toString().trim();
                                    // Cut the same way as the start, so "10:00:00" gives "10:00"
                                    // before the dash is added below.
                                    endTime = endTime.substring(0, 5);
                                    String block = lessonJson.get("BlockNo").toString().trim();
                                    Lesson lesson = new Lesson();
                                    // org.json returns JSONObject.NULL for a JSON null, and its
                                    // toString() is "null", so this test catches both a JSON null
                                    // and the literal text; either one gives an empty room.
                                    if (room.equalsIgnoreCase("null")) {
                                        lesson.room = "";
                                    } else {
                                        lesson.room = room;
                                    }
                                    // A null block shows as "---"; any other value is wrapped in
                                    // brackets, so 4 becomes "(4)".
                                    if (block.equalsIgnoreCase("null")) {
                                        lesson.block = "---";
                                    } else {
                                        lesson.block = "(" + block + ")";
                                    }
                                    lesson.number = number;
                                    lesson.subject = subject;
                                    lesson.startTime = startTime;
                                    lesson.code = code;
                                    // Stored with a leading dash, so "10:00" becomes "-10:00".
                                    lesson.endTime = "-" + endTime;
                                    // mondayLessons is the list that TimetablePagerAdapter hands
                                    // to the page at position 0. Nothing in this class clears the
                                    // day lists, so each display run adds to whatever they already
                                    // hold.
                                    fragment.mondayLessons.add(lesson);
                                    // Sorting after every add keeps the list in Lesson's natural
                                    // order at all times, whatever order the server sends; that
                                    // order comes from Lesson.compareTo.
                                    Collections.sort(fragment.mondayLessons);
                                }
                                // Tuesday through Sunday repeat the Monday steps field for field
                                // and differ only in the list they fill, so a change to the
                                // parsing must be made in all seven blocks.
                                if (weekday.equalsIgnoreCase("Tuesday")) {
                                    String number = lessonJson.get("PeriodName").toString().trim();
                                    number = number.substring(6);
                                    number = number.replace("(", "");
                                    number = number.replace(")", "");
                                    String subject = lessonJson.get("SubjectName").toString().trim();
                                    String code = lessonJson.get("Code").toString().trim();
                                    String startTime = lessonJson.get("PeriodStart").toString().trim();
                                    startTime = startTime.substring(0, 5);
                                    String room = lessonJson.get("RoomNo").toString().trim();
                                    String endTime = lessonJson.get("PeriodEnd").toString().trim();
                                    endTime = endTime.substring(0, 5);
                                    String block = lessonJson.get("BlockNo").toString().trim();
                                    Lesson lesson = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        lesson.room = "";
                                    } else {
                                        lesson.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        lesson.block = "---";
                                    } else {
                                        lesson.block = "(" + block + ")";
                                    }
                                    lesson.number = number;
                                    lesson.subject = subject;
                                    lesson.startTime = startTime;
                                    lesson.code = code;
                                    lesson.endTime = "-" + endTime;
                                    fragment.tuesdayLessons.add(lesson);
                                    Collections.sort(fragment.tuesdayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Wednesday")) {
                                    String number = lessonJson.get("PeriodName").toString().trim();
                                    number = number.substring(6);
                                    number = number.replace("(", "");
                                    number = number.replace(")", "");
                                    String subject = lessonJson.get("SubjectName").toString().trim();
                                    String code = lessonJson.get("Code").toString().trim();
                                    String startTime = lessonJson.get("PeriodStart").toString().trim();
                                    startTime = startTime.substring(0, 5);
                                    String room = lessonJson.get("RoomNo").toString().trim();
                                    String endTime = lessonJson.get("PeriodEnd").toString().trim();
                                    endTime = endTime.substring(0, 5);
                                    String block = lessonJson.get("BlockNo").toString().trim();
                                    Lesson lesson = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        lesson.room = "";
                                    } else {
                                        lesson.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        lesson.block = "---";
                                    } else {
                                        lesson.block = "(" + block + ")";
                                    }
                                    lesson.number = number;
                                    lesson.subject = subject;
                                    lesson.startTime = startTime;
                                    lesson.code = code;
                                    lesson.endTime = "-" + endTime;
                                    fragment.wednesdayLessons.add(lesson);
                                    Collections.sort(fragment.wednesdayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Thursday")) {
                                    String number = lessonJson.get("PeriodName").toString().trim();
                                    number = number.substring(6);
                                    number = number.replace("(", "");
                                    number = number.replace(")", "");
                                    String subject = lessonJson.get("SubjectName").toString().trim();
                                    String code = lessonJson.get("Code").toString().trim();
                                    String startTime = lessonJson.get("PeriodStart").toString().trim();
                                    startTime = startTime.substring(0, 5);
                                    String room = lessonJson.get("RoomNo").toString().trim();
                                    String endTime = lessonJson.get("PeriodEnd").toString().trim();
                                    endTime = endTime.substring(0, 5);
                                    String block = lessonJson.get("BlockNo").toString().trim();
                                    Lesson lesson = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        lesson.room = "";
                                    } else {
                                        lesson.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        lesson.block = "---";
                                    } else {
                                        lesson.block = "(" + block + ")";
                                    }
                                    lesson.number = number;
                                    lesson.subject = subject;
                                    lesson.startTime = startTime;
                                    lesson.code = code;
                                    lesson.endTime = "-" + endTime;
                                    fragment.thursdayLessons.add(lesson);
                                    Collections.sort(fragment.thursdayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Friday")) {
                                    String number = lessonJson.get("PeriodName").toString().trim();
                                    number = number.substring(6);
                                    number = number.replace("(", "");
                                    number = number.replace(")", "");
                                    String subject = lessonJson.get("SubjectName").toString().trim();
                                    String code = lessonJson.get("Code").toString().trim();
                                    String startTime = lessonJson.get("PeriodStart").toString().trim();
                                    startTime = startTime.substring(0, 5);
                                    String room = lessonJson.get("RoomNo").toString().trim();
                                    String endTime = lessonJson.get("PeriodEnd").toString().trim();
                                    endTime = endTime.substring(0, 5);
                                    String block = lessonJson.get("BlockNo").toString().trim();
                                    Lesson lesson = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        lesson.room = "";
                                    } else {
                                        lesson.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        lesson.block = "---";
                                    } else {
                                        lesson.block = "(" + block + ")";
                                    }
                                    lesson.number = number;
                                    lesson.subject = subject;
                                    lesson.startTime = startTime;
                                    lesson.code = code;
                                    lesson.endTime = "-" + endTime;
                                    fragment.fridayLessons.add(lesson);
                                    Collections.sort(fragment.fridayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Saturday")) {
                                    String number = lessonJson.get("PeriodName").toString().trim();
                                    number = number.substring(6);
                                    number = number.replace("(", "");
                                    number = number.replace(")", "");
                                    String subject = lessonJson.get("SubjectName").toString().trim();
                                    String code = lessonJson.get("Code").toString().trim();
                                    String startTime = lessonJson.get("PeriodStart").toString().trim();
                                    startTime = startTime.substring(0, 5);
                                    String room = lessonJson.get("RoomNo").toString().trim();
                                    String endTime = lessonJson.get("PeriodEnd").toString().trim();
                                    endTime = endTime.substring(0, 5);
                                    String block = lessonJson.get("BlockNo").toString().trim();
                                    Lesson lesson = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        lesson.room = "";
                                    } else {
                                        lesson.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        lesson.block = "---";
                                    } else {
                                        lesson.block = "(" + block + ")";
                                    }
                                    lesson.number = number;
                                    lesson.subject = subject;
                                    lesson.startTime = startTime;
                                    lesson.code = code;
                                    lesson.endTime = "-" + endTime;
                                    fragment.saturdayLessons.add(lesson);
                                    Collections.sort(fragment.saturdayLessons);
                                }
                                // The Sunday block sets most fields through setter methods rather
                                // than by direct assignment; the room and a null block are still
                                // assigned directly.
                                if (weekday.equalsIgnoreCase("Sunday")) {
                                    String number = lessonJson.get("PeriodName").toString().trim();
                                    number = number.substring(6);
                                    number = number.replace("(", "");
                                    number = number.replace(")", "");
                                    String subject = lessonJson.get("SubjectName").toString().trim();
                                    String code = lessonJson.get("Code").toString().trim();
                                    String startTime = lessonJson.get("PeriodStart").toString().trim();
                                    startTime = startTime.substring(0, 5);
                                    String room = lessonJson.get("RoomNo").toString().trim();
                                    String endTime = lessonJson.get("PeriodEnd").toString().trim();
                                    endTime = endTime.substring(0, 5);
                                    String block = lessonJson.get("BlockNo").toString().trim();
                                    Lesson lesson = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        lesson.room = "";
                                    } else {
                                        lesson.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        lesson.block = "---";
                                    } else {
                                        lesson.setBlock("(" + block + ")");
                                    }
                                    lesson.setNumber(number);
                                    lesson.setSubject(subject);
                                    lesson.setStartTime(startTime);
                                    lesson.setCode(code);
                                    lesson.setEndTime("-" + endTime);
                                    // sundayLessons is the list that the pager hands to
                                    // SundayFragment at position 6.
                                    fragment.sundayLessons.add(lesson);
                                    Collections.sort(fragment.sundayLessons);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A JSON failure shows the same offline dialog as the rejected marker, but
                        // does not clear the stored preferences.
                        if(fragment.isAdded()){
                            fragment.progressBar.setVisibility(View.INVISIBLE);
                            DialogHelper.show(fragment.requireActivity(),"Server Offline","Our servers seem to be offline. Please try again later.",0);
                        }
                        // After a parse failure, control continues to the adapter setup below,
                        // which shows the lessons added before the error.
                        e.printStackTrace();
                    }
                    // The adapter is built even after a failed or rejected response, so the tabs
                    // appear, possibly with empty days.
                    TimetablePagerAdapter adapter = new TimetablePagerAdapter(fragment, fragment, fragment.pages);
                    // Each display run sets a new adapter, which replaces any earlier one on the
                    // same ViewPager2.
                    fragment.viewPager.setAdapter(adapter);
                    // Tab labels and pages both follow position, 0 for Monday through 6 for
                    // Sunday; if fragment.pages held more than seven entries, position 7 would be
                    // labelled Monday again by the modulo and get an empty MondayFragment.
                    TabLayoutMediator mediator = new TabLayoutMediator(fragment.tabLayout, fragment.viewPager, new DayTabStrategy(fragment));
                    // Attaching fills the tabs, keeps tab and page in step both ways and selects the
                    // current page's tab.
                    mediator.attach();
                    }
                    // The progress bar is hidden after any response, an expired one included.
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }
        }
    }

    /**
     * Runs a blocking HTTP request, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Every exception is caught and printed, and the display step is
     * always posted at the end.
     */
    private final void fetchTimetable() {
        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection connection = null;

        try {
            // The first package signature goes into the signed parameters as classId plus sig, and
            // LoginFragment.encrypt signs them with the fragment's sessionKey.
            PackageInfo info = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            // If the fragment is detached by now, requireActivity throws IllegalStateException;
            // the catch below absorbs it, the display step is still posted, and its isAdded()
            // check then drops the result.
            String signature = info.signatures[0].toString();
            String authParam = "classId=" + fragment.classId + "&sig=" + signature;
            // The signed string is appended straight after "params=".
            String baseUrl = "https://kp.christuniversity.in/StudentCU/TimeTable.do?studentId=" + fragment.studentId + "&params=";
            String signedParams = LoginFragment.encrypt(authParam, fragment.sessionKey);
            String url = baseUrl + signedParams;
            // openConnection does not connect yet; the request goes out when getResponseCode is
            // called below.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 300000 ms is five minutes, applied separately to connecting and to each read, so a
            // stalled server can hold this thread that long per wait before the display step runs.
            connection.setConnectTimeout(300000);
            connection.setReadTimeout(300000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-type", "application/json");
            // The token comes from the MyPrefs entry jwtToken, or "" when it is absent, for
            // example after the rejected-response branch in run() has cleared the preferences.
            connection.setRequestProperty("sttok001", fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("jwtToken", ""));
            // Sends the request and waits for the status line; an IOException here goes straight
            // to the catch.
            int responseCode = connection.getResponseCode();
            // Only HTTP 200 updates fragment.response. On any other code or exception, the earlier
            // response (or the initial "") stays in place.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                String line;
                // The body is decoded as UTF-8, whatever charset the server declares.
                java.io.BufferedReader br = new java.io.BufferedReader(
                        new java.io.InputStreamReader(connection.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)
                );
                while ((line = br.readLine()) != null) {
                    // readLine drops line endings, so a newline is appended to every line, the
                    // last one included; the JSONArray parse in run() is not affected by that
                    // trailing whitespace.
                    sb.append(line).append("\n");
                }
                // Written on this background thread and read by the display step after the handler
                // post below.
                fragment.response = sb.toString();
                br.close();
            } else {
                // The exception is only created and printed, never thrown, so a non-200 status
                // ends quietly and keeps the earlier response.
                IOException httpException = new IOException("HTTP Error: " + responseCode);
                httpException.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Null only when the URL could not be built or opened.
            if (connection != null) {
                // Runs whether the download succeeded, got a non-200 status or threw.
                connection.disconnect();
            }
        }
        
        // Posted after success and failure alike, so the display step always runs on the handler's
        // thread and decides from fragment.response what to show.
        fragment.handler.post(new TimetableLoader(fragment, 1));
    }
}
