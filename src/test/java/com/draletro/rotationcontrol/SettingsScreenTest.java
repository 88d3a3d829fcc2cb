/*
 * Drives MainActivity, the settings screen, under Robolectric. Each test first commits preferences
 * or sets permissions, then opens the screen through the launch intent. It then clicks rows, picks
 * list items or confirms dialogs. It checks the preferences written, the notification posted under
 * id 456, the services started or stopped, and the system screens launched. Dialogs are read back
 * through ShadowDialog, with the newest taken as the latest. Tests that repost the notification
 * build it first, because Phone's before-method clears the cached one.
 */
package com.draletro.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.rotation.notify.RotationNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends Phone {

    /** Opens the settings screen as the launcher does. */
    private ActivityController<MainActivity> open() {
        // Going through the launch intent also checks that the launcher entry is MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so whatever the screen does
        // on opening has run before the test checks it.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(AlertDialog list, int item) {
        ListView view = list.getListView();
        // Clicks the row at that position, passing the position as the row id too.
        view.performItemClick(view.getChildAt(item), item, item);
    }

    @Test
    public void openingWithBothPermissionsBindsTheRowsStartsTheRotationAndSchedulesTheDailyJob() {
        // Stored values that the rows must reflect once the screen opens.
        prefs.edit().putBoolean("isNotificationOn", false).putBoolean("isHideFromLockScreen", true)
                .putBoolean("isBottomGesture", true).putInt("Gheight", 90).putInt("rotationIndex", 3).commit();
        MainActivity activity = open().get();

        assertFalse(activity.notificationCheckBox.isChecked());
        assertTrue(activity.hideFromLockScreenCheckBox.isChecked());
        assertTrue(activity.bottomGestureCheckBox.isChecked());
        assertEquals(90, activity.gHeightSeekBar.getProgress());
        assertEquals(View.GONE, activity.writeSettingsWarning.getVisibility());
        assertEquals(View.GONE, activity.overlayWarning.getVisibility());
        assertTrue(activity.writeSettingsCheckBox.isChecked() && activity.overlayCheckBox.isChecked());
        // With both permissions held, opening starts RotationService with the saved index 3 and,
        // since isBottomGesture is set, starts the gesture too.
        assertEquals(3, lastStarted(RotationService.class).getIntExtra("rotationIndex", -1));
        assertNotNull(lastStarted(GestureService.class));
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(ScheduleJobService.JOB_ID);
        // 86,400,000 ms is 24 hours; a persisted job is kept by JobScheduler across reboots.
        assertEquals(86400000L, job.getIntervalMillis());
        assertTrue(job.isPersisted());
        // No dialog appears at all while both permissions are held and notifications are enabled
        // on unmuted channels.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void openingWithoutPermissionsWarnsAsksForEachAndStartsNothing() {
        // With neither permission held, the stored gesture preference is cleared and one dialog
        // per permission is shown, write-settings first.
        permissions(false, false);
        prefs.edit().putBoolean("isBottomGesture", true).commit();
        MainActivity activity = open().get();

        assertEquals(View.VISIBLE, activity.writeSettingsWarning.getVisibility());
        assertEquals(View.VISIBLE, activity.overlayWarning.getVisibility());
        assertFalse(activity.writeSettingsCheckBox.isChecked() || activity.overlayCheckBox.isChecked());
        assertFalse(prefs.getBoolean("isBottomGesture", true));
        assertFalse(activity.bottomGestureCheckBox.isChecked());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        assertTrue(text(dialogs.get(0)).contains("modify system setting permission"));
        assertTrue(text(dialogs.get(1)).contains("overlay permission"));
        assertNull(lastStarted(RotationService.class));
    }

    @Test
    public void permissionDialogsOpenTheSystemScreensAndComingBackRefreshesTheWarnings() {
        permissions(false, false);
        ActivityController<MainActivity> controller = open();
        MainActivity activity = controller.get();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();

        // Confirming the first dialog opens the write-settings screen for this package; the
        // overlay screen is then reached through the gesture row's dialog.
        positive(dialogs.get(0));
        Intent writeSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", writeSettings.getAction());
        assertEquals("package:" + app.getPackageName(), writeSettings.getDataString());
        click(activity.findViewById(R.id.bottomGestureLayout));
        positive(latestDialog());
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());
        assertEquals(1234, overlay.requestCode);

        // Both permissions are granted before the overlay screen returns, and even a
        // RESULT_CANCELED result must start the gesture; the warnings are checked after
        // pause().resume(), as on coming back to the screen.
        permissions(true, true);
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(lastStarted(GestureService.class));
        controller.pause().resume();
        assertEquals(View.GONE, activity.writeSettingsWarning.getVisibility());
        assertEquals(View.GONE, activity.overlayWarning.getVisibility());
        assertTrue(activity.writeSettingsCheckBox.isChecked() && activity.overlayCheckBox.isChecked());
    }

    @Test
    public void notificationDialogComesWhenNotificationsAreOffOrAChannelIsMutedAndOpensTheirSettings() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        open();
        // With the two app channels unmuted and notifications enabled, no dialog appears.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // One extra channel at IMPORTANCE_NONE is enough to bring up the dialog.
        manager.createNotificationChannel(new NotificationChannel("muted", "muted", NotificationManager.IMPORTANCE_NONE));
        open();
        assertTrue(text(latestDialog()).contains("Please enable push notification"));

        // The muted channel is deleted and the dialog record reset, so the next dialog can only
        // come from notifications being turned off.
        manager.deleteNotificationChannel("muted");
        ShadowDialog.reset();
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity activity = open().get();
        positive(latestDialog());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Confirming opens the app's notification settings, with the package name in the
        // APP_PACKAGE extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void notificationSwitchAndHideFromLockScreenWriteTheirPreferenceAndPostOrCancel() {
        MainActivity activity = open().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Built first because Phone's before-method clears the cached notification.
        RotationNotification.buildNotification(app);

        // Clicking the row and clicking the checkbox both toggle the switch: off cancels 456, on
        // posts it again.
        click(activity.findViewById(R.id.notificationLayout));
        assertFalse(prefs.getBoolean("isNotificationOn", true));
        assertNull(shadowOf(manager).getNotification(456));

        click(activity.notificationCheckBox);
        assertTrue(prefs.getBoolean("isNotificationOn", false));
        assertNotNull(shadowOf(manager).getNotification(456));

        click(activity.findViewById(R.id.hideFromLockScreenLayout));
        assertTrue(activity.hideFromLockScreenCheckBox.isChecked());
        assertTrue(prefs.getBoolean("isHideFromLockScreen", false));
        // Hiding from the lock screen reposts 456 as VISIBILITY_SECRET, and turning it off reposts
        // it as VISIBILITY_PUBLIC.
        assertEquals(Notification.VISIBILITY_SECRET, shadowOf(manager).getNotification(456).visibility);
        click(activity.hideFromLockScreenCheckBox);
        assertFalse(prefs.getBoolean("isHideFromLockScreen", true));
        assertEquals(Notification.VISIBILITY_PUBLIC, shadowOf(manager).getNotification(456).visibility);
    }

    @Test
    public void notificationSizeListStoresTheIndexAndPostsTheNotificationInThatSize() {
        MainActivity activity = open().get();
        RotationNotification.buildNotification(app);
        click(activity.findViewById(R.id.rotationMenuButton));
        AlertDialog list = latestDialog();
        // The list offers two sizes; item 1 stores notSizeIndex 1 and reposts with the
        // notification_lite layout.
        assertEquals(2, list.getListView().getCount());

        pick(list, 1);
        assertEquals(1, prefs.getInt("notSizeIndex", 0));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(456);
        assertEquals(R.layout.notification_lite, posted.contentView.getLayoutId());
    }

    @Test
    public void colourPickersStoreTheColourShowItOnTheSwatchAndRebuildTheNotificationOrRestartTheGesture() {
        prefs.edit().putBoolean("isBottomGesture", true).commit();
        MainActivity activity = open().get();
        // Each pair is the view clicked and the swatch checked; the second row is opened by
        // clicking its swatch rather than its layout.
        int[][] rows = {
                {R.id.notificationBackgroundColorLayout, R.id.notificationBackgroundColorIcon},
                {R.id.notificationIconColorIcon, R.id.notificationIconColorIcon},
                {R.id.gColorLayout, R.id.gColorIcon}};
        String[] keys = {"notBackColor", "notIconColor", "GColor"};

        for (int i = 0; i < rows.length; i++) {
            Notification before = RotationNotification.buildNotification(app);
            // Cleared so that lastStarted can only find a gesture start caused by this pick.
            shadowOf(app).clearStartedServices();
            click(activity.findViewById(rows[i][0]));
            AlertDialog picker = latestDialog();
            List<SeekBar> channels = find(picker.getWindow().getDecorView(), SeekBar.class, new ArrayList<>());
            // The first three seek bars are taken as red, green and blue: i = 1 gives
            // Color.rgb(40, 100, 200).
            channels.get(0).setProgress(40 * i);
            channels.get(1).setProgress(100);
            channels.get(2).setProgress(200);
            positive(picker);

            int colour = Color.rgb(40 * i, 100, 200);
            assertEquals(colour, prefs.getInt(keys[i], 0));
            assertEquals(colour, ((ColorDrawable) ((ImageView) activity.findViewById(rows[i][1])).getDrawable()).getColor());
            // The two notification colours must replace the cached notification; the gesture
            // colour must restart GestureService instead.
            if (i < 2) {
                assertNotSame(before, AppRotationControl.notification);
            } else {
                assertNotNull(lastStarted(GestureService.class));
            }
            // For the background colour, the posted notification's root view must be painted with
            // it.
            if (i == 0) {
                Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(456);
                View shown = posted.contentView.apply(app, new FrameLayout(app));
                assertEquals(colour, ((ColorDrawable) shown.getBackground()).getColor());
            }
        }
    }

    @Test
    public void gestureSettingsWriteTheirPreferencesAndRestartOrStopTheGesture() {
        MainActivity activity = open().get();
        click(activity.findViewById(R.id.bottomGestureLayout));
        assertTrue(prefs.getBoolean("isBottomGesture", false));
        assertNotNull(lastStarted(GestureService.class));

        // Each bar is set to 60, 61 and 62 in turn, and onStopTrackingTouch is called by hand as a
        // finished drag would; it must store the progress and restart the gesture.
        SeekBar[] bars = {activity.gWidthSeekBar, activity.gHeightSeekBar, activity.gTransparencySeekBar};
        String[] keys = {"Gwidth", "Gheight", "Gtransparency"};
        for (int i = 0; i < bars.length; i++) {
            shadowOf(app).clearStartedServices();
            bars[i].setProgress(60 + i);
            activity.onStopTrackingTouch(bars[i]);
            assertEquals(60 + i, prefs.getInt(keys[i], 0));
            assertNotNull(lastStarted(GestureService.class));
        }

        click(activity.findViewById(R.id.gAlignmentLayout));
        AlertDialog positions = latestDialog();
        // Nine positions are offered, and with Galignement unset, position 8 is shown checked.
        assertEquals(9, positions.getListView().getCount());
        assertEquals(8, positions.getListView().getCheckedItemPosition());
        // Picking stores the choice at once but leaves the dialog open; only its positive button
        // closes it and restarts the gesture.
        pick(positions, 3);
        assertEquals(3, prefs.getInt("Galignement", 8));
        assertTrue(positions.isShowing());
        shadowOf(app).clearStartedServices();
        positive(positions);
        assertFalse(positions.isShowing());
        assertNotNull(lastStarted(GestureService.class));

        // Drains older stops, so the next lastStopped sees only the stop this click causes.
        lastStopped();
        click(activity.bottomGestureCheckBox);
        assertFalse(prefs.getBoolean("isBottomGesture", true));
        assertEquals(GestureService.class.getName(), lastStopped().getComponent().getClassName());
    }

    @Test
    public void rateAppOpensTheStorePageOfTheAppsPackage() {
        MainActivity activity = open().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.rate_app));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The market URI is the first one tried; SettingsHelper.openStorePage falls back to the
        // https page only when no app handles it.
        assertEquals("market://details?id=com.draletro.rotationcontrol", store.getDataString());
    }

    @Test
    public void unsetPreferencesShowWhatTheNotificationAndTheGestureDo() {
        prefs.edit().putBoolean("isBottomGesture", true).commit();
        MainActivity activity = open().get();

        assertFalse(activity.hideFromLockScreenCheckBox.isChecked());
        // With the preference unset, hide-from-lock-screen is unchecked and the notification is
        // public.
        assertEquals(Notification.VISIBILITY_PUBLIC, RotationNotification.buildNotification(app).visibility);

        // The unset icon colour's swatch shows colorAccent, and confirming the picker without
        // changes stores that same colour.
        int swatch = ((ColorDrawable) activity.notIconColorIcon.getDrawable()).getColor();
        click(activity.findViewById(R.id.notificationIconColorLayout));
        positive(latestDialog());
        assertEquals(swatch, prefs.getInt("notIconColor", 1));
        assertEquals(app.getColor(R.color.colorAccent), swatch);

        // With the alignment unset the strip is expected upright, so the width bar sets its height
        // and the height bar sets its width.
        GestureService strip = Robolectric.buildService(GestureService.class).create().startCommand(0, 1).get();
        assertEquals(activity.gWidthSeekBar.getProgress(), strip.gestureView.getLayoutParams().height);
        assertEquals(activity.gHeightSeekBar.getProgress(), strip.gestureView.getLayoutParams().width);
    }

    @Test
    public void aNewSizePostsNothingWhileTheNotificationIsOff() {
        MainActivity activity = open().get();
        // Turns the notification off; a new size still rebuilds the cached notification with the
        // lite layout but posts nothing under 456.
        click(activity.notificationCheckBox);

        click(activity.findViewById(R.id.rotationMenuButton));
        pick(latestDialog(), 1);
        assertEquals(R.layout.notification_lite, AppRotationControl.notification.contentView.getLayoutId());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(456));
    }
}
