/*
 * Shows the soft keyboard for one view when run. If forceShow is set, it first looks for a
 * WindowInsetsControllerCompat, taken from the view on API 30 and up or built from the hosting
 * Activity's window below that, and returns once it has shown the IME through it. Otherwise it
 * asks InputMethodManager for an implicit show.
 */
package widget.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public final class ShowKeyboardRunnable implements Runnable {

	public final View view;
	public final boolean forceShow;

	public ShowKeyboardRunnable(View view) {
		this.view = view;
		this.forceShow = false;
	}

	@Override
	public final void run() {

		InputMethodManager imm;
		View view = this.view;

		if (this.forceShow) {
			WindowInsetsControllerCompat insetsController = null;
			if (Build.VERSION.SDK_INT >= 30) {
				insetsController = ViewCompat.getWindowInsetsController(view);
			} else {
				// walk up the context wrappers until the hosting activity is found
				Context context = view.getContext();
				// Unwraps ContextWrapper layers, such as a theme wrapper around an activity, until
				// an Activity is reached; a context that is not a wrapper ends the loop with no
				// controller.
				while (true) {
					if (context instanceof ContextWrapper) {
						if (context instanceof Activity) {
							Window window = ((Activity) context).getWindow();
							if (window != null) {
								insetsController = new WindowInsetsControllerCompat(window, view);
							}
						} else {
							context = ((ContextWrapper) context).getBaseContext();
							continue;
						}
					}
					break;
				}
			}
			if (insetsController != null) {

				insetsController.show(WindowInsetsCompat.Type.ime());
				return;
			}
		}
		Context context = view.getContext();
		// API 23 and up look the service up by class; older levels resolve its service name first,
		// leaving imm null if no name is found.
		if (Build.VERSION.SDK_INT >= 23) {
			imm = ContextCompat.getSystemService(context, InputMethodManager.class);
		} else {
			String inputService = ContextCompat.getSystemServiceName(context, InputMethodManager.class);
			if (inputService != null) {
				imm = (InputMethodManager) context.getSystemService(inputService);
			} else {
				imm = null;
			}
		}
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
