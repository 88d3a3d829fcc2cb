/*
 * Builds the persistent notification whose custom RemoteViews layout holds six rotation buttons,
 * posts it under id 456, cancels it and creates its notification channels. buildNotification picks
 * the layout from preferences, has tintIcons color it, wires each button to a broadcast for
 * EventBroadcastReceiver, then builds once and caches the result in
 * AppRotationControl.notification. Later calls reuse that cache, so setting changes show only
 * after a caller clears it, as DialogActionListener does for the size choice. Every system call
 * goes through getManager, which keeps one static NotificationManager.
 */
package app.rotation.notify;

import graphics.BitmapUtils;

import platform.ApiHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import com.draletro.rotationcontrol.AppRotationControl;
import com.draletro.rotationcontrol.EventBroadcastReceiver;
import com.draletro.rotationcontrol.R;

import androidx.core.app.NotificationCompat;

/**
 * Builds (and lazily caches) the persistent RemoteViews notification with the rotation
 * buttons, and manages its channels.
 */
public final class RotationNotification extends ContextWrapper {

    /**
     * Filled on the first getManager call and shared by every static method here.
     */
    public static NotificationManager manager;
    /**
     * Copy of AppRotationControl.notification set after a build; the cache check reads the
     * AppRotationControl field, so clearing only this one does not force a rebuild.
     */
    public static Notification notification;

    public RotationNotification(Context base) {
        super(base);
    }

    /**
     * Builds the notification once and caches it; subsequent calls return the cached
     * instance. The layout is picked by the "notSizeIndex" preference. Each rotation
     * button sends its rotationIndex to the EventBroadcastReceiver. While "isNotificationOn"
     * is on, the returned notification is also posted under id 456.
     */
    public static Notification buildNotification(Context applicationContext) {
        // Once a notification is cached, the whole build is skipped and only the post below runs,
        // so layout, colors and lock-screen choice stay fixed until the field is nulled.
        if (AppRotationControl.notification == null) {
            final Resources r = applicationContext.getResources();

            RemoteViews icons = null;
            // Index 0 picks R.layout.notification_icons and 1 picks R.layout.notification_lite; 0
            // also applies when the preference was never written.
            int notSizeIndex = AppRotationControl.preferences.getInt("notSizeIndex", 0);
            switch(notSizeIndex) {
                case 0:
                    icons = new RemoteViews(AppRotationControl.context.getPackageName(), R.layout.notification_icons);
                    break;
                case 1:
                    icons = new RemoteViews(AppRotationControl.context.getPackageName(), R.layout.notification_lite);
                    break;

            }

            // Tinting and the click intents below each only queue their own actions on the same
            // RemoteViews.
            tintIcons(icons, applicationContext);

            Intent intent_0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            intent_0.setAction("action_for_intent");
            intent_0.putExtra("rotationIndex", 0);
            // Each button gets its own request code because PendingIntents whose intents differ
            // only in extras count as the same one; with a shared code, FLAG_UPDATE_CURRENT would
            // overwrite the extra and every button would send the last index. The indices run
            // mLockButton 0, mLandscapeButton 1, mPortraitButton 2, mRLandscapeButton 3,
            // mRPortraitButton 4, mUnlockButton 5, the same numbering RotationClickListener sends
            // to RotationService.
            PendingIntent mLockButton = PendingIntent.getBroadcast(AppRotationControl.context, 250010, intent_0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            icons.setOnClickPendingIntent(R.id.mLockButton, mLockButton);

            intent_0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            intent_0.setAction("action_for_intent");
            intent_0.putExtra("rotationIndex", 5);
            PendingIntent mUnlockButton = PendingIntent.getBroadcast(AppRotationControl.context, 240010, intent_0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            icons.setOnClickPendingIntent(R.id.mUnlockButton, mUnlockButton);

            intent_0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            intent_0.setAction("action_for_intent");
            intent_0.putExtra("rotationIndex", 4);
            PendingIntent mRPortraitButton = PendingIntent.getBroadcast(AppRotationControl.context, 230010, intent_0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            icons.setOnClickPendingIntent(R.id.mRPortraitButton, mRPortraitButton);


            intent_0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            intent_0.setAction("action_for_intent");
            intent_0.putExtra("rotationIndex", 3);
            PendingIntent mRLandscapeButton = PendingIntent.getBroadcast(AppRotationControl.context, 220010, intent_0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            icons.setOnClickPendingIntent(R.id.mRLandscapeButton, mRLandscapeButton);

            intent_0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            intent_0.setAction("action_for_intent");
            intent_0.putExtra("rotationIndex", 2);
            PendingIntent mPortraitButton = PendingIntent.getBroadcast(AppRotationControl.context, 210010, intent_0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            icons.setOnClickPendingIntent(R.id.mPortraitButton, mPortraitButton);

            intent_0 = new Intent(AppRotationControl.context, EventBroadcastReceiver.class);
            intent_0.setAction("action_for_intent");
            intent_0.putExtra("rotationIndex", 1);
            PendingIntent mLandscapeButton = PendingIntent.getBroadcast(AppRotationControl.context, 190010, intent_0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            icons.setOnClickPendingIntent(R.id.mLandscapeButton, mLandscapeButton);

            // A one-entry pattern holds only the initial 0 ms delay and no on period, so nothing
            // vibrates.
            long[] vibratePattern = {0};
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppRotationControl.context, ApiHelper.MAIN_CHANNEL_ID);
            builder.setContent(icons);
            // Auto-cancel is off, so that a tap leaves the notification in place.
            builder.setAutoCancel(false);
            builder.setVibrate(vibratePattern);
            // The same RemoteViews serves as normal, expanded and heads-up view, so all three show
            // the same buttons.
            builder.setCustomBigContentView(icons);
            builder.setCustomHeadsUpContentView(icons);
            builder.setContentTitle(r.getString(R.string.app_name));
            builder.setContentText(r.getString(R.string.notification_summary));
            // Ongoing, so the user cannot swipe the notification away.
            builder.setOngoing(true);

            // Hidden mode pairs VISIBILITY_SECRET, which keeps it off the lock screen, with
            // PRIORITY_MIN; otherwise it is public and high priority. Builder priority applies
            // below API 26; from 26 on the channel's importance decides.
            if(AppRotationControl.preferences.getBoolean("isHideFromLockScreen", false)) {
                builder.setVisibility(Notification.VISIBILITY_SECRET);
                builder.setPriority(Notification.PRIORITY_MIN);
            } else {
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }

            // A notification without a valid small icon is rejected when posted.
            builder.setSmallIcon(R.drawable.ic_stat_name);

            AppRotationControl.notification = builder.build();
            notification = AppRotationControl.notification;
        }
        // Posting runs on every call, cached or not; reusing id 456 replaces the shown
        // notification rather than adding a second. With the preference off, the notification is
        // still built and returned but not shown.
        if (AppRotationControl.preferences.getBoolean("isNotificationOn", true)) {
            getManager(applicationContext).notify(456, AppRotationControl.notification);
        }
        return AppRotationControl.notification;
    }

    /**
     * Creates the two notification channels on API level 26 and above.
     */
    public static void createChannels(Context ctx) {
        // create android channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel;

            // The main channel gets sound, vibration and lights before registration;
            // buildNotification posts to this channel's id.
            mChannel = ApiHelper.createMainChannel();
            ApiHelper.configureChannel(mChannel);
            ApiHelper.configureChannelSound(mChannel);
            ApiHelper.configureChannelVibration(mChannel);
            ApiHelper.configureChannelLights(mChannel);
            getManager(ctx).createNotificationChannel(mChannel);

            // The alternate channel receives the same four configure calls and is registered
            // through the same cached manager.
            mChannel = ApiHelper.createAlternateChannel();
            ApiHelper.configureChannel(mChannel);
            ApiHelper.configureChannelVibration(mChannel);
            ApiHelper.configureChannelSound(mChannel);
            ApiHelper.configureChannelLights(mChannel);
            getManager(ctx).createNotificationChannel(mChannel);
        }
    }

    /** Lazily resolves and caches the system NotificationManager. */
    public static NotificationManager getManager(Context ctx) {
        // The first caller's context supplies the service; later calls return the static field
        // without using their own context.
        if (manager == null) {
            manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Tints each rotation button icon to the notification icon color preference and
     * sets the background color.
     */
    public static void tintIcons(RemoteViews icons, Context applicationContext) {
        final Resources r = applicationContext.getResources();

        // Defaults are white for the background and the colorAccent resource for icons when those
        // preferences were never set.
        int notBackColor = AppRotationControl.preferences.getInt("notBackColor", Color.WHITE);
        // setInt queues a call to setBackgroundColor on the root view, applied when the host
        // inflates the layout.
        icons.setInt(R.id.notification_layout, "setBackgroundColor", notBackColor);

        int notIconColor = AppRotationControl.preferences.getInt("notIconColor", r.getColor(R.color.colorAccent));

        // Each of the six buttons repeats the same steps: load its drawable, render it to a
        // Bitmap, tint that with notIconColor and set the bitmap on the button's ImageView, so the
        // notification host receives ready-tinted pixels.
        Drawable drawable = r.getDrawable(R.drawable.ic_screen_rotation_white_24dp);
        Bitmap original = BitmapUtils.drawableToBitmap(drawable);
        Bitmap bitmap = BitmapUtils.tintBitmap(original, notIconColor);
        icons.setImageViewBitmap(R.id.mLandscapeButton, bitmap);

        drawable = r.getDrawable(R.drawable.ic_stay_primary_landscape_white_24dp);
        original = BitmapUtils.drawableToBitmap(drawable);
        bitmap = BitmapUtils.tintBitmap(original, notIconColor);
        icons.setImageViewBitmap(R.id.mRLandscapeButton, bitmap);

        drawable = r.getDrawable(R.drawable.ic_stay_primary_portrait_white_24dp);
        original = BitmapUtils.drawableToBitmap(drawable);
        bitmap = BitmapUtils.tintBitmap(original, notIconColor);
        icons.setImageViewBitmap(R.id.mPortraitButton, bitmap);

        drawable = r.getDrawable(R.drawable.ic_stay_primary_portrait_reverse_white_24dp);
        original = BitmapUtils.drawableToBitmap(drawable);
        bitmap = BitmapUtils.tintBitmap(original, notIconColor);
        icons.setImageViewBitmap(R.id.mRPortraitButton, bitmap);

        drawable = r.getDrawable(R.drawable.ic_screen_lock_rotation_white_24dp);
        original = BitmapUtils.drawableToBitmap(drawable);
        bitmap = BitmapUtils.tintBitmap(original, notIconColor);
        icons.setImageViewBitmap(R.id.mUnlockButton, bitmap);

        drawable = r.getDrawable(R.drawable.ic_lock_white_24dp);
        original = BitmapUtils.drawableToBitmap(drawable);
        bitmap = BitmapUtils.tintBitmap(original, notIconColor);
        icons.setImageViewBitmap(R.id.mLockButton, bitmap);
    }


    /** Cancels the persistent rotation notification (cancel id 456). */
    public static void cancelNotification(Context applicationContext) {
        // Only the shown notification is removed; the cached one remains, so the next
        // buildNotification reposts it unchanged.
        getManager(applicationContext).cancel(456);
    }

}
