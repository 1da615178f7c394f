/*
 * A single Comparator whose ordering is picked by kind: views by top edge, InfoRecords by
 * priority, SortRecords by index, int arrays by their first element, and views by elevation,
 * highest first.
 */
package widget.helpers;

import android.view.View;

import androidx.core.view.ViewCompat;

import recycler.InfoRecord;

import java.util.Comparator;

/**
 * Selects one of several orderings by kind; kinds 0 and 4+ expect View, 1 InfoRecord, 2
 * SortRecord, 3 int[].
 */
public final class SortComparator implements Comparator {

	public final int kind;

	public SortComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(Object lhs, Object rhs) {
		switch (this.kind) {
			case 0:
				return ((View)lhs).getTop() - ((View)rhs).getTop();
			case 1:
				InfoRecord lp = (InfoRecord)lhs;
				InfoRecord rp = (InfoRecord)rhs;
				// Records with a recyclerView sort before those without one.
				if ((lp.recyclerView == null) != (rp.recyclerView == null)) {
					return lp.recyclerView == null ? 1 : -1;
				}
				if (lp.immediate == rp.immediate) {
					// higher velocity first, then shorter distance
					int result = rp.velocity - lp.velocity;
					if (result == 0) {
						return lp.distance - rp.distance;
					}
					return result;
				}
				// When the immediate flags differ, the immediate record comes first.
				return lp.immediate ? -1 : 1;
			case 2:
				return ((SortRecord)lhs).index - ((SortRecord)rhs).index;
			case 3:
				return ((int[])lhs)[0] - ((int[])rhs)[0];
			default:
				View lv = (View)lhs;
				View rv = (View)rhs;
				float lz = ViewCompat.getZ(lv);
				float rz = ViewCompat.getZ(rv);
				// Higher Z comes first; equal Z returns 0, so a stable sort keeps those views in
				// their original order.
				if (lz > rz) {
					return -1;
				} else if (lz < rz) {
					return 1;
				}
				return 0;
		}
	}
}
