package app.absence;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.belmebex.christuniversity.MainActivity;

import dialogs.DialogHelper;
import models.Lesson;
import com.google.android.material.tabs.TabLayoutMediator;
import tasks.ToastCanceller;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one of two steps against the same fragment: kind 0 downloads the timetable and then posts a
 * kind 1 loader through the fragment's handler, so parsing and view setup always come after the
 * download finishes.
 */
public final class TimetableLoader implements Runnable {
    // 0 downloads the timetable in the background, anything else shows it on the main thread
    public final int kind;
    public final TimetableFragment owner;

    public TimetableLoader(TimetableFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Any kind other than 0 takes the display path, so a new kind value has to be handled
        // before the default branch.
        switch (kind) {
            case 0:
                fetchTimetable();
                return;
            default:
                TimetableFragment f = owner;
                // Every step below touches the fragment's views and context, so it only runs while
                // f.isAdded() holds; otherwise the whole result is dropped.
                if (f.isAdded()) {
                    String response = f.response;
                    // Once the session-expired marker is seen, parsing is skipped, but the pager
                    // and tabs are still set up below with whatever the lists already hold.
                    boolean unauthorized = false;
                    try {
                        // If the download failed, response is still the fragment's initial "",
                        // which matches no marker and fails the JSON parse below ("Server Offline").
                        if(response.contains("{auth:required}")){
                            unauthorized = true;
                            Handler cancelHandler = (new Handler());
                            Toast finalToast = Toast.makeText(f.getActivity(), "SESSION EXPIRED", Toast.LENGTH_LONG);
                            finalToast.show();
                            // The canceller is posted 600000 ms (ten minutes) after the toast is
                            // shown.
                            cancelHandler.postDelayed(new ToastCanceller(1,finalToast), 600000);
                            Intent in = new Intent(f.requireActivity().getApplicationContext(), MainActivity.class);
                            f.startActivity(in);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(!unauthorized) {try {
                        // The marker is matched exactly as spelled here, so the server's text must
                        // match it character for character.
                        if(f.response.contains("{valid:flase}")){
                            try {
                                // Clearing MyPrefs also removes the jwtToken that fetchTimetable
                                // sends, so the next request goes out with an empty token.
                                f.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                                if (f.isAdded()) {
                                    f.progressBar.setVisibility(View.INVISIBLE);
                                    DialogHelper.show(f.requireActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.", 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            // A response that is not a JSON array throws JSONException, and the
                            // catch below turns that into the "Server Offline" dialog. Entries
                            // parsed before the error stay in the day lists.
                            JSONArray jsonarray = new JSONArray(f.response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                // Each entry lands in at most one day list. A WeekDay value that
                                // matches no day name, compared without regard to case, is
                                // silently skipped.
                                String weekday = jsonobject.get("WeekDay").toString().trim();
                                if (weekday.equalsIgnoreCase("Monday")) {
                                    String lesnumber = jsonobject.get("PeriodName").toString().trim();
                                    // This drops the first six characters of PeriodName and then
                                    // the parentheses. For example "Period(3)" becomes "3". A name
                                    // shorter than six characters throws
                                    // StringIndexOutOfBoundsException, which this catch does not
                                    // handle.
                                    lesnumber = lesnumber.substring(6);
                                    lesnumber = lesnumber.replace("(", "");
                                    lesnumber = lesnumber.replace(")", "");
                                    String subject = jsonobject.get("SubjectName").toString().trim();
                                    String code = jsonobject.get("Code").toString().trim();
                                    String startingtime = jsonobject.get("PeriodStart").toString().trim();
                                    // This keeps the HH:mm prefix, so "09:00:00" becomes "09:00".
                                    // A value shorter than five characters throws.
                                    startingtime = startingtime.substring(0, 5);
                                    String room = jsonobject.get("RoomNo").toString().trim();
                                    String endingtime = jsonobject.get("PeriodEnd").toString().trim();
                                    endingtime = endingtime.substring(0, 5);
                                    String block = jsonobject.get("BlockNo").toString().trim();
                                    Lesson tto = new Lesson();
                                    // A JSON null arrives here as the text "null", so it is
                                    // compared as a string. A missing room is shown as empty and a
                                    // missing block as "---".
                                    if (room.equalsIgnoreCase("null")) {
                                        tto.room = "";
                                    } else {
                                        tto.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        tto.block = "---";
                                    } else {
                                        tto.block = "(" + block + ")";
                                    }
                                    tto.number = lesnumber;
                                    tto.subject = subject;
                                    tto.startTime = startingtime;
                                    tto.code = code;
                                    // The leading dash lets the start and end times sit side by
                                    // side as a range, for example "09:00" and "-10:00".
                                    tto.endTime = "-" + endingtime;
                                    f.mondayLessons.add(tto);
                                    // The list is sorted again after every add, so it stays
                                    // ordered by Lesson's natural order at each step. Nothing here
                                    // clears these lists, so running this path again appends to
                                    // what is already there.
                                    Collections.sort(f.mondayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Tuesday")) {
                                    String lesnumber = jsonobject.get("PeriodName").toString().trim();
                                    lesnumber = lesnumber.substring(6);
                                    lesnumber = lesnumber.replace("(", "");
                                    lesnumber = lesnumber.replace(")", "");
                                    String subject = jsonobject.get("SubjectName").toString().trim();
                                    String code = jsonobject.get("Code").toString().trim();
                                    String startingtime = jsonobject.get("PeriodStart").toString().trim();
                                    startingtime = startingtime.substring(0, 5);
                                    String room = jsonobject.get("RoomNo").toString().trim();
                                    String endingtime = jsonobject.get("PeriodEnd").toString().trim();
                                    endingtime = endingtime.substring(0, 5);
                                    String block = jsonobject.get("BlockNo").toString().trim();
                                    Lesson tto = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        tto.room = "";
                                    } else {
                                        tto.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        tto.block = "---";
                                    } else {
                                        tto.block = "(" + block + ")";
                                    }
                                    tto.number = lesnumber;
                                    tto.subject = subject;
                                    tto.startTime = startingtime;
                                    tto.code = code;
                                    tto.endTime = "-" + endingtime;
                                    f.tuesdayLessons.add(tto);
                                    Collections.sort(f.tuesdayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Wednesday")) {
                                    String lesnumber = jsonobject.get("PeriodName").toString().trim();
                                    lesnumber = lesnumber.substring(6);
                                    lesnumber = lesnumber.replace("(", "");
                                    lesnumber = lesnumber.replace(")", "");
                                    String subject = jsonobject.get("SubjectName").toString().trim();
                                    String code = jsonobject.get("Code").toString().trim();
                                    String startingtime = jsonobject.get("PeriodStart").toString().trim();
                                    startingtime = startingtime.substring(0, 5);
                                    String room = jsonobject.get("RoomNo").toString().trim();
                                    String endingtime = jsonobject.get("PeriodEnd").toString().trim();
                                    endingtime = endingtime.substring(0, 5);
                                    String block = jsonobject.get("BlockNo").toString().trim();
                                    Lesson tto = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        tto.room = "";
                                    } else {
                                        tto.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        tto.block = "---";
                                    } else {
                                        tto.block = "(" + block + ")";
                                    }
                                    tto.number = lesnumber;
                                    tto.subject = subject;
                                    tto.startTime = startingtime;
                                    tto.code = code;
                                    tto.endTime = "-" + endingtime;
                                    f.wednesdayLessons.add(tto);
                                    Collections.sort(f.wednesdayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Thursday")) {
                                    String lesnumber = jsonobject.get("PeriodName").toString().trim();
                                    lesnumber = lesnumber.substring(6);
                                    lesnumber = lesnumber.replace("(", "");
                                    lesnumber = lesnumber.replace(")", "");
                                    String subject = jsonobject.get("SubjectName").toString().trim();
                                    String code = jsonobject.get("Code").toString().trim();
                                    String startingtime = jsonobject.get("PeriodStart").toString().trim();
                                    startingtime = startingtime.substring(0, 5);
                                    String room = jsonobject.get("RoomNo").toString().trim();
                                    String endingtime = jsonobject.get("PeriodEnd").toString().trim();
                                    endingtime = endingtime.substring(0, 5);
                                    String block = jsonobject.get("BlockNo").toString().trim();
                                    Lesson tto = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        tto.room = "";
                                    } else {
                                        tto.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        tto.block = "---";
                                    } else {
                                        tto.block = "(" + block + ")";
                                    }
                                    tto.number = lesnumber;
                                    tto.subject = subject;
                                    tto.startTime = startingtime;
                                    tto.code = code;
                                    tto.endTime = "-" + endingtime;
                                    f.thursdayLessons.add(tto);
                                    Collections.sort(f.thursdayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Friday")) {
                                    String lesnumber = jsonobject.get("PeriodName").toString().trim();
                                    lesnumber = lesnumber.substring(6);
                                    lesnumber = lesnumber.replace("(", "");
                                    lesnumber = lesnumber.replace(")", "");
                                    String subject = jsonobject.get("SubjectName").toString().trim();
                                    String code = jsonobject.get("Code").toString().trim();
                                    String startingtime = jsonobject.get("PeriodStart").toString().trim();
                                    startingtime = startingtime.substring(0, 5);
                                    String room = jsonobject.get("RoomNo").toString().trim();
                                    String endingtime = jsonobject.get("PeriodEnd").toString().trim();
                                    endingtime = endingtime.substring(0, 5);
                                    String block = jsonobject.get("BlockNo").toString().trim();
                                    Lesson tto = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        tto.room = "";
                                    } else {
                                        tto.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        tto.block = "---";
                                    } else {
                                        tto.block = "(" + block + ")";
                                    }
                                    tto.number = lesnumber;
                                    tto.subject = subject;
                                    tto.startTime = startingtime;
                                    tto.code = code;
                                    tto.endTime = "-" + endingtime;
                                    f.fridayLessons.add(tto);
                                    Collections.sort(f.fridayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Saturday")) {
                                    String lesnumber = jsonobject.get("PeriodName").toString().trim();
                                    lesnumber = lesnumber.substring(6);
                                    lesnumber = lesnumber.replace("(", "");
                                    lesnumber = lesnumber.replace(")", "");
                                    String subject = jsonobject.get("SubjectName").toString().trim();
                                    String code = jsonobject.get("Code").toString().trim();
                                    String startingtime = jsonobject.get("PeriodStart").toString().trim();
                                    startingtime = startingtime.substring(0, 5);
                                    String room = jsonobject.get("RoomNo").toString().trim();
                                    String endingtime = jsonobject.get("PeriodEnd").toString().trim();
                                    endingtime = endingtime.substring(0, 5);
                                    String block = jsonobject.get("BlockNo").toString().trim();
                                    Lesson tto = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        tto.room = "";
                                    } else {
                                        tto.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        tto.block = "---";
                                    } else {
                                        tto.block = "(" + block + ")";
                                    }
                                    tto.number = lesnumber;
                                    tto.subject = subject;
                                    tto.startTime = startingtime;
                                    tto.code = code;
                                    tto.endTime = "-" + endingtime;
                                    f.saturdayLessons.add(tto);
                                    Collections.sort(f.saturdayLessons);
                                }
                                if (weekday.equalsIgnoreCase("Sunday")) {
                                    String lesnumber = jsonobject.get("PeriodName").toString().trim();
                                    lesnumber = lesnumber.substring(6);
                                    lesnumber = lesnumber.replace("(", "");
                                    lesnumber = lesnumber.replace(")", "");
                                    String subject = jsonobject.get("SubjectName").toString().trim();
                                    String code = jsonobject.get("Code").toString().trim();
                                    String startingtime = jsonobject.get("PeriodStart").toString().trim();
                                    startingtime = startingtime.substring(0, 5);
                                    String room = jsonobject.get("RoomNo").toString().trim();
                                    String endingtime = jsonobject.get("PeriodEnd").toString().trim();
                                    endingtime = endingtime.substring(0, 5);
                                    String block = jsonobject.get("BlockNo").toString().trim();
                                    Lesson tto = new Lesson();
                                    if (room.equalsIgnoreCase("null")) {
                                        tto.room = "";
                                    } else {
                                        tto.room = room;
                                    }
                                    if (block.equalsIgnoreCase("null")) {
                                        tto.block = "---";
                                    } else {
                                        tto.setBlock("(" + block + ")");
                                    }
                                    tto.setNumber(lesnumber);
                                    tto.setSubject(subject);
                                    tto.setStartTime(startingtime);
                                    tto.setCode(code);
                                    tto.setEndTime("-" + endingtime);
                                    f.sundayLessons.add(tto);
                                    Collections.sort(f.sundayLessons);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        if(f.isAdded()){
                            f.progressBar.setVisibility(View.INVISIBLE);
                            DialogHelper.show(f.requireActivity(),"Server Offline","Our servers seem to be offline. Please try again later.",0);
                        }
                        e.printStackTrace();
                    }
                    // The adapter is built even after a failed or expired response, so the tabs
                    // always appear, possibly with empty days.
                    TimetablePagerAdapter adapter = new TimetablePagerAdapter(f, f, f.pages);
                    f.viewPager.setAdapter(adapter);
                    TabLayout tabLayout = f.tabLayout;
                    ViewPager2 viewPager = f.viewPager;
                    TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new DayTabStrategy(f));
                    // Attaching fills the tabs, keeps tab and page in step both ways and selects the
                    // current page's tab.
                    mediator.attach();
                    }
                    Calendar cal = java.util.Calendar.getInstance();
                    int day_int = cal.get(java.util.Calendar.DAY_OF_WEEK);
                    // The progress bar is hidden even when f.isAdded() failed above, so the fragment's
                    // view fields must still be reachable at that point.
                    f.progressBar.setVisibility(View.INVISIBLE);
                }
        }
    }

    private final void fetchTimetable() {
        TimetableFragment f = owner;
        HttpURLConnection connection = null;
        String json = null;

        try {
            String authParam;
            // The first package signature goes into the signed parameters as classId plus sig, and
            // LoginFragment.encrypt signs them with the fragment's signingKey.
            PackageInfo info = f.requireActivity().getPackageManager().getPackageInfo(f.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES);
            String signer = info.signatures[0].toString();
            authParam = "classId=" + f.classId + "&sig=" + signer;
            // The params query value is empty here, and the signed string is appended straight
            // after "params=".
            String baseUrl = "https://kp.christuniversity.in/StudentCU/TimeTable.do?studentId=" + f.studentId + "&params=" + "";
            String signedParams;
            String url;
            signedParams = LoginFragment.encrypt(authParam, f.signingKey);
            url = baseUrl + signedParams;
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both the connect and read timeouts are 300000 ms (five minutes), so on a stalled
            // network the next step waits up to that long.
            connection.setConnectTimeout(300000);
            connection.setReadTimeout(300000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-type", "application/json");
            // Without a stored jwtToken, the header is sent with an empty value.
            connection.setRequestProperty("sttok001", f.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("jwtToken", ""));
            int responseCode = connection.getResponseCode();
            // Only HTTP 200 updates f.response. On any other code or exception, the earlier
            // response (or the initial "") stays in place.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                String line;
                java.io.BufferedReader br = new java.io.BufferedReader(
                        new java.io.InputStreamReader(connection.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)
                );
                while ((line = br.readLine()) != null) {
                    // readLine drops line endings, so each line gets "\n" added back. The body
                    // therefore always ends with a newline, and JSONArray accepts that.
                    sb.append(line).append("\n");
                }
                json = sb.toString();
                f.response = json;
                br.close();
            } else {
                IOException httpException = new IOException("HTTP Error: " + responseCode);
                httpException.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Null only when the URL could not be built or opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
        
        // This is posted whether the fetch worked or not, so the display step always runs and
        // deals with the outcome itself.
        f.handler.post(new TimetableLoader(f, 1));
    }
}
