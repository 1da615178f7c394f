package services;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

/**
 * Stands for the shrunk build's ContextCompat service-name table used below API 23, which
 * androidx.core keeps private: the service classes the app looks up, by name.
 */
public final class ServiceNames {

	public static final HashMap names = new HashMap();

	static {
		names.put(InputMethodManager.class, Context.INPUT_METHOD_SERVICE);
	}

	private ServiceNames() {
	}
}
