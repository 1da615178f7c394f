package preferences;

import androidx.preference.Preference;

/**
 * Stands for the shrunk build's preference click callback: the real
 * Preference.OnPreferenceClickListener. A two-state preference has already toggled when it runs.
 */
public interface PreferenceCallback extends Preference.OnPreferenceClickListener {

	void onPreferenceClicked(Preference preference);

	@Override
	default boolean onPreferenceClick(Preference preference) {
		onPreferenceClicked(preference);
		return true;
	}
}
