/*
 * Serves six kinds of list rows from one adapter: viewType, fixed when the adapter is built, picks
 * the layout, the holder class and the model cast in getView, while count, item and id come
 * straight from items in every case. The two-argument constructor sets type 5, so rows fall to the
 * drawer branch, and it stores the Context itself; the three-argument one stores a LayoutInflater.
 * Because viewType never changes, every recycled row was made by the same branch, so its tag cast
 * matches.
 */
package app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.christuniversity.R;


import java.util.ArrayList;

/**
 * Row layout and item type follow viewType: 0 AbsenceDate, 1 SubjectMark, 2 SubjectKey, 3 Lesson, 4
 * TaskDetail, anything else DrawerItem. Every element of items must be the type its branch casts
 * to, or binding throws ClassCastException.
 */
public final class DateAdapter extends BaseAdapter {
    /**
     * Chosen once per instance; 0 to 4 select the specific row kinds and every other value the
     * drawer rows.
     */
    public final int viewType;

    /**
     * Used for drawer lists: it keeps the Context in inflater because the default branch asks it
     * for the inflater service.
     */
    public DateAdapter(Context context, ArrayList items) {
        this.viewType = 5;
        this.inflater = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Every branch returns the same size, so the view type does not change the count.
        switch (this.viewType) {
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            case 4:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public Object getItem(int i) {
        // Each case returns the element at i unchanged; an out-of-range i throws
        // IndexOutOfBoundsException from the list.
        switch (this.viewType) {
            case 1:
                return this.items.get(i);
            case 2:
                return this.items.get(i);
            case 3:
                return this.items.get(i);
            case 4:
                return this.items.get(i);
            default:
                return this.items.get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes when items shift.
        switch (this.viewType) {
            case 1:
                return i;
            case 2:
                return i;
            case 3:
                return i;
            case 4:
                return i;
            default:
                return i;
        }
    }

    /**
     * Held by reference, so changes the caller makes to this list show up once the list is
     * redrawn.
     */
    public final ArrayList items;
    // A Context for the default view type, a LayoutInflater for all others
    public final Object inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (viewType) {
            // Absence row showing the day, count and date of an AbsenceDate.
            case 0:
                AbsenceDateHolder holder;
                // Builds and tags a holder only for a new row; a recycled row reuses its tag.
                if (convertView == null) {
                    // Passing parent with attach false gives the row the parent's layout
                    // parameters without adding it; the list adds the row itself.
                    convertView = ((LayoutInflater) inflater).inflate(R.layout.listitem_4item, parent, false);
                    holder = new AbsenceDateHolder();
                    holder.titleView = convertView.findViewById(R.id.fourItemTitle);
                    holder.detailView = convertView.findViewById(R.id.fourItemDetail);
                    holder.dateView = convertView.findViewById(R.id.fourItemDate);
                    convertView.setTag(holder);
                } else {
                    holder = (AbsenceDateHolder) convertView.getTag();
                }

                holder.titleView.setText(((models.AbsenceDate) items.get(position)).day);
                holder.detailView.setText(((models.AbsenceDate) items.get(position)).count);
                holder.dateView.setText(((models.AbsenceDate) items.get(position)).date);
                break;
            // Marks row showing the code, obtained marks, maximum marks and grade of a SubjectMark.
            case 1:
                DetailViewHolder viewHolder;
                if (convertView == null) {
                    // Reuses the timing layout: timingSub shows the code, timingPeriod the
                    // obtained marks, maxMarks the maximum and grade the grade.
                    convertView = ((LayoutInflater) inflater).inflate(R.layout.listitem_todaystiming, parent, false);
                    viewHolder = new DetailViewHolder();
                    viewHolder.titleView = convertView.findViewById(R.id.timingSub);
                    viewHolder.subtitleView = convertView.findViewById(R.id.timingPeriod);
                    viewHolder.dateView = convertView.findViewById(R.id.maxMarks);
                    viewHolder.statusView = convertView.findViewById(R.id.grade);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (DetailViewHolder) convertView.getTag();
                }
                viewHolder.titleView.setText(((models.SubjectMark) items.get(position)).code);
                viewHolder.subtitleView.setText(((models.SubjectMark) items.get(position)).obtainedMarks);
                viewHolder.dateView.setText(((models.SubjectMark) items.get(position)).maxMarks);
                viewHolder.statusView.setText(((models.SubjectMark) items.get(position)).grade);
                break;
            // Key row showing the name and code of a SubjectKey.
            case 2:
                TitleSubtitleHolder titleHolder;
                // Key rows use the result layout: resultName gets the name and resultInfo the
                // code.
                if (convertView == null) {
                    convertView = ((LayoutInflater) inflater).inflate(R.layout.listitem_result, parent, false);
                    titleHolder = new TitleSubtitleHolder();
                    titleHolder.titleView = convertView.findViewById(R.id.resultName);
                    titleHolder.subtitleView = convertView.findViewById(R.id.resultInfo);
                    convertView.setTag(titleHolder);
                } else {
                    titleHolder = (TitleSubtitleHolder) convertView
                            .getTag();
                }

                titleHolder.titleView.setText(((models.SubjectKey) items.get(position)).name);
                titleHolder.subtitleView.setText(((models.SubjectKey) items.get(position)).code);
                break;
            // Lesson row showing the number and subject, times, code, and room and block of a Lesson.
            case 3:
                QuadViewHolder quadViewHolder;
                if (convertView == null) {
                    // Lesson rows use the today-period layout, whose faculty view here shows the
                    // lesson code.
                    convertView = ((LayoutInflater) inflater)
                            .inflate(R.layout.listitem_todayperiod, parent, false);
                    quadViewHolder = new QuadViewHolder();
                    quadViewHolder.titleView = convertView.findViewById(R.id.periodSub);
                    quadViewHolder.subtitleView = convertView.findViewById(R.id.periodTiming);
                    quadViewHolder.dateView = convertView.findViewById(R.id.periodFaculty);
                    quadViewHolder.statusView = convertView.findViewById(R.id.periodRoom);
                    convertView.setTag(quadViewHolder);
                } else {
                    quadViewHolder = (QuadViewHolder) convertView
                            .getTag();
                }

                // Prefixes the number, e.g. number 3 and subject Physics give "3. Physics".
                quadViewHolder.titleView.setText(((models.Lesson) items.get(position)).number + ". " + ((models.Lesson) items.get(position)).subject);
                quadViewHolder.subtitleView.setText(((models.Lesson) items.get(position)).startTime + ((models.Lesson) items.get(position)).endTime);
                quadViewHolder.dateView.setText(((models.Lesson) items.get(position)).code);
                // Room and block are joined by one space, e.g. 204 and B give "204 B".
                quadViewHolder.statusView.setText(((models.Lesson) items.get(position)).room + " " + ((models.Lesson) items.get(position)).block);
                break;
            case 4:
                // Always inflates a fresh row, the recycled view is not reused here
                convertView = ((LayoutInflater) inflater).inflate(R.layout.listitem_taskdetail, parent, false);
                // Seven task fields fill seven views; as nothing is tagged, each lookup runs on
                // every bind.
                TextView title = convertView.findViewById(R.id.titleTask);
                TextView status = convertView.findViewById(R.id.status);
                TextView region = convertView.findViewById(R.id.region);
                TextView detail = convertView.findViewById(R.id.detail);
                TextView issue = convertView.findViewById(R.id.issue);
                TextView subtitle = convertView.findViewById(R.id.subtitle);
                TextView hint = convertView.findViewById(R.id.hint);

                title.setText(((models.TaskDetail) items.get(position)).title);
                status.setText(((models.TaskDetail) items.get(position)).status);
                issue.setText(((models.TaskDetail) items.get(position)).issue);
                region.setText(((models.TaskDetail) items.get(position)).region);
                hint.setText(((models.TaskDetail) items.get(position)).hint);
                detail.setText(((models.TaskDetail) items.get(position)).detail);

                subtitle.setText(((models.TaskDetail) items.get(position)).subtitle);
                break;
            default:
                // Inflates from the stored Context's inflater service with no parent, so the
                // layout root's own layout parameters are not applied.
                if (convertView == null) {
                    final LayoutInflater layoutInflater = (LayoutInflater) ((Context) this.inflater).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.listitem_with_image, null);
                }

                // These views are looked up on every bind, as no holder is kept for drawer rows.
                ImageView iconView = convertView.findViewById(R.id.matimg);
                TextView nameView = convertView.findViewById(R.id.textView1);
                TextView tagView = convertView.findViewById(R.id.cn);

                // Only the first row has its icon hidden; a recycled first row shows it again.
                if (position == 0) {
                    iconView.setVisibility(View.GONE);
                } else {
                    iconView.setVisibility(View.VISIBLE);
                }

                // The icon is set even on the first row, where it stays hidden.
                iconView.setImageResource(((models.DrawerItem) items.get(position)).iconRes);
                nameView.setText(((models.DrawerItem) items.get(position)).name);
                // The cn view is hidden on every row.
                tagView.setVisibility(View.GONE);

                break;

        }

        return convertView;
    }

    /**
     * Used for types 0 to 4; it stores an inflater built from the Context, which those branches
     * cast to LayoutInflater.
     */
    public DateAdapter(Context activity, ArrayList items, int viewType) {
        this.viewType = viewType;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }
}
