/*
 * Builds the ongoing notification shown for the translate engine service and creates its
 * low-importance channel on first use.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.coloros.translate.engine.base.R;

/**
 * The foreground notification of the translate engine service.
 */
public final class NotificationBuilder {
    private static final String CHANNEL_ID = "translate_engine_service";

    private NotificationBuilder() {
    }

    public static Notification buildNotification(Context context) {
        String text = context.getString(R.string.notification_for_service_start);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created only when the manager exists and has none under CHANNEL_ID, so
        // later calls reuse it. The one string serves as both the channel name and the
        // notification text.
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, text, NotificationManager.IMPORTANCE_LOW));
        }
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.global_logo2)
                .setContentText(text)
                .setOngoing(true)
                .build();
    }
}
