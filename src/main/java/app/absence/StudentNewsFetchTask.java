package app.absence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the news for a saved student (mode 0): fragment is the NewsFragment, studentId the
 * student id and sessionKey the saved session response.
 */
public final class StudentNewsFetchTask implements Runnable {
    /**
     * Only mode 0 does anything; with any other value run returns at once.
     */
    public final int mode;
    public final Object fragment;
    public final Object studentId;
    public final Object sessionKey;

    public StudentNewsFetchTask(Object fragment, Object studentId, Object sessionKey, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.studentId = studentId;
        this.sessionKey = sessionKey;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // These casts sit outside the try, so a wrong type throws ClassCastException out
                // of run and nothing is posted to the UI.
                String studentId = (String) this.studentId;
                String sessionKey = (String) this.sessionKey;
                NewsFragment fragment = (NewsFragment) this.fragment;
                try {

                    // Retrieve app version information
                    PackageInfo pInfo = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), 0);
                    String currentVersion = pInfo.versionName;
                    PackageInfo packageInfo = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES);
                    String originalSignature = packageInfo.signatures[0].toString();

                    // Construct URL and params
                    String baseUrl = "https://portal.campus.example/StudentCU/NewsAndEventsEnhanced.do?studentId=" + studentId
                            + "&params=";
                    String params = "sig=" + originalSignature
                            + "&currentVersion=" + currentVersion;
                    // The version and signature are encoded into a single params value together
                    // with the session key.
                    String url = baseUrl + LoginFragment.encrypt(params, sessionKey);

                    // Set up HTTP connection
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    // 300000 ms is five minutes for connecting and five more for reading.
                    urlConnection.setConnectTimeout(300000);
                    urlConnection.setReadTimeout(300000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-type", "application/json");

                    // Connect to the server
                    try {
                        urlConnection.connect();

                        // Check the response code
                        int responseCode = urlConnection.getResponseCode();

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = urlConnection.getInputStream();
                            // The body is decoded as UTF-8 whatever charset the server names, and
                            // each line gets a newline.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }
                            // responseJson changes only on HTTP 200; otherwise it keeps its
                            // previous value.
                            fragment.responseJson = stringBuilder.toString();

                            // Extract and store the JWT token from the response headers
                            String jwtToken = urlConnection.getHeaderField("sttok001");
                            // A missing or empty header keeps the stored jwtToken.
                            // ValueAddedAttendanceTask sends that token back in the same sttok001
                            // header.
                            if (jwtToken != null && !jwtToken.isEmpty()) {
                                fragment.prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = fragment.prefs.edit();
                                editor.putString("jwtToken", jwtToken);
                                editor.apply();
                            }

                        } else {
                            // This only prints; the error is recorded below, not thrown.
                            new Exception("HTTP Error: " + responseCode).printStackTrace();
                            fragment.fetchError = new Exception("HTTP Error: " + responseCode);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        fragment.fetchError = e;
                    } finally {
                        // Disconnect runs even when reading fails; any other exception skips the
                        // UI hand-off and posts the offline alert to the main thread.
                        urlConnection.disconnect();
                    }

                    // Update UI on the main thread
                    fragment.handler.post(new NewsFetchTask(fragment,1));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Views and dialogs belong to the main thread, so the alert is shown from there.
                    fragment.handler.post(() -> {
                        // The fragment may have left the screen during the fetch, and
                        // requireActivity would throw without this check.
                        if (fragment.isAdded()) {
                            fragment.progressBar.setVisibility(View.INVISIBLE);
                            NewsFragment.showAlert(fragment.requireActivity(),
                                    "Server Offline",
                                    "Our servers seem to be offline. Please try again later.");
                        }
                    });
                }
                break;
        }



    }
}
