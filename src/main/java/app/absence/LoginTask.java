/*
 * Performs a login in two stages chosen by action. Stage 0 runs on the fragment's worker thread:
 * it builds an encrypted query from fragment.registerNo, sends a GET with the stored token header,
 * saves the token the server returns, and leaves either responseBody or loginError on the
 * fragment. It then posts a new LoginTask with action 1 to the fragment's main-thread handler.
 * There the reply is parsed as JSON, student details and the authenticated flag go to the
 * "MyPrefs" preferences, and the screen moves to NewsFragment, shows a wrong-credentials toast, or
 * shows a server-offline dialog before the progress dialog is dismissed.
 */
package app.absence;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;
import android.widget.Toast;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;
import com.belmebex.christuniversity.SplashScreenActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import dialogs.DialogHelper;

public final class LoginTask implements Runnable {
    /**
     * 0 selects the network stage; any other value selects the main-thread result stage.
     */
    public final int action;
    public final LoginFragment fragment;
    public final ProgressDialog dialog;

    public LoginTask(LoginFragment fragment, ProgressDialog dialog, int action) {
        this.action = action;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void run() {

        switch(action) {

                case 0: {
                        // Any failure in this first block is printed and does not stop the request
                        // below.
                        try {
                        Signature[] sigs = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                        Signature digitalSignature = sigs[0];
                            Log.e("Digital signature:", "");
                            Toast.makeText(fragment.requireActivity(), "Aggregate Attendance is " + fragment.prefs.getString("percent", "0") + "%", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) { e.printStackTrace(); }

                        try {
                            String signature = SplashScreenActivity.signature;
                            // Only the register number is URL-encoded here; the whole query is
                            // then encrypted and sent as params. The already encrypted password is
                            // URL-encoded, so "+" becomes "%2B" and "/" becomes "%2F", while the
                            // "*" padding stays as it is.
                            String query = "registerNo="+URLEncoder.encode(fragment.registerNo, "utf-8")+"&sig="+signature;
                            String params = LoginFragment.encrypt(query, "");
                            String urlStr = "https://portal.example/Student/Login.do?params="+params+"&pass="+URLEncoder.encode(fragment.encryptedPassword, "utf-8");
                            URL url = new URL(urlStr);
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            // 300000 ms is five minutes, applied to connecting and to reading.
                            urlConnection.setConnectTimeout(300000);
                            urlConnection.setReadTimeout(300000);
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setRequestProperty("Content-type", "application/json");
                            SharedPreferences prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            // The token saved by the previous login, or an empty string if none
                            // was saved, goes out in the sttok001 header.
                            String jwtToken = prefs.getString("jwtToken", "");
                            urlConnection.setRequestProperty("sttok001",jwtToken);

                            try {
                                // Connect to the server
                                urlConnection.connect();
                                // The returned token is stored before the status is checked, so it
                                // replaces the saved one on error replies too.
                                String newJwtToken = urlConnection.getHeaderField("sttok001");
                                // Store JWT in SharedPreferences
                                SharedPreferences sharedPref = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("jwtToken", newJwtToken);
                                editor.apply();
                                int responseCode = urlConnection.getResponseCode();
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    // Read data from input stream
                                    InputStream inputStream = urlConnection.getInputStream();
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                                    StringBuilder stringBuilder = new StringBuilder();
                                    String line;
                                    // Each line is appended with a newline; the JSON parser in
                                    // stage 1 tolerates that whitespace.
                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line).append("\n");
                                    }
                                    fragment.responseBody = stringBuilder.toString();
                                } else {
                                    // A non-200 status such as 500 becomes loginError "HTTP Error:
                                    // 500". responseBody keeps its earlier value, which stage 1
                                    // then does not read.
                                    new Exception("HTTP Error: " + responseCode).printStackTrace();
                                    fragment.loginError = new Exception("HTTP Error: " + responseCode);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                fragment.loginError = e;
                            } finally {
                                // Runs after both the success and the error path, including
                                // IOExceptions from connect or read.
                                urlConnection.disconnect(); // Disconnect after processing response
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            fragment.loginError = e;
                        } catch (IOException e) {
                            e.printStackTrace();
                            fragment.loginError = e;
                        }
                        // Posted on every path through stage 0, so stage 1 runs on the main thread
                        // once the request has finished or failed.
                        fragment.handler.post(new LoginTask(fragment, dialog, 1));
                        break;
                    }

                default: {

                    // A fragment that has left its activity is skipped, since the steps below call
                    // requireActivity.
                    if (!fragment.isAdded()) {
                        break;
                    }

                    if (fragment.loginError == null) {
                        String response = fragment.responseBody;
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A reply without the Authenticated key leaves authenticated null.
                            // That null is stored as it is and leads to the server-offline dialog
                            // further down.
                            if (jsonObject.has("Authenticated")) {
                                fragment.authenticated = jsonObject.optString("Authenticated");
                            }

                            if ("true".equalsIgnoreCase(fragment.authenticated)) {
                                String studentId = jsonObject.optString("studentId");
                                String classId = jsonObject.optString("classId");
                                String studentName = jsonObject.optString("Student Name");
                                String aggAttenPerc = jsonObject.optString("aggAttenPerc");
                                String responseForDisplay = jsonObject.optString("response");
                                fragment.prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = fragment.prefs.edit();
                                editor.putString("userStudentId", studentId);
                                editor.putString("userClassId", classId);
                                // Stored as the name plus the register number, so name "N" and
                                // register number "123" give "N (123)".
                                editor.putString("userName", studentName + " (" + fragment.registerNo + ")");
                                // optString yields "" for a missing key, so the guard keeps any
                                // earlier percent instead of overwriting it with an empty value.
                                if (jsonObject.has("aggAttenPerc")) {
                                    editor.putString("percent", aggAttenPerc);
                                }
                                editor.putString("authenticated", fragment.authenticated);
                                editor.putString("response", responseForDisplay);
                                editor.apply();
                            } else {
                                // On any other value, including "false" and null, only the flag is
                                // written, so details from an earlier successful login remain.
                                fragment.prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor2 = fragment.prefs.edit();
                                editor2.putString("authenticated", fragment.authenticated);
                                editor2.apply();
                            }
                        } catch (JSONException e) {
                            // A body that does not parse as a JSON object ends the stage here.
                            DialogHelper.show(fragment.requireActivity(), "Server Offline", "Our servers seems to be offline, Please try again later.", 0);
                            e.printStackTrace();
                            // The alert is shown; the outcome checks below would show it again.
                            dialog.dismiss();
                            break;
                        }

                        // Success reloads the activity's menu before the frame container is
                        // replaced with a new NewsFragment.
                        if (fragment.authenticated != null && fragment.authenticated.equalsIgnoreCase("true")) {
                            ((MainActivity)fragment.requireActivity()).loadMenuItems();
                            androidx.fragment.app.FragmentManager fragMgr = fragment.requireActivity().getSupportFragmentManager();
                            FragmentTransaction trans = fragMgr.beginTransaction();
                            NewsFragment newsFragment = new NewsFragment();
                            trans.replace(R.id.frame_container, newsFragment);
                            trans.commit();
                        } else if (fragment.authenticated != null && fragment.authenticated.equalsIgnoreCase("false")) {
                            Toast.makeText(fragment.requireActivity(), "Register No. or Password is not correct", Toast.LENGTH_SHORT).show();
                        } else if (fragment.isAdded()) {
                            FragmentActivity ctx = fragment.requireActivity();
                            DialogHelper.show(ctx, "Server Offline",
                                    "Our servers seems to be offline, Please try again later.", 0);
                        }
                    } else if (fragment.isAdded()) {
                        FragmentActivity ctx = fragment.getActivity();
                        DialogHelper.show(ctx, "Server Offline", "Our servers seems to be offline, Please try again later.", 0);
                    }
                    // Reached after every outcome for an attached fragment, so the progress dialog
                    // opened in onClick closes here.
                    dialog.dismiss();
                    break;
                }

        }
    }
}
