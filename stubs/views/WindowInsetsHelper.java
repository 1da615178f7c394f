package views;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Stands for the shrunk build's ViewCompat insets-controller lookup: hands on to
 * ViewCompat.getWindowInsetsController.
 */
public final class WindowInsetsHelper extends ViewCompat {

	private WindowInsetsHelper() {
	}

	/** The controller of the window the view is attached to, or null when it has none. */
	public static InsetsController getInsetsController(View view) {
		WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(view);
		return controller == null ? null : new InsetsController(controller);
	}
}
