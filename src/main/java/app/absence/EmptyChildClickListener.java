/*
 * A child-click listener that does nothing and returns false, so a tap on a child row gets the
 * list's default handling.
 */
package app.absence;

import android.view.View;
import android.widget.ExpandableListView;

public final class EmptyChildClickListener implements ExpandableListView.OnChildClickListener{
     @Override
     public final boolean onChildClick(ExpandableListView parent, View v,
                                       int groupPosition,
                                       int childPosition, long id) {
          return false;
     }
}
