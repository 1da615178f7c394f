package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.belmebex.christuniversity.R;

/**
 * Stands for the shrunk build's PreferenceManager as used to load default values: the real
 * androidx one. inflateDefaults writes the defaults of res/xml/settings.xml into the named
 * preferences file.
 */
public final class PreferenceDefaults extends PreferenceManager {

	public String sharedPreferencesName;
	public int sharedPreferencesMode;
	public SharedPreferences sharedPreferences;

	public PreferenceDefaults(Context context) {
		super(context);
	}

	/** The name of the default preferences file, as PreferenceManager names it. */
	public static String getDefaultSharedPreferencesName(Context context) {
		return context.getPackageName() + "_preferences";
	}

	/**
	 * Unlike setDefaultValues, this inflates on every call and records no has-set-defaults flag.
	 */
	public void inflateDefaults(Context context) {
		setSharedPreferencesName(sharedPreferencesName);
		setSharedPreferencesMode(sharedPreferencesMode);
		inflateFromResource(context, R.xml.settings, null);
	}
}
