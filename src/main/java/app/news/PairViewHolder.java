package app.news;

import android.widget.TextView;

// ViewHolder를 이용한 성능 개선
public final class PairViewHolder {
    /**
     * Stored in the row tag by AbsenceDetailAdapter; field names and view ids are crossed.
     */
    public TextView titleView;
    public TextView subtitleView;
}
