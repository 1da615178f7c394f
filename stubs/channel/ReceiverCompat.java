package channel;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Stands for the shrunk build's API 26 helpers around the platform's NotificationChannel: the one
 * channel the app's notifications are posted on.
 */
public final class ReceiverCompat {
    public static final String CHANNEL_ID = "notifications";

    private ReceiverCompat() {
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }
}
