/*
 * Defers work to a Runnable whose branch is chosen by kind, with target and argument cast to the
 * types that branch expects. Kind 0 hands a Typeface to a ResourceSupport. Kind 1 requests absence
 * details for one date, stores the body or the error on the AbsenceFragment, then posts an
 * AbsenceRequestTask to that fragment's mainHandler. Kind 2 requests the semester result list,
 * then either starts an activity chosen from the reply and the course type or posts a dialog on
 * failure. Kinds 1 and 2 block on network I/O, so they must run off the Android main thread.
 */
package app.tasks;


import app.absence.AbsenceFragment;
import app.absence.AbsenceRequestTask;
import app.absence.LoginFragment;
import app.absence.ResultListFragment;
import dialogs.DialogHelper;


import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Debug;
import android.util.Log;


import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.RegularMarksCardActivity;
import com.belmebex.christuniversity.SupplementaryMarkscardActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// Runs one of several deferred actions, selected by kind.
public final class CategoryLoadTask implements Runnable
{
    /**
     * Selects the branch in run(): 0, 1 or 2; any other value makes run() do nothing.
     */
    public final int kind;
    /**
     * Cast in run() to ResourceSupport, AbsenceFragment or ResultListFragment for kinds 0, 1 and
     * 2; a mismatch throws ClassCastException.
     */
    public final Object target;
    /**
     * A Typeface for kind 0, the absence date string for kind 1, the course type string for kind
     * 2.
     */
    public final Object argument;

    /**
     * Takes target first and kind second; nothing is checked here, so a wrong pairing only fails
     * when run() casts.
     */
    public CategoryLoadTask(Object target, int kind, Object argument)
    {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
                ((ResourceSupport) this.target).deliverTypeface((Typeface) this.argument);
            break;
            case 1:
            {
                // These casts sit outside the try, so a wrong type escapes run() and no reply is
                // posted to the fragment.
                String absenceDate = (String) this.argument;
                AbsenceFragment absenceFragment = (AbsenceFragment) this.target;
                HttpURLConnection connection;
                // If requireContext() throws because the fragment is detached, the outer catch
                // records it in lastError, and the reply below is still posted.
                try
                {
                    // Waits only when a debugger is already attached; normal runs go straight to
                    // the request.
                    if (Debug.isDebuggerConnected()){
                        Debug.waitForDebugger();
                    }
                    PackageInfo packageInfo = absenceFragment.requireContext().getPackageManager().getPackageInfo(absenceFragment.requireContext().getPackageName(), PackageManager.GET_SIGNATURES);
                    String apkSignature = packageInfo.signatures[0].toString();
                    // studentId is sent in clear, while the date and signature are joined as
                    // dt=D&sig=S and encrypted with the fragment's sessionKey into params.
                    URL url = new URL("https://portal.example/StudentPortal/AbsenceDetailsExtra.do?studentId=" + absenceFragment.studentId + "&params=" + LoginFragment.encrypt("dt=" +absenceDate + "&sig=" + apkSignature, absenceFragment.sessionKey));

                    connection = (HttpURLConnection) url.openConnection();

                    connection.setInstanceFollowRedirects(true); // Follow redirects
                    // 60 * 1000 * 5 = 300000 ms, five minutes, applied separately to connecting
                    // and to reading.
                    int TIMEOUT = 60 * 1000 * 5;
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-type", "application/json");

                    // Sent as the sttok001 header; with no saved jwtToken the header value is an
                    // empty string.
                    String token = absenceFragment.requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("jwtToken", "");
                    connection.setRequestProperty("sttok001", token);
                    try {
                        connection.connect();
                        int responseCode = connection.getResponseCode();

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = connection.getInputStream();
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            // readLine drops each line terminator and a newline is re-added, so a
                            // reply a\r\nb is stored as a\nb\n; an empty reply stays empty.
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }

                            // Set only on HTTP 200; other outcomes leave responseBody as it was
                            // and report through lastError instead.
                            absenceFragment.responseBody = stringBuilder.toString();
                        } else {
                            // A non-200 code is reported through lastError, the same as an exception.
                            Exception error = new Exception("HTTP Error: " + responseCode);
                            error.printStackTrace();
                            absenceFragment.lastError = error;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        absenceFragment.lastError = e;
                    } finally {
                        // Runs after success, a non-200 code or an IOException alike, releasing
                        // the connection before the reply is posted.
                        connection.disconnect();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    absenceFragment.lastError = e;
                }
                // Always posted, on success or failure, so the fragment's handler thread can check
                // responseBody or lastError.
                absenceFragment.mainHandler.post(new AbsenceRequestTask(absenceFragment,2));
            break;
            }
            case 2:
            {
                // get exam resultdata from server
                String courseType = (String) this.argument;
                // As in kind 1, these casts happen before the try, so a wrong type does not lead
                // to the offline dialog.
                ResultListFragment resultListFragment = (ResultListFragment) this.target;
                try
                {
                    PackageInfo packageInfo = resultListFragment.requireContext().getPackageManager().getPackageInfo(resultListFragment.requireContext().getPackageName(), PackageManager.GET_SIGNATURES);
                    String apkSignature = packageInfo.signatures[0].toString();
                    URL url = new URL("https://portal.example/StudentPortal/RegularSemesterList.do?studentId=" + resultListFragment.studentId + "&params=" + LoginFragment.encrypt("sig=" + apkSignature, resultListFragment.sessionKey));

                    Log.d("MarksChoiceFrag", "API Url : " + url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // 60 * 1000 * 10 = 600000 ms, ten minutes, twice the absence request's limit.
                    int TIMEOUT = 60 * 1000 * 10;
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod("GET");

                    connection.setRequestProperty("Content-type", "application/json");
                    String token = resultListFragment.requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("jwtToken", "");
                    connection.setRequestProperty("sttok001", token);
                    // For error status codes this throws, the outer catch reports it, and no
                    // activity is started.
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    reader.close();
                    connection.disconnect();

                    resultListFragment.responseBody = stringBuilder.toString();
                    // A body containing {auth:required} skips the course-type choice and starts
                    // MainActivity instead.
                    if (!resultListFragment.responseBody.contains("{auth:required}"))
                    {
                        Intent intent;
                        // Matching ignores case, so REGULAR opens the regular marks card;
                        // supplementory must be spelled exactly so, and any other value returns
                        // without starting an activity or showing a dialog.
                        if ("regular".equalsIgnoreCase(courseType))
                            intent = new Intent(resultListFragment.requireContext().getApplicationContext(), RegularMarksCardActivity.class);
                        else if ("supplementory".equalsIgnoreCase(courseType))
                            intent = new Intent(resultListFragment.requireContext().getApplicationContext(), SupplementaryMarkscardActivity.class);
                        else return;
                        resultListFragment.startActivity(intent);
                        return;
                    }
                    // Reached only when the auth marker is present.
                    resultListFragment.startActivity(new Intent(resultListFragment.requireContext().getApplicationContext(), MainActivity.class));


                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // The tap must not end silently: the failed request is reported on the main thread.
                    resultListFragment.mainHandler.post(() -> {
                        // The lambda runs later on the main thread, when the fragment may already
                        // be detached; the dialog is shown only while it is still added.
                        if (resultListFragment.isAdded()) {
                            DialogHelper.show(resultListFragment.getActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.", 0);
                        }
                    });
                }

            break;
            }
        }
    }
}
