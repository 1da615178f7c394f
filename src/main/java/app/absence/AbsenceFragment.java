/*
 * Shows the absence dates of the student stored in the "MyPrefs" preferences, loaded by a
 * background fetch. onViewCreated reads the student id and session key and looks for a connected
 * network. If it finds one, it runs an AbsenceRequestTask of type 0 on the single-thread executor.
 * That task writes responseBody or lastError into this fragment's public fields and posts a
 * follow-up step to mainHandler, which fills dateList and refreshes dateAdapter. That step calls
 * isSessionExpired, which looks for the auth marker in responseBody and switches to a NewsFragment
 * when it is found.
 */
package app.absence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tasks.ToastCanceller;
import app.news.DateAdapter;
import app.news.AbsenceDetailAdapter;
import models.AbsenceDate;
import models.AbsenceDetail;

public class AbsenceFragment extends Fragment {
     /**
      * Made visible when a fetch is queued; the task's UI step hides it again.
      */
     public ProgressBar progressBar;


     /**
      * Filled on the main thread by the type 1 step of AbsenceRequestTask; dateAdapter is built
      * over this same instance, which is why the field is final and never replaced.
      */
     public final ArrayList<AbsenceDate> dateList = new ArrayList<>();
     /**
      * Cleared and refilled by the detail step of AbsenceRequestTask before detailAdapter is
      * notified.
      */
     public final ArrayList<AbsenceDetail> detailList = new ArrayList<>();
     public String selectedDate;
     public DateAdapter dateAdapter;
     public AbsenceDetailAdapter detailAdapter = null;

     public String sessionKey;
     public String studentId;

     /**
      * Written by the worker thread and read on the main thread after the handoff through
      * mainHandler; it starts empty so the contains checks never run on null before the first
      * fetch.
      */
     public String responseBody = "";
     public AlertDialog detailDialog;


     public AlertDialog.Builder dialogBuilder = null;
     /**
      * One thread, so fetches queued from this fragment run one at a time, in the order they were
      * queued.
      */
     public final ExecutorService executor = Executors.newSingleThreadExecutor();
     /**
      * Bound to the main looper, because the worker must hand view updates back to the main thread
      * through it.
      */
     public final Handler mainHandler = new Handler(Looper.getMainLooper());
     /**
      * Set by the worker on any failure; a non-null value makes the UI steps show the offline
      * dialog instead of parsing.
      */
     public Exception lastError;

     /**
      * Returns true when responseBody contains the {auth:required} marker, and then also dismisses
      * any open detail dialog, reloads the menu and swaps frame_container to a NewsFragment. An
      * exception in that work is printed and the method returns the current flag, so a failure
      * after the flag is set still reports true.
      */
     public final boolean isSessionExpired() {
          boolean expired = false;
          try {
               if (responseBody.contains("{auth:required}")) {
                    if(detailDialog != null){
                         detailDialog.dismiss();
                    }
                    expired = true;
                    ((MainActivity) requireActivity()).loadMenuItems();

                    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, new NewsFragment());
                    fragmentTransaction.commit();
            
                    final Toast toast = Toast.makeText(requireActivity(), "SESSION EXPIRED", Toast.LENGTH_LONG);
                    toast.show();
                    // The toast is handed to ToastCanceller after 600000 ms (ten minutes), on a
                    // handler tied to the calling thread's looper.
                    new Handler().postDelayed(new ToastCanceller(1,toast), 600000);
                    return true;
               }
          } catch (Exception e) {
               e.printStackTrace();
          }
          return expired;
     }

     @Override
     public final void onViewCreated(View view,
                               Bundle savedInstanceState){
          // Nothing is fetched unless userStudentId is stored, but the date list and its click
          // listener are set up either way.
          progressBar = view.findViewById(R.id.progressBarAbsence);

          final SharedPreferences userPrefs =
                  requireActivity().getSharedPreferences("MyPrefs",
                          Context.MODE_PRIVATE);
          if (userPrefs.contains("userStudentId")) {
               studentId = userPrefs.getString("userStudentId",
                       "");
               sessionKey = userPrefs.getString("response",
                       "");
               ConnectivityManager connMgr =
                       (ConnectivityManager)
                               requireActivity()
                                       .getApplicationContext()
                                       .getSystemService(Context.
                                               CONNECTIVITY_SERVICE);
               boolean connected = false;
               if (connMgr != null) {
                    // Checks each network that getAllNetworkInfo reports and starts the fetch on
                    // the first one in CONNECTED state; the break keeps a second connected network
                    // from queuing a second fetch.
                    NetworkInfo[] networks = connMgr.getAllNetworkInfo();
                    if (networks != null) {
                         for (NetworkInfo networkInfo : networks) {
                              if (networkInfo.getState() ==
                                      NetworkInfo.State.CONNECTED) {
                                   progressBar.setVisibility(View.VISIBLE);
                                   progressBar.setContentDescription("Loading Absence details");
                                   executor.execute(new AbsenceRequestTask(this,0));
                                   connected = true;
                                   break;
                              }
                         }
                    }
               }
               // Reached when there is no manager, no network list or no connected network.
               if (!connected) {
                    new AlertDialog.Builder(requireActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle("No Internet Connection")
                            .setMessage("Please check your internet connection and" +
                                    " try again")
                            .setPositiveButton("Ok", new EmptyClickListener()).show();
               }
          }

          final ListView dateListView =  view.findViewById(R.id.dateList);
          // The adapter wraps dateList itself, so rows added later appear once
          // notifyDataSetChanged is called.
          dateAdapter = new DateAdapter(getActivity(), dateList, 0);

          dateListView.setAdapter(dateAdapter);

          dateListView.setOnItemClickListener(new AbsenceDateClickListener(this));
     }

     @Override
     public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
          // attachToRoot is false because the fragment manager adds the returned view to the
          // container itself.
          return inflater.inflate(R.layout.absence_layout, group, false);
     }

    @Override
    public void onDestroy() {
        // The worker thread ends with the screen; a running fetch still finishes.
        executor.shutdown();
        super.onDestroy();
    }
}
