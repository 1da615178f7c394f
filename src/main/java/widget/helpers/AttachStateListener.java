/*
 * Requests window insets for a view once it attaches, then unregisters itself, so it acts only
 * once; detaching does nothing.
 */
package widget.helpers;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

	@Override
	public final void onViewAttachedToWindow(View view) {

		view.removeOnAttachStateChangeListener(this);
		ViewCompat.requestApplyInsets(view);
	}

	@Override
	public final void onViewDetachedFromWindow(View view) {

	}
}
