/*
 * Polls the portal for category and event changes in the background, stores them locally and posts
 * one system notification per change. doWork needs a connected network and the notifications
 * preference turned on. It then calls buildRequestUrl, fetchResponse, processResponse,
 * showNotifications and scheduleWork in that order. processResponse fills the three list fields
 * that showNotifications reads. The stored newsId and categoryId in the "Notification" preferences
 * carry progress from one run to the next, and each successful run queues the next one.
 */
package com.belmebex.christuniversity;

import notify.NotificationBuilder;

import app.absence.LoginFragment;
import db.CategoryStore;

import kotlin.jvm.internal.Intrinsics;

import channel.ReceiverCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import workrequest.WorkRequestBuilder;

import models.NewsCategory;

import androidx.work.ListenableWorker.Result;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.OneTimeWorkRequest;
import work.ScheduledWorkBuilder;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationWorker extends Worker {
    /**
     * Opened in buildRequestUrl and opened again in processResponse before the new ids are
     * written.
     */
    public SharedPreferences notificationPrefs;
    /**
     * The last category id sent to the server, set by buildRequestUrl; it is "0" when nothing has
     * been stored yet.
     */
    public String categoryId;
    /**
     * The three lists are filled by processResponse and read by showNotifications, so
     * processResponse must run first.
     */
    public final ArrayList<String> eventTitles = new ArrayList<>();
    public final ArrayList<String> addedCategories = new ArrayList<>();
    public final ArrayList<String> removedCategories = new ArrayList<>();
    /**
     * Stays null unless a request on this instance got HTTP 200. fetchResponse returns it as it
     * stands, so null tells doWork the fetch failed.
     */
    public String responseBody = null; // To store the API response

    public NotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Defaults to false, so nothing is fetched until the preference has been stored as true.
        boolean notificationEnabled = prefs.getBoolean("pref_NotificationEnabled_state", false);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                // The first connected network decides the result, because every branch inside
                // returns. With no connected network the method falls through to failure.
                for (NetworkInfo networkInfo : networkInfos) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if (notificationEnabled) {
                            try {
                                String requestUrl = buildRequestUrl();
                                String response = fetchResponse(requestUrl);
                                if (response != null) {
                                    processResponse(response);
                                    showNotifications();
                                    // The next run is queued only on this path. A disabled
                                    // preference, a null response or a thrown exception ends the
                                    // polling chain.
                                    scheduleWork();
                                    return Result.success(Data.EMPTY);
                                } else {
                                    return Result.failure();
                                }
                            } catch (IOException | JSONException e) {
                                return Result.failure();
                            }
                        } else {
                            // Succeeds without fetching or rescheduling, so turning notifications
                            // off stops the repeating work.
                            return Result.success(Data.EMPTY);
                        }
                    }
                }
            }
        }
        return Result.failure();
    }

    // Builds the request URL
    public final String buildRequestUrl() {
        Context context = getApplicationContext();
        notificationPrefs = context.getSharedPreferences("Notification", Context.MODE_PRIVATE);
        // The stored ids (saved by News or the last run) ask only for what changed since.
        String newsId = notificationPrefs.getString("newsId", "0");
        // Kept in the field as well as used in the query below.
        categoryId = notificationPrefs.getString("categoryId", "0");

        // Stays empty if the package lookup fails, and the request is still built.
        String signature = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is used.
            signature = info.signatures[0].toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole query string, with both ids and the signature, goes through
        // LoginFragment.encrypt and is sent as the single params value.
        return "https://portal.campus.example/StudentPortal/Notification.do?params=" +
                LoginFragment.encrypt("previousId=" + categoryId + "&previousNewsId=" + newsId + "&sig=" + signature, "");
    }

    // Processes the API response and fills the lists
    public final void processResponse(String response) throws JSONException {
        // Cleared first because the lists are fields and could still hold entries from an earlier
        // call on this instance.
        eventTitles.clear();
        addedCategories.clear();
        removedCategories.clear();

        JSONObject jsonObject = new JSONObject(response);
        Context context = getApplicationContext();
        CategoryStore store = CategoryStore.getInstance(context);

        // Read before the arrays, so a missing MaxNewsId or MaxCategoryId throws JSONException
        // before any category is stored.
        String newNewsId = String.valueOf(jsonObject.getInt("MaxNewsId"));
        String newCategoryId = String.valueOf(jsonObject.getInt("MaxCategoryId"));

        JSONArray addedCategoriesJson = jsonObject.getJSONArray("NewsAndEventsCategoryUpdateInc");
        for (int i = 0; i < addedCategoriesJson.length(); i++) {
            JSONObject addedCategory = addedCategoriesJson.getJSONObject(i);
            NewsCategory category = new NewsCategory();
            category.id = Integer.parseInt(addedCategory.optString("CategoryId"));
            category.name = addedCategory.optString("CategoryName");
            // New categories are stored with status 1.
            category.status = 1;
            store.addCategory(category);
            addedCategories.add(addedCategory.optString("CategoryName"));
        }

        JSONArray removedCategoriesJson = jsonObject.getJSONArray("NewsAndEventsCategoryUpdateDec");
        for (int i = 0; i < removedCategoriesJson.length(); i++) {
            JSONObject removedCategory = removedCategoriesJson.getJSONObject(i);
            int removedId = Integer.parseInt(removedCategory.optString("CategoryId"));
            // Each removal opens and closes its own writable handle and deletes the row with that
            // id from the categorystatus table.
            SQLiteDatabase sqLiteDatabase = store.getWritableDatabase();
            sqLiteDatabase.delete("categorystatus", "id = " + removedId, null);
            sqLiteDatabase.close();
            removedCategories.add(removedCategory.optString("CategoryName"));
        }

        // Read after the additions and removals, so events are collected only for categories now
        // in the store. For example, an event list under key "7" is skipped when no stored
        // category has id 7.
        ArrayList<NewsCategory> categories = store.getAllCategories();
        if (jsonObject.has("News And Events")) {
            for (int i = 0; i < categories.size(); i++) {
                JSONObject categoryEvents = jsonObject.getJSONObject("News And Events");
                if (categoryEvents.has(String.valueOf(categories.get(i).id))) {
                    JSONArray categoryEventsJson = categoryEvents.getJSONArray(String.valueOf(categories.get(i).id));
                    for (int j = 0; j < categoryEventsJson.length(); j++) {
                        JSONObject event = categoryEventsJson.getJSONObject(j);
                        // optString turns a missing title into an empty string.
                        eventTitles.add(event.optString("eventTitle"));
                    }
                }
            }
        }

        // The max ids are saved after the update arrays are parsed. If parsing fails before this,
        // the stored ids stay where they were and this batch is requested again.
        notificationPrefs = context.getSharedPreferences("Notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = notificationPrefs.edit();
        editor.putString("newsId", newNewsId);
        editor.putString("categoryId", newCategoryId);
        editor.apply();
    }

    // Fetches the response from the API
    public final String fetchResponse(String url) throws IOException {
        URL requestUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        // Both timeouts are 300000 ms, which is five minutes.
        connection.setConnectTimeout(300000);
        connection.setReadTimeout(300000);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Content-type", "application/json");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // An empty token is sent when none has been saved.
        String jwtToken = prefs.getString("jwtToken", "");
        connection.setRequestProperty("sttok001", jwtToken);

        try {
            connection.connect();
            int responseCode = connection.getResponseCode();

            // Any status other than 200 is only logged, and responseBody keeps its earlier value,
            // which is null on a fresh instance.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline back, which JSON parsing ignores.
                    responseBuilder.append(line).append("\n");
                }
                responseBody = responseBuilder.toString();
            } else {
                new IOException("HTTP Error: " + responseCode).printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after a logged error.
            connection.disconnect();
        }
        return responseBody;
    }

    // Schedules the next run after a 30 second delay
    public final void scheduleWork() {
        WorkRequestBuilder builder = new ScheduledWorkBuilder(0, NotificationWorker.class);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Intrinsics.checkNotNullParameter(unit, "timeUnit");
        // With MILLISECONDS, toMillis(30000) leaves the value at 30000 ms, which is the 30 second
        // delay.
        builder.workSpec.initialDelay = unit.toMillis(30000L);
        // Rejects a delay that would pass Long.MAX_VALUE when added to the current time. 30000 ms
        // is far below that limit.
        if (Long.MAX_VALUE - System.currentTimeMillis() <= builder.workSpec.initialDelay) {
            throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
        }
        // The tag lets the queued runs be looked up or cancelled as a group.
        builder.tags.add("notification_work");
        OneTimeWorkRequest workRequest = (OneTimeWorkRequest) builder.build();
        // Queued as a one-time request. Repeats come only from each successful run calling this
        // again.
        WorkManagerImpl.getInstance(getApplicationContext()).enqueue(workRequest);
    }

    // Shows notifications
    public final void showNotifications() {
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ensure the notification channel is set for Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ReceiverCompat.createChannel();
            ReceiverCompat.enableLights(notificationChannel);
            ReceiverCompat.enableVibration(notificationChannel);
            // Needed on Android 8.0 and later, where every notification is posted to a channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Create PendingIntent for notification tap
        Intent intent = new Intent(context, MainActivity.class);
        // Tapping opens MainActivity in a new task after any existing task is cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT refreshes a matching existing PendingIntent with this intent.
        // FLAG_IMMUTABLE stops the receiver from altering it and is required for apps targeting
        // Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Show notifications for added categories
        for (int i = 0; i < addedCategories.size(); i++) {
            NotificationBuilder builder = new NotificationBuilder(context);
            // limitLength is applied alike to the title, the text and the ticker in all three
            // loops.
            builder.contentTitle = NotificationBuilder.limitLength("Campus Connect");
            builder.contentText = NotificationBuilder.limitLength("\"" + addedCategories.get(i) + "\" Category has been added");
            builder.notification.tickerText = NotificationBuilder.limitLength("\"" + addedCategories.get(i) + "\" Category has been added");
            builder.notification.icon = R.drawable.ic_stat_notification_icon;
            builder.contentIntent = pendingIntent;
            // The notification is dismissed when tapped.
            builder.enableAutoCancel();
            notificationManager.notify(i, builder.build());
        }

        // Show notifications for removed categories
        for (int i = 0; i < removedCategories.size(); i++) {
            NotificationBuilder builder = new NotificationBuilder(context);
            builder.contentTitle = NotificationBuilder.limitLength("Campus Connect");
            builder.contentText = NotificationBuilder.limitLength("\"" + removedCategories.get(i) + "\" Category has been removed");
            builder.notification.tickerText = NotificationBuilder.limitLength("\"" + removedCategories.get(i) + "\" Category has been removed");
            builder.notification.icon = R.drawable.ic_stat_notification_icon;
            builder.contentIntent = pendingIntent;
            builder.enableAutoCancel();
            Notification notification = builder.build();
            notificationManager.notify(addedCategories.size() + i, notification);
        }

        // Show notifications for new events
        for (int i = 0; i < eventTitles.size(); i++) {
            NotificationBuilder builder = new NotificationBuilder(context);
            builder.contentTitle = NotificationBuilder.limitLength("Campus Connect");
            builder.contentText = NotificationBuilder.limitLength(eventTitles.get(i));
            builder.notification.tickerText = NotificationBuilder.limitLength(eventTitles.get(i));
            builder.notification.icon = R.drawable.ic_stat_notification_icon;
            builder.contentIntent = pendingIntent;
            builder.enableAutoCancel();
            Notification notification = builder.build();
            notificationManager.notify(addedCategories.size() + i + removedCategories.size(), notification);
        }
    }
}
