package app.news;

import android.widget.TextView;

// Holds a row's views so they are looked up once.
public final class PairViewHolder {
    /**
     * Stored in the row tag by AbsenceDetailAdapter.
     */
    public TextView codeView;
    public TextView periodView;
}
