/*
 * Runs one step of the news download, chosen by mode. Mode 0 runs on the fragment's worker thread
 * and performs the HTTP request. It leaves either the body in responseJson or the failure in
 * fetchError, then posts a mode 2 task to the main-thread handler. The follow-up modes check that
 * the fragment is still attached and hide the progress bar, then show the update dialog, parse the
 * news into the shared list, or show the offline alert. Mode 0 must come first, because the later
 * modes only read what it stored on the fragment.
 */
package app.absence;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import db.CategoryStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class NewsFetchTask implements Runnable {
   /**
    * 0 selects the network step; 1 and every other value select a main-thread display step.
    */
   public final int mode;
   public final NewsFragment fragment;

   public NewsFetchTask(NewsFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      // Mode 0 downloads the news feed in the background; the other modes show the result on the main thread.
      switch (this.mode) {
      case 0: {
         try {
            // Both package lookups can throw; the outer catch turns any failure before the request
            // into the "Server Offline" alert, posted to the main thread, and no follow-up task.
            String versionName = fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), 0).versionName;
            // The query carries the signature and current version, encoded by LoginFragment.encrypt with an
            // empty second argument. The server can answer with the literal "updateAvailable"
            // instead of JSON.
            String url = "https://portal.example/StudentPortal/NewsAndEventsEnhanced.do?params="
                  + LoginFragment.encrypt("sig=" + fragment.requireActivity().getPackageManager().getPackageInfo(fragment.requireActivity().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0]
                  .toString() + "&currentVersion=" + versionName, "");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds: 300000 ms gives five minutes each for connecting
            // and for reading, so a stalled server keeps the progress bar up that long.
            connection.setConnectTimeout(300000);
            connection.setReadTimeout(300000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-type", "application/json");

            try {
               connection.connect();
               int responseCode = connection.getResponseCode();
               // Only a 200 status reads the body; any other code is recorded in fetchError, and
               // responseJson keeps whatever it held before.
               if (responseCode == HttpURLConnection.HTTP_OK) {
                  InputStream inputStream = connection.getInputStream();
                  BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                  StringBuilder stringBuilder = new StringBuilder();

                  // Each line gets a trailing newline, so a one-line reply of updateAvailable
                  // becomes exactly updateAvailable followed by a newline, the string the display
                  // steps compare against.
                  while (true) {
                     String line = reader.readLine();
                     if (line == null) {
                        break;
                     }

                     stringBuilder.append(line);
                     stringBuilder.append("\n");
                  }

                  fragment.responseJson = stringBuilder.toString();
                  Log.d("jSonString", fragment.responseJson);
                  // A non-empty sttok001 header replaces the stored jwtToken in MyPrefs; a missing
                  // or empty header keeps the old one, and apply() writes it asynchronously.
                  String newJwtToken = connection.getHeaderField("sttok001");
                  if (newJwtToken != null && !newJwtToken.isEmpty()) {
                     fragment.prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                     SharedPreferences.Editor editor = fragment.prefs.edit();
                     editor.putString("jwtToken", newJwtToken);
                     editor.apply();
                  }
               } else {
                  new Exception("HTTP Error: " + responseCode).printStackTrace();
                  fragment.fetchError = new Exception("HTTP Error: " + responseCode);
               }
            } catch (IOException e) {
               e.printStackTrace();
               fragment.fetchError = e;
            } finally {
               // Runs after success or an IOException, so the connection is released before the
               // follow-up is posted.
               connection.disconnect();
            }

            // Posted on both success and I/O failure; the mode 2 step tells them apart by checking
            // fetchError.
            fragment.handler.post(new NewsFetchTask(fragment, 2));
         } catch (Exception e) {
            e.printStackTrace();
            // Views and dialogs belong to the main thread, so the alert is shown from there.
            fragment.handler.post(() -> {
               // isAdded() gates every UI touch, because the fragment may have gone away while the request
               // ran.
               if (fragment.isAdded()) {
                  fragment.progressBar.setVisibility(View.INVISIBLE);
                  NewsFragment.showAlert(fragment.requireActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.");
               }
            });
         }

         return;
      }
      // Same checks as the default branch, but it returns before toast.show() when categories are
      // selected and newsItems is not empty, so only the empty cases produce a toast.
      case 1: {
         if (fragment.isAdded()) {
            fragment.progressBar.setVisibility(View.INVISIBLE);

            try {
               if (fragment.fetchError == null) {
                  // Checked before parsing because the update marker is not JSON; parsing it would
                  // throw inside parseNews and end in the Invalid Reply alert.
                  if (fragment.responseJson.equals("updateAvailable\n")) {
                     fragment.showUpdateDialog(fragment.requireActivity().getApplicationContext().getPackageName());
                  } else {
                     fragment.parseNews(fragment.responseJson);
                     fragment.newsAdapter.notifyDataSetChanged();
                     fragment.requireActivity().invalidateOptionsMenu();
                     Toast toast;
                     if (CategoryStore.getInstance(fragment.requireActivity()).getSelectedCategories().isEmpty()) {
                        toast = Toast.makeText(fragment.getContext(), "Please select categories in settings, to recieve News", Toast.LENGTH_SHORT);
                     } else {
                        if (!NewsFragment.newsItems.isEmpty()) {
                           return;
                        }

                        toast = Toast.makeText(fragment.getContext(), "No news available for selected categories", Toast.LENGTH_LONG);
                     }
                     toast.show();
                  }
               } else if (fragment.isAdded()) {
                  fragment.progressBar.setVisibility(View.INVISIBLE);
                  NewsFragment.showAlert(fragment.requireActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.");
               }
            } catch (NumberFormatException e) {
               // parseNews catches JSON errors itself, but Integer.parseInt on a missing or
               // non-numeric CategoryId throws NumberFormatException, which lands here with no
               // alert and with newsItems possibly partly filled.
               e.printStackTrace();
            }
         }

         return;
      }
      // The step that case 0 posts. parseNews refills NewsFragment.newsItems, the list the adapter
      // was given in onCreateView, so notifyDataSetChanged redraws it, and invalidateOptionsMenu
      // asks the activity to rebuild its menu.
      default: {
         if (fragment.isAdded()) {
            fragment.progressBar.setVisibility(View.INVISIBLE);

            try {
               if (fragment.fetchError == null) {
                  if (fragment.responseJson.equals("updateAvailable\n")) {
                     fragment.showUpdateDialog(fragment.requireActivity().getApplicationContext().getPackageName());
                  } else {
                     fragment.parseNews(fragment.responseJson);
                     fragment.newsAdapter.notifyDataSetChanged();
                     fragment.requireActivity().invalidateOptionsMenu();
                     Toast toast;
                     // With no selected categories, the short settings hint is shown; with
                     // selected categories but an empty list after parsing, the long no-news
                     // message is shown; otherwise no toast appears.
                     if (CategoryStore.getInstance(fragment.requireActivity()).getSelectedCategories().isEmpty()) {
                        toast = Toast.makeText(fragment.getContext(), "Please select categories in settings, to recieve News", Toast.LENGTH_SHORT);
                        toast.show();
                     } else if (NewsFragment.newsItems.isEmpty()) {
                        toast = Toast.makeText(fragment.getContext(), "No news available for selected categories", Toast.LENGTH_LONG);
                        toast.show();
                     }
                  }
               } else if (fragment.isAdded()) {
                  // Any failure recorded by case 0, whether an HTTP status or an I/O error, ends
                  // in the same Server Offline alert.
                  fragment.progressBar.setVisibility(View.INVISIBLE);
                  NewsFragment.showAlert(fragment.requireActivity(), "Server Offline", "Our servers seem to be offline. Please try again later.");
               }
            } catch (NumberFormatException e) {
               e.printStackTrace();
            }
         }

         return;
      }
      }
   }
}
