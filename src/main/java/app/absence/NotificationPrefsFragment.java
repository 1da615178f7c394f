package app.absence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.belmebex.christuniversity.R;

import db.CategoryStore;
import models.NewsCategory;

/**
 * Settings, from res/xml/settings.xml: the notification switch and one check box per stored news
 * category. The switch's state goes to "pref_NotificationEnabled_state" in MyPrefs, where
 * NotificationWorker reads it, and AttendanceNotificationReceiver schedules or cancels the worker.
 * A check box is keyed by its category id; CategoryCheckBoxListener stores the choice in CategoryStore, and
 * News shows only the chosen categories.
 */
public class NotificationPrefsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        Context context = requireContext();
        SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // The key must exist in R.xml.settings; otherwise findPreference returns null and
        // setChecked throws.
        SwitchPreferenceCompat notificationSwitch = findPreference("pref_NotificationEnabled");
        // The switch shows what the worker will read, not only what this screen saved last.
        notificationSwitch.setChecked(prefs.getBoolean("pref_NotificationEnabled_state", false));
        notificationSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean enabled = (Boolean) newValue;
            // apply() updates the in-memory preferences at once and writes the file later, so a
            // later read in this process already sees the new value.
            prefs.edit().putBoolean("pref_NotificationEnabled_state", enabled).apply();
            Intent intent = new Intent(context, AttendanceNotificationReceiver.class);
            intent.putExtra("notification_enabled", enabled);
            // The intent names the receiver class, so only AttendanceNotificationReceiver gets it.
            context.sendBroadcast(intent);
            // Returning true lets the switch take the new state; false would leave it unchanged.
            return true;
        });

        PreferenceCategory categories = findPreference("pref_categories");
        CategoryStore store = CategoryStore.getInstance(context);
        for (NewsCategory category : store.getAllCategories()) {
            CheckBoxPreference checkBox = new CheckBoxPreference(context);
            // The key is the category id as text, and CategoryCheckBoxListener reads it back with
            // Integer.parseInt.
            checkBox.setKey(String.valueOf(category.id));
            checkBox.setTitle(category.name);
            // The store holds the choice, so the box is not saved to the preference file.
            checkBox.setPersistent(false);
            categories.addPreference(checkBox);
            // Only status 1 counts as checked; any other value shows the box cleared.
            checkBox.setChecked(category.status == 1);
            checkBox.setOnPreferenceClickListener(new CategoryCheckBoxListener(store, 0, checkBox));
        }
        // With no categories stored yet (News not opened), the empty heading is left out.
        categories.setVisible(categories.getPreferenceCount() > 0);
    }
}
