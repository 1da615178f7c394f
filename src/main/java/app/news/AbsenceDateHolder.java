/*
 * Holds the title, detail and date views of an absence-date row, kept as the row's tag.
 */
package app.news;

import android.widget.TextView;

public final class AbsenceDateHolder {
    public TextView titleView;
    public TextView detailView;
    public TextView dateView;
}
