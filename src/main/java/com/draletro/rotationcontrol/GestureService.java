/*
 * Keeps a thin colored strip in an overlay window while the isBottomGesture preference is on, with
 * its size, shape and placement taken from the Gwidth, Gheight and Galignement preferences. Each
 * start command removes any existing strip before building and attaching a new one, so at most one
 * is attached. onCreate enters the foreground on O and later, and onDestroy detaches the strip. Of
 * the GestureDetector callbacks, only onFling acts: it starts BackgroundService, which shows the
 * rotation panel.
 */
package com.draletro.rotationcontrol;

import foreground.ForegroundStarter;

import oreo.OreoCompat;

import app.rotation.notify.RotationNotification;

import app.rotation.ui.ActionClickListener;
import app.rotation.ui.TouchHandler;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class GestureService extends Service implements GestureDetector.OnGestureListener {

    public WindowManager windowManager;
    /**
     * Built in onCreate with this service as its listener, so the flings it detects arrive at
     * onFling below.
     */
    public GestureDetector gestureDetector;
    public View gestureView;
    public GestureService() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        gestureDetector = new GestureDetector(this);

        Context context = getApplicationContext();
        // Only O and later need the foreground call. From Q on it goes through ForegroundStarter;
        // before Q, startForeground uses id 456.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundStarter.startGestureForeground(this, RotationNotification.buildNotification(context));
            } else startForeground(456, RotationNotification.buildNotification(context));

        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        removeGestureView();
    }

    /**
     * gestureView is not cleared after removal, so a later call tries to remove the same detached
     * view again. WindowManager throws for a view it does not hold, and the catch swallows that
     * exception.
     */
    public final void removeGestureView() {

        //remove gesture view
        try {
            if (gestureView != null && windowManager != null) {
                windowManager.removeView(gestureView);
            }
        } catch (Exception ignored) {
        }


    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        // With the setting off, a start command only removes the strip, so sending one also serves
        // to turn the strip off.
        if (!AppRotationControl.preferences.getBoolean("isBottomGesture", false)) {
            removeGestureView();
            return START_NOT_STICKY;
        }

        //check overlay permission
        int layoutParamsType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Without overlay permission it shows a toast and returns without adding a view, while the
        // service stays started with its notification.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            try {
                Toast.makeText(getApplicationContext(), "App need system overlay permission to work.", Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
                removeGestureView();
            }
            return START_NOT_STICKY;
        }

        //remove old view
        removeGestureView();
        Context context = getApplicationContext();
        try {
            //get inflater and window service
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            int backgroundId = R.drawable.gesture_bottom_shape;
            // LayoutParams sizes are in pixels. These first reads are what an alignment outside
            // 0–8 keeps: 300 by 40 with the bottom shape.
            int g_width = AppRotationControl.preferences.getInt("Gwidth", 300);
            int g_height = AppRotationControl.preferences.getInt("Gheight", 40);
            // With no size preferences saved, 0–2 give a horizontal strip 300 wide and 10 tall,
            // and 3–5 read the same 300 and 10 but swap them into 10 wide by 300 tall. 6–8 end up
            // 40 wide by 300 tall. Gheight defaults to 10 for 0–5 but to 40 otherwise.
            switch (AppRotationControl.preferences.getInt("Galignement", 8)) {
                case 0:
                case 1:
                case 2:
                    backgroundId = R.drawable.gesture_side_shape;
                    g_width = AppRotationControl.preferences.getInt("Gwidth", 300);
                    g_height = AppRotationControl.preferences.getInt("Gheight", 10);
                    break;
                case 3:
                case 4:
                case 5:
                    backgroundId = R.drawable.vertical_gesture_shape;
                    g_width = AppRotationControl.preferences.getInt("Gwidth", 300);
                    g_height = AppRotationControl.preferences.getInt("Gheight", 10);
                    // A plain swap through temporaries: Gwidth becomes the height and Gheight the
                    // width.
                    int height = g_width;
                    int width = g_height;
                    g_width = width;
                    g_height = height;
                    break;
                case 6:
                case 7:
                case 8:
                    // side alignments use a vertical strip, so width and height are swapped
                    backgroundId = R.drawable.gesture_bottom_shape;
                    g_height = AppRotationControl.preferences.getInt("Gwidth", 300);
                    g_width = AppRotationControl.preferences.getInt("Gheight", 40);
                    break;
            }
            // FLAG_NOT_FOCUSABLE keeps the strip from taking key focus, and FLAG_NOT_TOUCH_MODAL
            // lets touches outside it reach the windows behind.
            WindowManager.LayoutParams params =
                    new WindowManager.LayoutParams(g_width, g_height, layoutParamsType,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                            PixelFormat.TRANSLUCENT);
            // Only a starting value: the switch below overrides it for 0–8, so it remains only for
            // an out-of-range alignment.
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;


            gestureView = layoutInflater.inflate(R.layout.gesture_layout, null);
            gestureView.setOnClickListener(new ActionClickListener(0, this));
            gestureView.setOnTouchListener(new TouchHandler(1, this));
            // The shape is tinted with the GColor preference, white by default, before it becomes
            // the background.
            Drawable backgroundDrawable = ContextCompat.getDrawable(context, backgroundId);
            DrawableCompat.setTint(backgroundDrawable, AppRotationControl.preferences.getInt("GColor", Color.WHITE));
            gestureView.setBackground(backgroundDrawable);

            // Uses the same alignment-to-gravity mapping as the panel in BackgroundService, so the
            // strip and the panel sit on the same edge for each setting.
            switch (AppRotationControl.preferences.getInt("Galignement", 8)) {
                case 0:
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    break;
                case 1:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 2:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 3:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 4:
                    params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    break;
                case 5:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 6:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 7:
                    params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    break;
                case 8:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
            }
            // Gtransparency is a percentage: 100 gives alpha 1.0 and 25 gives 0.25.
            gestureView.setAlpha(AppRotationControl.preferences.getInt("Gtransparency", 100) / 100F);

            windowManager.addView(gestureView, params);

        } catch (Exception ignored) {
        }
        // Returned even when building the strip threw. START_STICKY lets the system recreate the
        // service after its process is killed, calling this method with a null intent, which the
        // method never reads.
        return START_STICKY;
    }

    /**
     * All detector callbacks except onFling do nothing and return false.
     */
    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

    }

    /**
     * Every fling, in any direction and at any speed, starts BackgroundService, which replaces any
     * existing panel. Returning false reports the event as not consumed.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        //start foreground service
        Intent intentToStartForegroundService = new Intent(this, BackgroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) OreoCompat.launchForegroundService(this, intentToStartForegroundService);
        else startService(intentToStartForegroundService);

        return false;
    }
}
