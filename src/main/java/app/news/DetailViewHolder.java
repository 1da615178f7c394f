/*
 * Holds the four text views of a marks row, kept as the row tag.
 */
package app.news;

import android.widget.TextView;

public final class DetailViewHolder {
    public TextView titleView, statusView, subtitleView, dateView;
}
