/*
 * Follows each way of asking for a rotation to what RotationService writes. The notification's
 * buttons, the widget's buttons and the daily alarm each start the service with a rotationIndex.
 * The service turns that index into the accelerometer and user-rotation system settings and, for
 * indices 2 to 5, into an overlay window with a forced orientation. rotate sets the display's
 * current rotation before the service runs, because an index already on screen is expected to be
 * skipped. The application's start is checked as well: its static fields and its two notification
 * channels.
 */
package com.draletro.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.rotation.notify.RotationNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RotationPathsTest extends Phone {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = app.getContentResolver();
    }

    /**
     * The display rotation is set first because the service's result depends on it: the same index
     * 2 is applied at ROTATION_90 but skipped on its second start at ROTATION_0.
     */
    private RotationService rotate(int index, int displayRotation) {
        shadowOf(app.getSystemService(WindowManager.class).getDefaultDisplay()).setRotation(displayRotation);
        Intent intent = new Intent(app, RotationService.class).putExtra("rotationIndex", index);
        return Robolectric.buildService(RotationService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Expects exactly two channels, none of them at IMPORTANCE_NONE; SettingsScreenTest shows that
     * a channel at that importance brings up the notification dialog.
     */
    @Test
    public void appStartSetsItsFieldsAndCreatesTwoAudibleChannels() {
        assertTrue(app instanceof AppRotationControl);
        assertSame(app, AppRotationControl.context);
        assertSame(PreferenceManager.getDefaultSharedPreferences(app), prefs);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(2, manager.getNotificationChannels().size());
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            assertNotEquals(NotificationManager.IMPORTANCE_NONE, channel.getImportance());
        }
    }

    @Test
    public void notificationButtonsBroadcastTheirIndexAndRotationServiceAppliesIt() {
        // Applies the notification's RemoteViews to a real view so that its buttons' pending
        // intents can be clicked.
        View shown = RotationNotification.buildNotification(app).contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.mLockButton, R.id.mLandscapeButton, R.id.mPortraitButton,
                R.id.mRLandscapeButton, R.id.mRPortraitButton, R.id.mUnlockButton};
        for (int index = 0; index < buttons.length; index++) {
            click(shown.findViewById(buttons[index]));
            assertEquals(index, lastStarted(RotationService.class).getIntExtra("rotationIndex", -1));
        }

        // Replays the last start, made by the sixth button with index 5: autorotate goes off and
        // the user rotation becomes 3, matching index − 2 below.
        Robolectric.buildService(RotationService.class, lastStarted(RotationService.class)).create().startCommand(0, 1);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(3, Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -1));
    }

    @Test
    public void eachIndexGivesItsSettingsAndOverlayAndAMissingPermissionStopsTheService() {
        // orientations[index] is the overlay's expected screenOrientation; indices 0 and 1 get no
        // overlay, so their entries are never read.
        int[] orientations = {0, 0, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};
        for (int index = 0; index < 6; index++) {
            // 9 is not a rotation value, so a USER_ROTATION still at 9 afterwards shows the
            // service did not write it, as happens for indices 0 and 1.
            Settings.System.putInt(resolver, Settings.System.USER_ROTATION, 9);
            // Index 2 asks for user rotation 0, so the display is put at ROTATION_90 to keep that
            // index from counting as already on screen.
            RotationService service = rotate(index, index == 2 ? Surface.ROTATION_90 : Surface.ROTATION_0);

            assertEquals(index, prefs.getInt("rotationIndex", -1));
            // Only index 1 turns autorotate on; every other index turns it off.
            assertEquals(index == 1 ? 1 : 0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
            if (index < 2) {
                assertNull(service.overlayView);
                assertEquals(9, Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -1));
            } else {
                assertTrue(windows().contains(service.overlayView));
                assertEquals(orientations[index], service.layoutParams.screenOrientation);
                assertEquals(0, service.layoutParams.width + service.layoutParams.height);
                // The user rotation is index − 2: 2 gives 0, 3 gives 1, 4 gives 2 and 5 gives 3.
                assertEquals(index - 2, Settings.System.getInt(resolver, Settings.System.USER_ROTATION, -1));
            }
        }

        // Each pair withholds one permission, first write-settings and then overlay; either one
        // alone missing must make the service stop itself without an overlay.
        boolean[][] missing = {{false, true}, {true, false}};
        for (boolean[] permissions : missing) {
            permissions(permissions[0], permissions[1]);
            RotationService service = rotate(3, Surface.ROTATION_0);
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertNull(service.overlayView);
        }
    }

    @Test
    public void anIndexAlreadyOnScreenIsLockedOnceThenSkippedAndMinusOneDoesNothing() {
        // Autorotate is set on before each start, so it reads 0 afterwards only if the service
        // wrote it.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        RotationService service = rotate(2, Surface.ROTATION_0);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
        View overlay = service.overlayView;
        assertTrue(windows().contains(overlay));

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        // The same index is sent again while the display still shows it: the index is saved, but
        // the overlay stays the same view and autorotate is left on.
        service.onStartCommand(new Intent(app, RotationService.class).putExtra("rotationIndex", 2), 0, 2);
        assertEquals(2, prefs.getInt("rotationIndex", -1));
        assertSame(overlay, service.overlayView);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));

        // Index -1 at ROTATION_90 keeps the saved index 2, creates no overlay and leaves
        // autorotate on.
        service = rotate(-1, Surface.ROTATION_90);
        assertEquals(2, prefs.getInt("rotationIndex", -1));
        assertNull(service.overlayView);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, -1));
    }

    @Test
    public void widgetButtonsBroadcastTheirIndexAndAddingTheFirstWidgetPostsTheNotificationAndRedraws() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget uses the notification layout, but its buttons map to indices in their own
        // order, from ccw0 as 0 to ccw180 as 5.
        int id = widgets.createWidget(RotationControlWidget.class, R.layout.notification);
        int[] buttons = {R.id.ccw0, R.id.cw270, R.id.cw180, R.id.cw0, R.id.ccw270, R.id.ccw180};
        for (int index = 0; index < buttons.length; index++) {
            click(widgets.getViewFor(id).findViewById(buttons[index]));
            assertEquals(index, lastStarted(RotationService.class).getIntExtra("rotationIndex", -1));
        }

        // Enabling the first widget is expected to post notification 456 with the colour icon,
        // ongoing, and to repaint the widget with notBackColor.
        prefs.edit().putInt("notBackColor", Color.RED).commit();
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(456);
        assertEquals(R.drawable.ic_color_notification, posted.getSmallIcon().getResId());
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Color.RED, ((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor());

        // With isNotificationOn false, the same broadcast must leave nothing posted under 456.
        prefs.edit().putBoolean("isNotificationOn", false).commit();
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(456));
    }

    @Test
    public void dailyJobSetsATwelveHourAlarmThatReBroadcastsTheSavedIndex() {
        prefs.edit().putInt("rotationIndex", 4).commit();
        // Returning false from onStartJob tells JobScheduler that no work is still running; the
        // alarm has already been set by then.
        ScheduleJobService job = Robolectric.setupService(ScheduleJobService.class);
        assertFalse(job.onStartJob(null));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Twelve hours in milliseconds: 12 × 60 × 60 × 1000 = 43,200,000.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // Firing the alarm and idling delivers its broadcast, which must start RotationService
        // with the saved index 4.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        assertEquals(4, lastStarted(RotationService.class).getIntExtra("rotationIndex", -1));
    }
}
