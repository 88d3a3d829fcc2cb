package compat;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import platform.ApiHelper;

/**
 * Stand-in for the support library's NotificationCompat.Builder under a made-up name: the fields
 * RotationNotification and the widget fill in, handed on to the real builder by {@link #build()},
 * on the app's main channel from API 26.
 */
public class NotificationBuilder extends NotificationCompat.Builder {

    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public RemoteViews headsUpContentView;
    /** holds the flags, icon and vibration pattern */
    public final Notification notification = new Notification();
    public CharSequence title;
    public CharSequence text;
    public int visibility;
    public int priority;

    public NotificationBuilder(Context context) {
        super(context, ApiHelper.MAIN_CHANNEL_ID);
    }

    public void setFlag(int mask, boolean on) {
        if (on) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public static CharSequence limitLength(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    @Override
    public Notification build() {
        setContent(contentView)
                .setCustomBigContentView(bigContentView)
                .setCustomHeadsUpContentView(headsUpContentView)
                .setContentTitle(title)
                .setContentText(text)
                .setVisibility(visibility)
                .setPriority(priority)
                .setSmallIcon(notification.icon)
                .setVibrate(notification.vibrate)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        return super.build();
    }
}
