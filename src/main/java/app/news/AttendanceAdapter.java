/*
 * Drives an expandable attendance list: each group is a SubjectGroup showing its name and
 * percentage, and its children are SubjectRecord rows found by using the group object itself as
 * the key into childrenByGroup. getChild and getChildrenCount both go from position to group
 * object to child list, so every group needs a list in the map. Views are recycled, but their
 * children are looked up on each bind, and ids are positions, hence not stable.
 */
package app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belmebex.christuniversity.R;


import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class AttendanceAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final List groups;
    /**
     * Keyed by the same objects that groups holds, so lookups depend on their equals and hashCode.
     */
    public final HashMap childrenByGroup;

    public AttendanceAdapter(Context context, List groups, HashMap children) {
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = children;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object groupKey = this.groups.get(groupPosition);
        List group = (List) this.childrenByGroup.get(groupKey);
        // A group with no map entry throws NullPointerException here instead of deeper in the
        // binding.
        Object attchild = Objects.requireNonNull(group).get(childPosition);
        return attchild;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // Child lists must hold SubjectRecord objects or this cast throws ClassCastException.
        models.SubjectRecord child = (models.SubjectRecord) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            convertView = inflater.inflate(R.layout.listitem_child, null);
        }
        // Looked up on every bind, as no holder is stored in the tag.
        TextView typeView = convertView.findViewById(R.id.chTypeTV);
        TextView classesHeldView = convertView.findViewById(R.id.chNameTV);
        TextView classesAttendedView = convertView.findViewById(R.id.chFacultyTV);
        TextView percentageView = convertView.findViewById(R.id.chTimeTV);

        String attendanceType = child.attendanceType;
        String classesHeld = child.classesHeld;
        String classesAttended = child.classesAttended;
        String percentage = child.percentage;

        classesHeldView.setText(classesHeld);
        typeView.setText(attendanceType);
        classesAttendedView.setText(classesAttended);
        percentageView.setText(percentage);


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Object groupKey = this.groups.get(groupPosition);
        // A group with no map entry throws NullPointerException; an empty list gives zero
        // children.
        return ((List) this.childrenByGroup.get(groupKey)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // groups must hold SubjectGroup objects for this cast to succeed.
        models.SubjectGroup group = (models.SubjectGroup) this.groups.get(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.listitem_group, null);
        }
        TextView nameView = convertView.findViewById(R.id.groupNameTV);
        TextView percentageView = convertView.findViewById(R.id.groupInfoTV);

        String groupName = group.name;
        String percentage = group.percentage;

        nameView.setText(groupName);
        percentageView.setText(percentage);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Positions serve as ids, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves as not selectable.
        return false;
    }

}
