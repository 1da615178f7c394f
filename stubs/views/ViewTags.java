package views;

import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;

/**
 * Stands for the shrunk build's ViewCompat static state, read before each ViewCompat call: the
 * real androidx.core ViewCompat keeps its own, so this map stays empty.
 */
public final class ViewTags extends ViewCompat {

	public static final WeakHashMap tags = new WeakHashMap();

	private ViewTags() {
	}
}
