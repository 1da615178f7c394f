package notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import channel.ReceiverCompat;

/**
 * Stands for the shrunk build's NotificationCompat.Builder: the real one on the app's channel,
 * filled field by field. notification is the template whose tickerText and icon the built
 * notification takes; build() hands every field to the real builder.
 */
public final class NotificationBuilder extends NotificationCompat.Builder {
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;

    public NotificationBuilder(Context context) {
        super(context, ReceiverCompat.CHANNEL_ID);
    }

    /** Cuts text to the length a notification keeps (5120 characters). */
    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    public void enableAutoCancel() {
        setAutoCancel(true);
    }

    @Override
    public Notification build() {
        setContentTitle(contentTitle);
        setContentText(contentText);
        setContentIntent(contentIntent);
        setTicker(notification.tickerText);
        setSmallIcon(notification.icon);
        return super.build();
    }
}
