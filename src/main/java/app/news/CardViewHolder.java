/*
 * Holds a news card and its image, title and description views, kept as the row tag so each is
 * looked up once.
 */
package app.news;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

public final class CardViewHolder {
    public TextView titleView;
    public TextView detailView;
    public CardView cardView;
    public ImageView imageView;
}
