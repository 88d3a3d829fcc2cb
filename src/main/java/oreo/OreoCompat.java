package oreo;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import platform.ApiHelper;

/** API 26 calls: the panel's notification builder and the foreground starts of ApiHelper. */
@TargetApi(Build.VERSION_CODES.O)
public class OreoCompat {

    /** A builder on the alternate channel, the panel's. */
    public static Notification.Builder newNotificationBuilder(Context context) {
        // Notifications from this builder show only once the alternate channel has been created.
        return new Notification.Builder(context, ApiHelper.ALTERNATE_CHANNEL_ID);
    }

    /**
     * After Context.startForegroundService the started service must call startForeground soon, or
     * the system treats it as an error.
     */
    public static void startForegroundService(Context context, Intent intent) {
        ApiHelper.startForegroundService(context, intent);
    }

    public static void launchForegroundService(Context context, Intent intent) {
        ApiHelper.launchForegroundService(context, intent);
    }
}
