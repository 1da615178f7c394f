/*
 * A group-expand listener with no action, so expanding a group proceeds unchanged.
 */
package app.absence;

import android.widget.ExpandableListView;

public final class EmptyGroupExpandListener implements ExpandableListView.OnGroupExpandListener{
     @Override
     public final void onGroupExpand(int groupPosition) {
     }
}
