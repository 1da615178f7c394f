/*
 * Holds the four text views of a lesson row, reused through the row tag.
 */
package app.news;

import android.widget.TextView;

public final class QuadViewHolder {
    public TextView titleView, subtitleView, dateView, statusView;
}
