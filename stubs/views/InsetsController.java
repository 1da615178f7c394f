package views;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Stands for the shrunk build's WindowInsetsControllerCompat: wraps the real one. controller.show()
 * shows the soft keyboard.
 */
public final class InsetsController {

	public final Controller controller;

	public InsetsController(Window window, View view) {
		this(new WindowInsetsControllerCompat(window, view));
	}

	InsetsController(WindowInsetsControllerCompat compat) {
		this.controller = new Controller(compat);
	}

	public static final class Controller {

		private final WindowInsetsControllerCompat compat;

		Controller(WindowInsetsControllerCompat compat) {
			this.compat = compat;
		}

		public void show() {
			compat.show(WindowInsetsCompat.Type.ime());
		}
	}
}
