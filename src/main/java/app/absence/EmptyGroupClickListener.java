/*
 * Returns false, so the list still expands or collapses the tapped group in its usual way.
 */
package app.absence;

import android.view.View;
import android.widget.ExpandableListView;

public final class EmptyGroupClickListener implements ExpandableListView.OnGroupClickListener {
     @Override
     public final boolean onGroupClick(ExpandableListView parent, View v,
                                       int groupPosition, long id) {
          return false;
     }
}
