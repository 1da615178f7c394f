/*
 * Holds the two text views of a subject key row, kept as the row's tag.
 */
package app.news;

import android.widget.TextView;

public final class TitleSubtitleHolder {
    public TextView titleView;
    public TextView subtitleView;
}
