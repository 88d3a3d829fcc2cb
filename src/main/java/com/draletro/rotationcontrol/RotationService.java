/*
 * Fixes the screen orientation by writing the accelerometer and user rotation system settings and
 * by attaching a zero-sized, unfocusable overlay window that requests an orientation through its
 * screenOrientation field. Each start command first requires both overlay and settings-write
 * permission, and stops the service when either is missing. It then reads a rotationIndex from 0
 * to 5, saves it to preferences, replaces any attached overlay, and applies the index. Index 0
 * turns auto-rotate off, 1 turns it on, and 2 to 5 fix portrait, landscape, reverse portrait or
 * reverse landscape. overlayView is the shared state between start commands, removeOverlay and
 * onDestroy. On Android 8 and later the service enters the foreground in onCreate.
 */
package com.draletro.rotationcontrol;

import compat.ForegroundCompat;

import app.rotation.notify.RotationNotification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

public class RotationService extends Service {

    /**
     * Obtained in onCreate; every overlay add, update and remove goes through it.
     */
    public WindowManager windowManager;
    /**
     * Set when the overlay is inflated and reset to null by removeOverlay.
     */
    public View overlayView;

    /**
     * Last rotationIndex applied, from 0 to 5, starting at 0.
     */
    public int currentRotation = 0;
    public WindowManager.LayoutParams layoutParams;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public void removeOverlay() {

        // The null check turns repeated calls into no-ops, and clearing the field stops a later
        // call from removing a view that is already detached.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = RotationService.this;

        context = context.getApplicationContext();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Below Android 8 no foreground notification is posted, and the service runs as a plain
        // started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startForeground(this, RotationNotification.buildNotification(context));
            } else {
                // Uses id 456, the same id RotationControlWidget posts its notification under.
                startForeground(456, RotationNotification.buildNotification(context));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the overlay so its window does not outlive the service.
        removeOverlay();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        Context context = RotationService.this;

        context = context.getApplicationContext();

        boolean isgranted = false;
        // Both permissions are needed because the code adds an overlay window and also writes
        // Settings.System values.
        if (Settings.canDrawOverlays(context)) {
            if (Settings.System.canWrite(context)) {
                isgranted = true;
            }
        }

        if (isgranted) {

            // Under START_STICKY the system may restart the service with a null intent, and this
            // check turns such a restart into a no-op.
            if (intent != null && intent.getExtras() != null) {
                if (intent.getExtras().containsKey("rotationIndex")) {
                    int newRI = intent.getIntExtra("rotationIndex", -1);
                    if (newRI > -1) {

                        int ri = -1;
                        ri = intent.getIntExtra("rotationIndex", -1);
                        if (ri == -1) return START_STICKY;
                        else currentRotation = intent.getIntExtra("rotationIndex", -1);

                        // commit writes synchronously, so the saved index is stored before the
                        // settings change. ScheduleJobService later reads this same key.
                        AppRotationControl.preferences.edit().putInt("rotationIndex", currentRotation).commit();

                        // Skip when this service's overlay is attached and the display already
                        // shows the requested fixed orientation, so the lock is already in place
                        boolean isnext = true;
                        int defaultDisplay = windowManager.getDefaultDisplay().getRotation();
                        if (defaultDisplay == Surface.ROTATION_0 && (currentRotation == 2)) isnext = false;
                        if (Surface.ROTATION_180 == defaultDisplay && (currentRotation == 4)) isnext = false;
                        if (Surface.ROTATION_90 == defaultDisplay && (currentRotation == 3)) isnext = false;
                        if (Surface.ROTATION_270 == defaultDisplay && (currentRotation == 5)) isnext = false;

                        // Example: with the display at ROTATION_90, a request for 3 and an overlay
                        // attached, isnext is false and the call returns with nothing changed.
                        // Indexes 0 and 1 never clear isnext, so they always fall through.
                        if (isnext || overlayView == null) {
                            removeOverlay();
                        } else {
                            return START_STICKY;
                        }

                        final int rindex = currentRotation;

                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        // The view is inflated without a parent because it becomes the root of its
                        // own window.
                        overlayView = inflater.inflate(R.layout.itemmain, null);


                        int layoutParamsType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY
                                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                        // The 1024 sizes are replaced by 0 just below, so the window takes no
                        // space. FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let input pass to the
                        // windows beneath.
                        layoutParams = new WindowManager.LayoutParams(
                                1024, 1024, layoutParamsType,
                                // Don't let it grab the input focus
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                        layoutParams.width = 0;
                        layoutParams.height = 0;
                        // The overlay starts as portrait, and cases 2 to 5 set their own
                        // orientation and push it with updateViewLayout.
                        layoutParams.screenOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // This must come before updateViewLayout, which throws for a view not
                        // attached to the window manager.
                        windowManager.addView(overlayView, layoutParams);
                        // USER_ROTATION values 0 to 3 stand for Surface.ROTATION_0 to
                        // ROTATION_270, so index 2 writes 0, 3 writes 1, 4 writes 2 and 5 writes
                        // 3. Auto-rotate is turned off first so the user rotation applies.
                        switch (currentRotation) {
                            case 0:
                                // Index 0 turns auto-rotate off and removes the overlay added just
                                // above, so only the settings change remains.
                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                AppRotationControl.preferences.edit().putInt("rotationIndex", rindex).commit();
                                removeOverlay();
                                break;
                            case 1:
                                // Index 1 removes the overlay and turns auto-rotate on, so the
                                // sensor decides the orientation again.
                                removeOverlay();
                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                                break;
                            case 2:
                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 0);
                                layoutParams.screenOrientation = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                windowManager.updateViewLayout(overlayView, layoutParams);
                                break;
                            case 3:
                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 1);
                                layoutParams.screenOrientation = (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                windowManager.updateViewLayout(overlayView, layoutParams);
                                break;
                            case 4:
                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 2);
                                layoutParams.screenOrientation = (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                windowManager.updateViewLayout(overlayView, layoutParams);
                                break;
                            case 5:
                                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                Settings.System.putInt(getContentResolver(), Settings.System.USER_ROTATION, 3);
                                layoutParams.screenOrientation = (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                windowManager.updateViewLayout(overlayView, layoutParams);
                                break;
                        }
                    }
                }
            }
        } else {

            // Without both permissions the service stops and returns START_NOT_STICKY so the
            // system won't restart it.
            stopSelf();

            return START_NOT_STICKY;
        }


        return START_STICKY;
    }
}
