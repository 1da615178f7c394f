/*
 * Copies a checkbox preference's state into a CategoryStore when the preference is clicked. The
 * preference key, parsed as an integer, is used as the category index.
 */
package app.absence;


import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import db.CategoryStore;

/**
 * A preference callback, with a CategoryStore and a checkbox.
 */
public final class CategoryCheckBoxListener implements Preference.OnPreferenceClickListener {
    /**
     * Both switch branches in onPreferenceClick run the same steps, so kind does not change the
     * result.
     */
    public final int kind;
    public final Object store;
    public final Object checkBox;

    public CategoryCheckBoxListener(Object store, int kind, Object checkBox) {
        this.kind = kind;
        this.store = store;
        this.checkBox = checkBox;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (kind) {
            case 0:
                // The key must be a decimal integer string, or parseInt throws
                // NumberFormatException. For example, key "3" stores the checkbox's current state
                // for category 3.
                int index0 = Integer.parseInt(preference.getKey());
                // The state is read from the checkBox field, not from the clicked preference, so
                // the two should be the same object.
                boolean value0 = ((CheckBoxPreference) checkBox).isChecked();
                ((CategoryStore) store).setEnabled(index0, value0);
                break;
            default:
                int index1 = Integer.parseInt(preference.getKey());
                boolean value1 = ((CheckBoxPreference) checkBox).isChecked();
                ((CategoryStore) store).setEnabled(index1, value1);
                break;
        }
        // Returning true reports the click as handled.
        return true;
    }
}
