package app.news;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmebex.christuniversity.R;


import java.util.ArrayList;

/**
 * Lists AbsenceEntry rows. A row whose highlighted text contains "true" gets the accent
 * background.
 */
public final class AbsenceDetailAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList items;
    public final LayoutInflater inflater;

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
            // Field names are crossed with the view ids. titleView is oneItemDetail and shows
            // detail, and subtitleView is oneItemTitle and shows title.
            holder.titleView = (TextView) convertView.findViewById(R.id.oneItemDetail);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.oneItemTitle);
            convertView.setTag(holder);
        } else {
            holder = (PairViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.titleView.setText(((models.AbsenceDetail) this.items.get(position)).code);
        holder.subtitleView.setText(((models.AbsenceDetail) this.items.get(position)).period);


        // This is a substring test, so any value containing "true" highlights the row. A null
        // highlighted throws NullPointerException.
        if (((models.AbsenceDetail) this.items.get(position)).activity.contains("true")) {
            convertView.setBackgroundColor(this.context.getResources().getColor(R.color.colorAccent));
        } else {
            // Resets a recycled row that was highlighted for an earlier position.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
