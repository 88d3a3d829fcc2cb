package platform;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Calls made from API 26 on: foreground service starts and the app's two notification channels,
 * the main one for the rotation notification and the alternate one for the panel's foreground
 * notification. Neither channel makes a sound, vibrates or blinks.
 */
@TargetApi(Build.VERSION_CODES.O)
public class ApiHelper {

    /**
     * Changing an id makes a new channel; the old one stays on installed devices.
     */
    public static final String MAIN_CHANNEL_ID = "rotation_control";
    public static final String ALTERNATE_CHANNEL_ID = "rotation_panel";

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static void launchForegroundService(Context context, Intent intent) {
        startForegroundService(context, intent);
    }

    public static NotificationChannel createMainChannel() {
        // LOW is not NONE: the settings screen asks to enable notifications when any of the app's
        // channels is at NONE.
        return new NotificationChannel(MAIN_CHANNEL_ID, "Rotation control", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel createAlternateChannel() {
        return new NotificationChannel(ALTERNATE_CHANNEL_ID, "Rotation panel", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configureChannel(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void configureChannelSound(NotificationChannel channel) {
        // Sound, vibration and lights count only when set before the channel is created; later
        // changes are ignored.
        channel.setSound(null, null);
    }

    public static void configureChannelVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void configureChannelLights(NotificationChannel channel) {
        channel.enableLights(false);
    }
}
