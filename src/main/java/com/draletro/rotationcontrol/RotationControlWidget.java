/*
 * Drives a home-screen widget and a status-bar notification that share one RemoteViews layout
 * holding six rotation buttons. Each button carries a PendingIntent broadcast to
 * EventBroadcastReceiver with action "action_for_intent" and a rotationIndex extra from 0 to 5.
 * onUpdate rebinds each widget instance with request codes offset by its id. onEnabled builds a
 * single views object from the stored notification size, then posts or cancels notification 456
 * according to preferences. It then pushes that same views object to every widget of this
 * provider. Both callbacks dereference the static context and preferences of AppRotationControl,
 * so those must be set before either runs.
 */
package com.draletro.rotationcontrol;

import app.rotation.notify.RotationNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import platform.ApiHelper;

public class RotationControlWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Each widget id gets its own set of six PendingIntents, with the id added to every
        // request code so instances don't share them.
        for (int id : appWidgetIds) {
            // Construct the RemoteViews object
            RemoteViews views = new RemoteViews(AppRotationControl.context.getPackageName(), R.layout.notification);

            // The button icons are tinted before the click targets are attached, as onEnabled also
            // does for its views.
            RotationNotification.tintIcons(views, context);

            Intent ccw0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            ccw0.setAction("action_for_intent");
            ccw0.putExtra("rotationIndex", 0);
            // Request codes differ per button because the six intents differ only in their extras,
            // which PendingIntent matching ignores. With equal codes they would collapse into one,
            // and FLAG_UPDATE_CURRENT would leave every button sending the last rotationIndex
            // written. For widget id 7 this button uses 250017.
            PendingIntent pccw0 = PendingIntent.getBroadcast(AppRotationControl.context, 250010 + id, ccw0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.ccw0, pccw0);

            Intent ccw180 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            ccw180.setAction("action_for_intent");
            ccw180.putExtra("rotationIndex", 5);
            PendingIntent pccw180 = PendingIntent.getBroadcast(AppRotationControl.context, 240010 + id, ccw180, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.ccw180, pccw180);

            Intent ccw270 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            ccw270.setAction("action_for_intent");
            ccw270.putExtra("rotationIndex", 4);
            PendingIntent pccw270 = PendingIntent.getBroadcast(AppRotationControl.context, 230010 + id, ccw270, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.ccw270, pccw270);

            Intent cw0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            cw0.setAction("action_for_intent");
            cw0.putExtra("rotationIndex", 3);
            PendingIntent pcw0 = PendingIntent.getBroadcast(AppRotationControl.context, 220010 + id, cw0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.cw0, pcw0);

            Intent cw180 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            cw180.setAction("action_for_intent");
            cw180.putExtra("rotationIndex", 2);
            PendingIntent pcw180 = PendingIntent.getBroadcast(AppRotationControl.context, 210010 + id, cw180, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.cw180, pcw180);

            Intent cw270 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            cw270.setAction("action_for_intent");
            cw270.putExtra("rotationIndex", 1);
            PendingIntent pcw270 = PendingIntent.getBroadcast(AppRotationControl.context, 190010 + id, cw270, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            views.setOnClickPendingIntent(R.id.cw270, pcw270);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    /**
     * Channels are created before anything is posted, because a notification sent to a channel
     * that doesn't exist is not shown on Android 8 and later.
     */
    @Override
    public void onEnabled(Context context) {
        // When the first widget is created
        new RotationNotification(context);
        RotationNotification.createChannels(context);
        // A stored index other than 0 or 1 leaves views null, and tintIcons and
        // setOnClickPendingIntent then get a null receiver.
        int notSizeIndex = AppRotationControl.preferences.getInt("notSizeIndex", 0);

        RemoteViews views = null;
        // Index 0 picks the notification layout and index 1 picks notification5; either must
        // contain the six button ids bound below.
        switch (notSizeIndex) {
            case 0:
                views = new RemoteViews(AppRotationControl.context.getPackageName(), R.layout.notification);
                break;
            case 1:
                views = new RemoteViews(AppRotationControl.context.getPackageName(), R.layout.notification5);
                break;
        }

        RotationNotification.tintIcons(views, context);

        Resources res = context.getResources();

        Intent ccw0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
        ccw0.setAction("action_for_intent");
        ccw0.putExtra("rotationIndex", 0);
        // These codes carry no widget offset because one views object serves the notification and
        // every widget at once.
        PendingIntent pccw0 = PendingIntent.getBroadcast(AppRotationControl.context, 250010, ccw0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ccw0, pccw0);

        Intent ccw180 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
        ccw180.setAction("action_for_intent");
        ccw180.putExtra("rotationIndex", 5);
        PendingIntent pccw180 = PendingIntent.getBroadcast(AppRotationControl.context, 240010, ccw180, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ccw180, pccw180);

        Intent ccw270 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
        ccw270.setAction("action_for_intent");
        ccw270.putExtra("rotationIndex", 4);
        PendingIntent pccw270 = PendingIntent.getBroadcast(AppRotationControl.context, 230010, ccw270, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ccw270, pccw270);

        Intent cw0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
        cw0.setAction("action_for_intent");
        cw0.putExtra("rotationIndex", 3);
        PendingIntent pcw0 = PendingIntent.getBroadcast(AppRotationControl.context, 220010, cw0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.cw0, pcw0);

        Intent cw180 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
        cw180.setAction("action_for_intent");
        cw180.putExtra("rotationIndex", 2);
        PendingIntent pcw180 = PendingIntent.getBroadcast(AppRotationControl.context, 210010, cw180, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.cw180, pcw180);

        Intent cw270 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
        cw270.setAction("action_for_intent");
        cw270.putExtra("rotationIndex", 1);
        PendingIntent pcw270 = PendingIntent.getBroadcast(AppRotationControl.context, 190010, cw270, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.cw270, pcw270);
        // A pattern whose only entry is a zero holds just the initial off delay, so it produces no
        // vibration.
        long[] mVibratePattern = new long[]{0};
        boolean isNotificationOn = AppRotationControl.preferences.getBoolean("isNotificationOn", true);
        // This defaults to on, so the notification is posted unless the user has turned it off.
        if (isNotificationOn) {
            NotificationCompat.Builder notification = new NotificationCompat.Builder(AppRotationControl.context, ApiHelper.MAIN_CHANNEL_ID);
            // The same views fill the collapsed, expanded and heads-up forms, so all three show
            // the button row.
            notification.setContent(views);
            notification.setAutoCancel(false);
            notification.setCustomBigContentView(views);
            notification.setCustomHeadsUpContentView(views);
            notification.setVibrate(mVibratePattern);

            String title = res.getString(R.string.app_name);
            notification.setContentTitle(title);
            notification.setContentText(res.getString(R.string.remove_hint));
            // Ongoing keeps the user from swiping the notification away, and with
            // setAutoCancel(false) a tap doesn't dismiss it either.
            notification.setOngoing(true);

            boolean isHideFromLockscreen = AppRotationControl.preferences.getBoolean("isHideFromLockScreen", false);
            // Hidden mode keeps the notification off the lock screen and drops it to minimum
            // priority. Otherwise it is high priority and fully visible when the device is locked.
            if (isHideFromLockscreen) {
                notification.setVisibility(Notification.VISIBILITY_SECRET);
                notification.setPriority(Notification.PRIORITY_MIN);
            } else {
                notification.setPriority(Notification.PRIORITY_HIGH);
                notification.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            notification.setSmallIcon(R.drawable.ic_color_notification);
            // RotationService passes the same id 456 to startForeground on Android 8 and 9, so
            // posting here replaces that foreground notification rather than adding a second one.
            RotationNotification.getManager(context).notify(456, notification.build());
        } else {
            RotationNotification.cancelNotification(context);
        }

        // This pushes the views built above to every placed instance, replacing what onUpdate
        // bound with per-id request codes.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppRotationControl.context);
        ComponentName componentName = new ComponentName(AppRotationControl.context, RotationControlWidget.class);
        int[] ids = appWidgetManager.getAppWidgetIds(componentName);
        for (int id : ids) {
            AppWidgetManager.getInstance(AppRotationControl.context).updateAppWidget(id, views);
        }

    }

    /**
     * The method is left empty, so removing the last widget leaves the notification from onEnabled
     * posted.
     */
    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {

    }
}
