package views;

import androidx.core.view.ViewCompat;

/**
 * Stands for the shrunk build's ViewCompat: the real androidx.core one (getZ,
 * setOnApplyWindowInsetsListener, ...).
 */
public final class ViewHelper extends ViewCompat {

	private ViewHelper() {
	}
}
