/*
 * A group-collapse listener with no action, so collapsing a group proceeds unchanged.
 */
package app.absence;

import android.widget.ExpandableListView;

public final class EmptyGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener{
     @Override
     public final void onGroupCollapse(int groupPosition) {
     }
}
