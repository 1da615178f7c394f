package widget.helpers;

import views.InsetsController;
import views.ViewTags;
import views.WindowInsetsHelper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.WeakHashMap;

import services.ServiceHelper;
import services.ServiceNames;

/**
 * Shows the soft keyboard for a view, through the window insets controller when forced, else
 * through InputMethodManager.
 */
public final class ShowKeyboardRunnable implements Runnable {

	public final View view;
	public final boolean forceShow;

	public ShowKeyboardRunnable(View view) {
		this.view = view;
		// Always false here, so run skips straight to the InputMethodManager path.
		this.forceShow = false;
	}

	@Override
	public final void run() {

		InputMethodManager imm;
		View view = this.view;
		boolean force = this.forceShow;

		if (force) {
			InsetsController insetsController = null;
			WeakHashMap profiles = ViewTags.tags;
			// From API 30 the view supplies its own insets controller; older levels build one from
			// the hosting activity's window.
			if (Build.VERSION.SDK_INT >= 30) {
				insetsController = WindowInsetsHelper.getInsetsController(view);
			} else {
				// walk up the context wrappers until the hosting activity is found
				Context context = view.getContext();
				while (true) {
					if (context instanceof ContextWrapper) {
						if (context instanceof Activity) {
							Window window = ((Activity) context).getWindow();
							if (window != null) {
								insetsController = new InsetsController(window, view);
							}
						} else {
							context = ((ContextWrapper) context).getBaseContext();
							continue;
						}
					}
					// Stops at an Activity, or at a context that is not a ContextWrapper, leaving
					// the controller null.
					break;
				}
			}
			if (insetsController != null) {

				insetsController.controller.show();
				return;
			}
		}
		Context context = view.getContext();
		// From API 23 the service is looked up by class; older levels map the class to a service
		// name first.
		if (Build.VERSION.SDK_INT >= 23) {
			imm = (InputMethodManager) ServiceHelper.getSystemService(context, InputMethodManager.class);
		} else {
			String inputService;
			if (Build.VERSION.SDK_INT >= 23) {
				inputService = ServiceHelper.getSystemServiceName(context, InputMethodManager.class);
			} else {
				inputService = (String) ServiceNames.names.get(InputMethodManager.class);
			}
			if (inputService != null) {
				imm = (InputMethodManager) context.getSystemService(inputService);
			} else {
				imm = null;
			}
		}
		// imm is null when no service name is known, and this call then throws.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
