package views;

import androidx.core.view.ViewCompat;

/**
 * Stands for the shrunk build's ViewCompat as used on attach: the real androidx.core one
 * (requestApplyInsets).
 */
public final class AttachHelper extends ViewCompat {

	private AttachHelper() {
	}
}
