/*
 * Switches one service into and out of the foreground. start makes sure a low-importance tick
 * channel exists on Android O and later, builds an ongoing notification with the app label and
 * calls startForeground with NOTIFICATION_ID; stop calls stopForeground. The Companion makes a new
 * registry on every getManager call, so callers share nothing.
 */
package components;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.dalteno.clock2.R;

/**
 * Moves a service into the foreground, with an ongoing notification, and out of it again.
 */
public class ComponentRegistry {
    public static final Companion Companion = new Companion();

    static final String CHANNEL_ID = "tick";
    static final int NOTIFICATION_ID = 1;

    private final Service service;

    ComponentRegistry(Service service) {
        this.service = service;
    }

    /**
     * Puts the service into the foreground, as startForegroundService requires of it.
     */
    public void start() {
        Notification.Builder builder;
        // Notification channels exist only from API 26; older systems use the builder without a
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an existing id adds no second channel, so start may be
            // called repeatedly.
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Clock widget", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        Notification notification = builder
                .setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .setContentText("Ticking the clock widget")
                .setSmallIcon(R.drawable.opt_foreground_on)
                .setOngoing(true)
                .build();
        // With a fixed id, a second start replaces the notification instead of adding another.
        service.startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Takes the service out of the foreground and removes its notification, so the system may
     * kill it.
     */
    public void stop() {
        service.stopForeground(true);
    }

    public static final class Companion {
        public ComponentRegistry getManager(Service service) {
            return new ComponentRegistry(service);
        }
    }
}
