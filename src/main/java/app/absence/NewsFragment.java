/*
 * Shows the news feed screen and an attendance badge in the toolbar. onCreateView must run first,
 * because it creates the static newsItems list, binds it to a NewsAdapter and loads the MyPrefs
 * preferences that the later steps read. onViewCreated checks connectivity and category selection,
 * then queues a fetch on the single-thread executor, and the fetch posts its result back through
 * the main-looper handler. There parseNews refills newsItems and saves categories and the
 * attendance percent; on an invalid session it clears the stored login and swaps in LoginFragment.
 * The saved percent is what onResume turns into the badge.
 */
package app.absence;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.belmebex.christuniversity.MainActivity;
import com.belmebex.christuniversity.R;

import app.news.NewsAdapter;
import compat.AlertParams;
import db.CategoryStore;
import dialogs.AlertBuilder;
import models.NewsCategory;
import models.NewsItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
   /**
    * A single worker thread, so queued fetches run one at a time in submission order.
    */
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   public final Handler handler = new Handler(Looper.getMainLooper());
   public SharedPreferences prefs;
   public ProgressBar progressBar;
   /**
    * Static and replaced on each onCreateView; the fetch tasks read it through the class rather
    * than through an instance.
    */
   public static ArrayList<NewsItem> newsItems;
   /**
    * Written by the network step and read by the display step; it holds the raw body with a
    * newline after every line.
    */
   public String responseJson;
   /**
    * Set by the network step on a non-200 status or an I/O error; while it is non-null, the
    * display step shows the offline alert instead of parsing.
    */
   public Exception fetchError;
   public NewsAdapter newsAdapter;

   /**
    * Builds a non-cancelable alert whose only button is OK, so back presses do not close it; it
    * creates and shows a dialog, so callers must be on the main thread.
    */
   public static void showAlert(Activity activity, String title, String message) {
      AlertBuilder builder = new AlertBuilder(activity);
      AlertParams params = builder.params;
      params.title = title;
      params.message = message;
      params.positiveButtonText = "OK";
      params.positiveButtonListener = new EmptyClickListener();
      params.cancelable = false;
      builder.create().show();
   }

   @Override
   public final void onPause() {
      // Removes the attendance badge when the fragment pauses, so onResume can add it again without
      // making a copy.
      super.onPause();
      Toolbar toolbar = this.requireActivity().findViewById(R.id.toolbar);
      View notifCountView = toolbar.findViewWithTag("custom_notif_count");
      if (notifCountView != null) {
         toolbar.removeView(notifCountView);
      }
   }

   @Override
   public final void onResume() {
      super.onResume();
      SharedPreferences myPrefs = this.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
      // The badge appears only once an attendance percent has been saved, which parseNews does
      // when the reply carries AttendanceAgg.
      if (myPrefs.contains("percent")) {
         Toolbar toolbar = this.requireActivity().findViewById(R.id.toolbar);
         if (toolbar.findViewWithTag("custom_notif_count") == null) {
            LayoutInflater inflater = LayoutInflater.from(this.requireContext());
            View notifCountView = inflater.inflate(R.layout.attendance_badge, toolbar, false);
            notifCountView.setTag("custom_notif_count");
            TextView attendanceCountView = notifCountView.findViewById(R.id.attendanceCount);
            String attendanceString = myPrefs.getString("percent", "0");
            attendanceCountView.setText("Att. " + attendanceString + "%");
            String attendanceStringForGradient = myPrefs.getString("percent", "0");
            // The stored string must parse as a number, or Double.parseDouble throws
            // NumberFormatException here.
            double percent = Double.parseDouble(attendanceStringForGradient);
            // Colour bands: below 75 is low, 75 up to but not including 85 is mid, and 85 and
            // above is high; for example, a stored 80.5 picks the mid drawable and the text reads
            // Att. 80.5%.
            attendanceCountView.setBackgroundResource(percent < 75.0 ? R.drawable.attendance_badge_low
                  : percent < 85.0 ? R.drawable.attendance_badge_mid : R.drawable.attendance_badge_high);
            Toolbar.LayoutParams countViewParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countViewParams.gravity = Gravity.END;
            // 15 dp is turned into pixels with the screen density and truncated by the int cast,
            // e.g. 30 px at density 2.0, or 39 px from 39.375 at 2.625.
            countViewParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0F, this.getResources().getDisplayMetrics());
            toolbar.addView(notifCountView, countViewParams);
            attendanceCountView.setOnClickListener(new ActionClickListener(1, this));
         }
      }
   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
      this.progressBar = view.findViewById(R.id.progressBar);
      ConnectivityManager connectivityManager = (ConnectivityManager) this.requireActivity().getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
      // Online means at least one reported network is in the CONNECTED state; a missing service or
      // a null array counts as offline and leads to the No Internet alert.
      boolean isConnected = false;
      if (connectivityManager != null) {
         NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
         if (allNetworkInfo != null) {
            for (NetworkInfo networkInfo : allNetworkInfo) {
               if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                  isConnected = true;
                  break;
               }
            }
         }
      }

      CategoryStore categoryStore = CategoryStore.getInstance(this.requireActivity());
      ArrayList<NewsCategory> selectedCategories = categoryStore.getSelectedCategories();
      // This relies on prefs having been set in onCreateView, which runs before onViewCreated. When categories exist
      // but none are selected, only a toast is shown and no fetch starts.
      if (!categoryStore.getAllCategories().isEmpty() && selectedCategories.isEmpty() && this.prefs.contains("percent")) {
         Toast.makeText(this.requireActivity(), "Please select Categories from Setting to receive News", Toast.LENGTH_SHORT).show();
      } else if (isConnected) {
         // A saved student id makes StudentNewsFetchTask run instead of the plain news fetch.
         if (this.prefs.contains("userStudentId")) {
            // The stored student id and the saved response string are handed to
            // StudentNewsFetchTask with mode 0.
            String userId = this.prefs.getString("userStudentId", "");
            String response = this.prefs.getString("response", "");
            this.progressBar.setVisibility(View.VISIBLE);
            this.executor.execute(new StudentNewsFetchTask(this, userId, response, 0));
         } else {
            // NewsFetchTask's follow-up step, or its failure handler, hides this bar again on the
            // main thread.
            this.progressBar.setVisibility(View.VISIBLE);
            this.executor.execute(new NewsFetchTask(this, 0));
         }
      } else {
         AlertBuilder builder = new AlertBuilder(this.requireActivity());
         AlertParams params = builder.params;
         params.title = "No Internet Connection";
         params.message = "Please check your internet connection and try again";
         params.positiveButtonText = "Ok";
         params.positiveButtonListener = new EmptyClickListener();
         builder.create().show();
      }
   }

   /**
    * appId is only logged here and passed to UpdateClickListener, which builds the store link from
    * it; the display step passes the app's package name.
    */
   public final void showUpdateDialog(String appId) {
      Log.e("test:", "" + appId);
      TextView messageView = new TextView(this.requireActivity());
      messageView.setText(Html.fromHtml("<br> A newer version of this app is available.<br> Would you like to update?<br>"));
      messageView.setGravity(Gravity.CENTER_HORIZONTAL);
      messageView.setTextColor(this.getResources().getColor(R.color.dialog_text));
      Dialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this.requireActivity(), R.style.UpdateDialogTheme)).setView(messageView)
            .setPositiveButton("UpdateNow", new UpdateClickListener(this, appId)).create();
      // Window features must be requested before the dialog's content is set up, so this comes
      // before show(); the attributes read below are written back after show() so the wrap-content
      // size and centred gravity apply to the shown window.
      alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
      params.width = WindowManager.LayoutParams.WRAP_CONTENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      params.gravity = Gravity.CENTER;
      // Neither outside taps nor back close the dialog; only UpdateNow does, and its listener
      // finishes the activity.
      alertDialog.setCanceledOnTouchOutside(false);
      alertDialog.setCancelable(false);
      alertDialog.show();
      alertDialog.getWindow().setAttributes(params);
   }

   public final void parseNews(String jsonString) {
      // Emptied first, so null or empty input, a JSON error or an invalid session never leaves the
      // previous items in the list.
      newsItems.clear();
      if (jsonString != null) {
         try {
            if (!jsonString.isEmpty()) {
               JSONObject object = new JSONObject(jsonString);
               // A reply carrying a valid key is handled as an ended session; any other reply must
               // carry TopNewsId, or getInt throws and the Invalid Reply alert is shown.
               if (!object.has("valid")) {
                  int topNewsId = object.getInt("TopNewsId");
                  CategoryStore categoryStore = CategoryStore.getInstance(this.requireActivity());
                  SharedPreferences notificationPrefs = this.requireActivity().getSharedPreferences("Notification", Context.MODE_PRIVATE);
                  // Only on the first parse are MaxNewsId and MaxCategoryId stored in the
                  // Notification preferences; later parses leave them unchanged.
                  if (!notificationPrefs.contains("newsId")) {
                     String maxNewsId = String.valueOf(object.getInt("MaxNewsId"));
                     String maxCategoryId = String.valueOf(object.getInt("MaxCategoryId"));
                     SharedPreferences.Editor editor = notificationPrefs.edit();
                     editor.putString("newsId", maxNewsId);
                     editor.putString("categoryId", maxCategoryId);
                     editor.apply();
                  }

                  JSONArray newsEventCategories = object.getJSONArray("NewsAndEventsCategory");
                  for (int i = 0; i < newsEventCategories.length(); i++) {
                     JSONObject categoryObj = newsEventCategories.getJSONObject(i);
                     NewsCategory category = new NewsCategory();
                     // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                     // CategoryId; it is not caught here and reaches the display step's handler.
                     category.id = Integer.parseInt(categoryObj.optString("CategoryId"));
                     category.name = categoryObj.optString("CategoryName");
                     category.status = 1;
                     categoryStore.addCategory(category);
                  }

                  ArrayList<NewsCategory> selectedCategories = categoryStore.getSelectedCategories();
                  if (object.has("News And Events")) {
                     // Only selected categories contribute items, visited in the order
                     // getSelectedCategories returns them; each category's array is keyed by its
                     // id as a string, e.g. 7 becomes the key "7".
                     for (int i = 0; i < selectedCategories.size(); i++) {
                        JSONObject newsByCategory = object.getJSONObject("News And Events");
                        if (newsByCategory.has(String.valueOf(selectedCategories.get(i).id))) {
                           JSONArray jsonArray = newsByCategory.getJSONArray(String.valueOf(selectedCategories.get(i).id));
                           for (int j = 0; j < jsonArray.length(); j++) {
                              JSONObject newsObj = jsonArray.getJSONObject(j);
                              NewsItem newsItem = new NewsItem();
                              newsItem.description = newsObj.optString("eventDescription");
                              newsItem.eventImage = newsObj.optString("event_image");
                              newsItem.iconImage = newsObj.optString("icon_image");
                              newsItem.title = newsObj.optString("eventTitle");
                              newsItem.categoryName = newsObj.optString("news_events_categoryName");
                              newsObj.optInt("news_events_categoryId");
                              newsItem.topNews = newsObj.optInt("top_news");
                              newsItem.dateFrom = newsObj.optString("dateFrom");
                              newsObj.optString("dateTo");
                              newsItem.id = newsObj.optInt("NewsId");
                              // The top story goes first in the list
                              if (newsObj.optInt("NewsId") == topNewsId) {
                                 // If several items match TopNewsId, each is inserted at index 0
                                 // in turn, so the last one parsed ends up first; optInt gives 0
                                 // when NewsId is missing.
                                 newsItems.add(0, newsItem);
                              } else {
                                 newsItems.add(newsItem);
                              }
                              categoryStore.addNewsId(newsObj.optInt("NewsId"));
                           }
                        }
                     }
                  }

                  // The percent goes into MyPrefs, where onResume reads it for the badge the next
                  // time the fragment resumes.
                  if (object.has("AttendanceAgg")) {
                     String attenAggPerc = object.getJSONObject("AttendanceAgg").getString("aggAttenPerc");
                     SharedPreferences.Editor editor = this.prefs.edit();
                     editor.putString("percent", attenAggPerc);
                     editor.apply();
                  }
               } else {
                  // Clearing MyPrefs drops every value stored there, including the token, the
                  // student id and the percent, so the student fetch path and the badge are no
                  // longer taken.
                  this.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                  if (this.isAdded()) {
                     showAlert(this.requireActivity(), "Invalid Session", "Invalid Session unable to continue, Please login again.");
                  }

                  ((MainActivity) this.requireActivity()).loadMenuItems();
                  // loadMenuItems above casts the host to MainActivity, so this path needs that
                  // activity; the container then shows LoginFragment in place of this screen.
                  androidx.fragment.app.FragmentManager fragmentManager = this.getParentFragmentManager();
                  FragmentTransaction transaction = fragmentManager.beginTransaction();
                  transaction.replace(R.id.frame_container, new LoginFragment());
                  // commit() does not allow state loss; this can throw if state was already
                  // saved.
                  transaction.commit();
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
            if (this.isAdded()) {
               showAlert(this.requireActivity(), "Invalid Reply",
                     "We might be receiving invalid response from our servers, Please try again later.");
            }
         }
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Sets the FirstLauncher launched flag on the first creation; later creations find it true
      // and skip the write.
      SharedPreferences launchPrefs = this.requireActivity().getSharedPreferences("FirstLauncher", Context.MODE_PRIVATE);
      boolean isLaunched = launchPrefs.getBoolean("launched", false);
      if (!isLaunched) {
         SharedPreferences.Editor editor = launchPrefs.edit();
         editor.putBoolean("launched", true);
         editor.apply();
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_news, container, false);
      // A new list each time the view is created; the adapter below and the fetch tasks share it
      // through the static field.
      newsItems = new ArrayList<>();
      // Must be set here, because onViewCreated and parseNews use prefs without a null check.
      this.prefs = this.requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
      ListView newsList = rootView.findViewById(android.R.id.list);
      String college = this.getResources().getString(R.string.app_name);
      newsList.setAdapter(this.newsAdapter = new NewsAdapter(this.requireActivity(), newsItems, college));
      return rootView;
   }

   @Override
   public void onDestroy() {
      // The worker thread ends with the screen; a running fetch still finishes.
      executor.shutdown();
      super.onDestroy();
   }
}
