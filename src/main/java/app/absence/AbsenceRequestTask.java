/*
 * Runs the absence fetch and its follow-up UI work as one Runnable, with taskType choosing the
 * step. Type 0 runs on the fragment's executor. It builds the request URL from the student id and
 * an encrypted signature parameter, sends a GET with the stored jwtToken in the sttok001 header,
 * and saves the body in fragment.responseBody or the failure in fragment.lastError. It then posts
 * a type 1 task to fragment.mainHandler, which parses responseBody as a JSON array of dates into
 * fragment.dateList. Any other type parses the body as details into fragment.detailList. Both UI
 * steps check isAdded and isSessionExpired first, and both clear MyPrefs and open LoginFragment
 * when the invalid-session marker is found.
 */
package app.absence;

import android.content.SharedPreferences;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

import dialogs.DialogHelper;
import models.AbsenceDate;
import models.AbsenceDetail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AbsenceRequestTask implements Runnable {
     public final AbsenceFragment fragment;

     /**
      * 0 is the network fetch, 1 is the date-list UI step, and any other value is the detail UI
      * step.
      */
     public final int taskType;

     public AbsenceRequestTask(AbsenceFragment fragment,int taskType) {
          this.taskType = taskType;
          this.fragment = fragment;
     }

     @Override
     public final void run() {
          switch (taskType) {
               case 0:
                    try {
                         // requireActivity throws if the fragment has been detached by now; the
                         // outer catch records that in lastError and the UI step is still posted.
                         PackageManager pm = fragment.requireActivity().getPackageManager();
                         PackageInfo packageInfo = pm.getPackageInfo(
                                 fragment.requireActivity().getPackageName(),
                                 PackageManager.GET_SIGNATURES
                         );
                         // Only the first signing entry is used; if there is none, the array
                         // access throws and the exception ends up in lastError.
                         String sig = packageInfo.signatures[0]
                                 .toString();


                         // studentId and sessionKey come from SharedPreferences in onViewCreated and may be
                         // empty strings if those keys were stored empty.
                         String urlString =
                                     "https://portal.example/StudentPortal/AbsenceDetails.do?studentId="
                                         + fragment.studentId
                                         + "&params="
                                         + LoginFragment.encrypt("sig="+sig,
                                         fragment.sessionKey);


                         URL url = new URL(urlString);
                         HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                         // Connect and read timeouts are each 600000 ms, so a stalled server can
                         // hold the single worker thread for up to ten minutes per phase.
                         connection.setConnectTimeout(600000);
                         connection.setReadTimeout(600000);
                         connection.setRequestMethod("GET");
                         connection.setRequestProperty("Content-type", "application/json");

                         SharedPreferences userPreferences = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                         // The header carries jwtToken from MyPrefs, or an empty string when no
                         // token is stored.
                         connection.setRequestProperty("sttok001",userPreferences.getString("jwtToken",
                                 ""));


                         try {
                              connection.connect();
                              int responseCode = connection.getResponseCode();
                              // Only a 200 reply stores a body. Any other code is recorded as an
                              // "HTTP Error" exception and responseBody keeps its previous value.
                              if (responseCode == HttpURLConnection.HTTP_OK) {
                                   InputStream in = connection.getInputStream();
                                   BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                                   StringBuilder sb = new StringBuilder();

                                   String line;

                                   // readLine strips line endings, so each line gets a newline
                                   // appended; a non-empty body therefore always ends with a
                                   // newline.
                                   while((line = reader.readLine()) != null) {
                                        sb.append(line).append("\n");
                                   }

                                   fragment.responseBody = sb.toString();
                              } else {
                                   Exception ex = new Exception("HTTP Error: " + responseCode);
                                   ex.printStackTrace();
                                   fragment.lastError = ex;
                              }
                         } catch (Exception e) {
                              fragment.lastError = e;
                         } finally {
                              // Runs whether the read succeeded or threw, so the connection is
                              // released before the UI step is posted.
                              connection.disconnect();
                         }
                    } catch (Exception e) {
                         fragment.lastError = e;
                    }

                    // Reached after a success and after any caught exception, so a UI step follows
                    // every fetch attempt.
                    fragment.mainHandler.post(new AbsenceRequestTask(fragment,1));
                    return;
               case 1:
                    // Works on the fragment's own list, which is not cleared here, so each
                    // successful parse appends to the rows already present.
                    ArrayList<AbsenceDate> dateArrayList = fragment.dateList;
                    // isAdded() is checked before any UI work; if it is false, nothing is shown and the
                    // progress bar is left as is.
                    if(fragment.isAdded()) {
                         // On an expired session, isSessionExpired has already switched screens,
                         // and this step goes straight to hiding the progress bar.
                         if (!fragment.isSessionExpired()) {
                              // lastError is reset before the dialog, so a later UI step does not
                              // report the same failure again.
                              if (fragment.lastError != null) {
                                   fragment.lastError = null;
                                   fragment.progressBar.setVisibility(View.INVISIBLE);
                                   if(fragment.isAdded()){
                                        fragment.progressBar.setVisibility(View.INVISIBLE);
                                        DialogHelper.show(
                                                fragment.getActivity(),"Server Offline",
                                                "Our servers seem to be offline. Please try again later.",
                                                0
                                        );
                                   }
                              } else {
                                   String data = fragment.responseBody;

                                   try {
                                        // The invalid-session marker is checked as a substring
                                        // before parsing; any other body must be a JSON array, or
                                        // JSONException sends control to the Invalid Reply dialog.
                                        if (!data.contains("{valid:flase}")) {
                                             JSONArray dateJsonArray = new JSONArray(data);
                                             JSONObject dateJsonObject;
                                             String date;
                                             String count;
                                             String day;
                                             AbsenceDate absenceThisDay;

                                             // Each element needs Date, Day and Count keys. A
                                             // missing key throws JSONException and ends the loop,
                                             // keeping the rows added so far. For example,
                                             // {"Date":" d1 ","Day":"Mon","Count":2} becomes an
                                             // AbsenceDate with date "d1", day "Mon" and count
                                             // "2".
                                             for(int i = 0; i < dateJsonArray.length(); ++i) {
                                                  dateJsonObject = dateJsonArray.getJSONObject(i);
                                                  date = dateJsonObject.get("Date").toString().trim();
                                                  day = dateJsonObject.get("Day").toString().trim();
                                                  count = dateJsonObject.get("Count").toString().trim();
                                                  absenceThisDay = new AbsenceDate();
                                                  absenceThisDay.date = date;
                                                  absenceThisDay.day = day;
                                                  absenceThisDay.count = count;
                                                  dateArrayList.add(absenceThisDay);
                                             }
                                        } else {
                                             // Clears every key in MyPrefs, including
                                             // userStudentId, so onViewCreated fetches nothing
                                             // until a new login stores the id again.
                                             fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                                             if(fragment.isAdded()){
                                                 DialogHelper.show(
                                                          fragment.requireActivity(),"Invalid Session",
                                                          "Invalid Session unable to continue, Please login again.",2
                                                  );
                                             }
                                             ((MainActivity) fragment.requireActivity()).loadMenuItems();
                                             FragmentManager fragmentManager = fragment.getParentFragmentManager();
                                             FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                             fragmentTransaction.replace(R.id.frame_container, new LoginFragment());
                                             // Committed with commit(), as in the other screen swaps in
                                             // this class.
                                             fragmentTransaction.commit();
                                        }
                                   }catch (JSONException e){
                                        if(fragment.isAdded()){
                                             DialogHelper.show(
                                                     fragment.requireActivity(),"Invalid Reply",
                                                     "We might be receiving invalid response from our" +
                                                             " servers, Please try again later.",
                                                     0
                                             );
                                        }
                                        e.printStackTrace();
                                   }
                                   // Runs after both the parse and the error paths, so a bad reply
                                   // or an empty array also shows this toast when the list is
                                   // empty.
                                   if(dateArrayList.isEmpty()) Toast.makeText(fragment.getActivity(), "No Data Available", Toast.LENGTH_SHORT).show();
                                   fragment.dateAdapter.notifyDataSetChanged();
                              }
                         }

                         // Hides the bar for every outcome while the fragment is added, including
                         // an expired session.
                         fragment.progressBar.setVisibility(View.INVISIBLE);
                    }
                    return;
               // Detail step: it parses whatever responseBody currently holds and does no network
               // work itself.
               default:
                    if(fragment.isAdded() && !fragment.isSessionExpired()) {
                         ArrayList<AbsenceDetail> detailArrayList = fragment.detailList;
                         if (fragment.lastError != null) {
                              if(fragment.isAdded()){
                                   DialogHelper.show(
                                           fragment.requireActivity(),"Server Offline",
                                           "Our servers seems to be offline, Please try again later.",
                                           0
                                   );
                              }
                         } else {
                              String data = fragment.responseBody;
                              // Cleared first so that only the latest reply is shown; after a
                              // parse failure, the rows added before the bad element remain.
                              detailArrayList.clear();

                              try {
                                   if (!data.contains("{valid:flase}")) {
                                        JSONArray detailsJson = new JSONArray(data);

                                        // Each element needs Code, Date, Period and CoCurricular
                                        // keys. For example,
                                        // {"Code":"C1","Date":"x","Period":"2","CoCurricular":" No
                                        // "} gives code "C1", period "2" and activity "No".
                                        for(int i = 0; i < detailsJson.length(); ++i) {
                                             JSONObject detailJson = detailsJson.getJSONObject(i);
                                             String code = detailJson.get("Code").toString().trim();
                                             // the Date field must be present, its value is not used
                                             detailJson.get("Date").toString();
                                             String period = detailJson.get("Period").toString().trim();
                                             String coCurricular = detailJson.getString("CoCurricular").trim();
                                             AbsenceDetail detail = new AbsenceDetail();

                                             detail.period = period;
                                             detail.code = code;
                                             detail.activity = coCurricular;
                                             detailArrayList.add(detail);
                                        }
                                   } else {
                                        fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                                        if(fragment.isAdded()){
                                             DialogHelper.show(
                                                     fragment.getActivity(),"Invalid Session",
                                                     "Invalid Session unable to continue," +
                                                             " Please login again.",2
                                             );
                                        }
                                        ((MainActivity) fragment.requireActivity()).loadMenuItems();
                                        FragmentManager fragmentManager = fragment.getParentFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.frame_container, new LoginFragment());
                                        fragmentTransaction.commit();
                                   }
                              } catch (JSONException e) {
                                   e.printStackTrace();
                                   if(fragment.isAdded()){
                                        DialogHelper.show(
                                                fragment.getActivity(),"Invalid Reply",
                                                "We might be receiving invalid response from our" +
                                                        " servers, Please try again later.",
                                                0
                                        );
                                   }
                              }

                              new ListView(fragment.requireActivity()).setAdapter(fragment.detailAdapter);
                              // detailAdapter must be set before this step runs, because it is
                              // dereferenced here.
                              fragment.detailAdapter.notifyDataSetChanged();
                         }
                    }

                    return;
          }
     }
}
