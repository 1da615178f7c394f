/*
 * Mutable index, top and bottom holder; SortComparator kind 2 orders it by index.
 */
package widget.helpers;

public final class SortRecord {

	public int index;
	public int top;
	public int bottom;
}
