package app.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belmebex.christuniversity.R;


import java.util.ArrayList;

/**
 * Lists AbsenceDetail rows. A row whose activity text contains "true" gets the accent
 * background.
 */
public final class AbsenceDetailAdapter extends BaseAdapter {
    public final Context context;
    /**
     * Kept as passed in, not copied. Every item must be a models.AbsenceDetail, because getView
     * casts it and any other type throws ClassCastException.
     */
    public final ArrayList items;
    public final LayoutInflater inflater;

    /**
     * The activity supplies both the inflater and the resources for the highlight colour.
     */
    public AbsenceDetailAdapter(Context activity, ArrayList items) {
        this.context = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids do not follow an item when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
        PairViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
        // We only inflate a new View when the convertView supplied by ListView is null.
        if (convertView == null) {
            // inflate
            convertView = this.inflater.inflate(R.layout.listitem_absence, parent, false);
            holder = new PairViewHolder();
            // The code shows in oneItemDetail and the period in oneItemTitle.
            holder.codeView = convertView.findViewById(R.id.oneItemDetail);
            holder.periodView = convertView.findViewById(R.id.oneItemTitle);
            convertView.setTag(holder);
        } else {
            // A recycled row was inflated in the branch above, so its tag is a PairViewHolder.
            holder = (PairViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.codeView.setText(((models.AbsenceDetail) this.items.get(position)).code);
        holder.periodView.setText(((models.AbsenceDetail) this.items.get(position)).period);


        // This is a substring test, so any value containing "true" highlights the row. A null
        // activity throws NullPointerException.
        if (((models.AbsenceDetail) this.items.get(position)).activity.contains("true")) {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.colorAccent));
        } else {
            // Resets a recycled row that was highlighted for an earlier position.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
