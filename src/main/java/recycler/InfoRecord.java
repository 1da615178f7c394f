package recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One prefetch candidate: its RecyclerView, whether it is needed now, the scroll velocity and the
 * distance to the item.
 */
public final class InfoRecord {

	/**
	 * Plain mutable holder with no checks; velocity and distance can be any int.
	 */
	public RecyclerView recyclerView;
	public boolean immediate;
	public int velocity;
	public int distance;
}
