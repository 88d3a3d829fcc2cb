/*
 * Shows a floating overlay panel of rotation buttons that a started foreground service puts on
 * screen. Each start command replaces any earlier panel: it checks the overlay permission,
 * inflates and tints the buttons, places the window by the saved alignment, animates it in and
 * posts a timed hide. A button tap sends a rotation index to RotationService and may close the
 * panel. Each closing path plays an exit animation that runs 190 ms and then calls stopSelf 250 ms
 * later, so onDestroy removes the window once the animation has finished.
 */
package com.draletro.rotationcontrol;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import helper.graphics.image.bitmap.BitmapHelper;

public class FloatingPanelService extends Service {
    public ImageView autoButton;
    public ImageView portraitButton;
    public ImageView landscapeButton;
    public ImageView portraitInvertButton;
    public ImageView landscapeRevertButton;
    public ImageView noChangeButton;
    public WindowManager windowManager;
    public View panelLayout;
    public Animation startAnimation;
    public Animation exitAnimation;
    /**
     * Created when the service instance is built, so it posts to the thread that constructed the
     * service; it carries only the timed hide, which repeated starts and onDestroy cancel.
     */
    public Handler handler = new Handler();
    public CardView panelView;
    /**
     * Set after each successful overlay build; a later start command cancels this instance before
     * it makes a new one.
     */
    public Runnable hideRunnable;


    public FloatingPanelService() { }

    /**
     * Returning null means clients cannot bind, so the panel exists only through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Can run several times on one instance, and each run rebuilds the panel; every exit path
     * returns START_NOT_STICKY, so the system does not restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Seconds before the untouched panel hides itself through hideRunnable, posted below.
        int timeout = AppRotationControl.preferences.getInt("durationseconds", 5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later a started foreground service must call startForeground with a
            // notification on a channel; the id passed to startForeground identifies that
            // notification for this service.
            Notification.Builder mBuilder = new Notification.Builder(this, "com.draletro.rotationcontrol.floating");

            mBuilder.setContentText(getString(R.string.app_name))
                    .setSmallIcon(R.drawable.fulltransparent)

                    .setContentTitle("Floating Rotation panel");

            startForeground(64579, mBuilder.build());
        }

        // Without the overlay permission addView would fail, so the service stops itself and
        // takes its foreground notification from above with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // A repeated start command would otherwise add a second overlay, so the old view is
        // removed and its pending hide callback cancelled before a new one is inflated. Removal
        // throws if an earlier addView failed, so the view was never attached.
        if (panelLayout != null && windowManager != null) {
            try {
                windowManager.removeView(panelLayout);
            } catch (Exception e) { }
            handler.removeCallbacks(hideRunnable );
        }

        // Any failure while building or adding the overlay stops the service, so no foreground
        // service is left running with no panel.
        try {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            int layoutType;
            // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases use the legacy
            // system window type instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

            // The window wraps its content. FLAG_NOT_TOUCH_MODAL lets touches outside the panel
            // reach the windows behind it. FLAG_WATCH_OUTSIDE_TOUCH reports those outside touches
            // as ACTION_OUTSIDE. The other two flags let the panel show over the lock screen and
            // turn the screen on.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    layoutType,
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);


            // Inflated with no parent, so any layout params on the XML root are ignored and the
            // WindowManager params decide the window size.
            panelLayout = layoutInflater.inflate(R.layout.rotation_control_floating, null);
            autoButton = panelLayout.findViewById(R.id.imgRotateAuto);
            autoButton.setOnClickListener(new FloatingPanelService.RotationClickListener());

            portraitButton= panelLayout.findViewById(R.id.imgRotatePortrait);
            portraitButton.setOnClickListener(new FloatingPanelService.RotationClickListener());

            landscapeButton =panelLayout.findViewById(R.id.imgRotateLandscape);
            landscapeButton.setOnClickListener(new FloatingPanelService.RotationClickListener());

            portraitInvertButton = panelLayout.findViewById(R.id.imgRotatePortraitInvert);
            portraitInvertButton.setOnClickListener(new FloatingPanelService.RotationClickListener());

            landscapeRevertButton = panelLayout.findViewById(R.id.imgRotateLandscapeRevert);
            landscapeRevertButton.setOnClickListener(new FloatingPanelService.RotationClickListener());

            noChangeButton = panelLayout.findViewById(R.id.imgRotateNoChange);
            noChangeButton.setOnClickListener(new FloatingPanelService.RotationClickListener());

            Resources res = getResources();
            // The same saved colour tints every icon. Each drawable becomes a bitmap first because
            // the tint helper takes a Bitmap.
            int colorback = AppRotationControl.preferences.getInt("notIconColor",res.getColor(R.color.colorBackDark));
            Bitmap bmp = BitmapHelper.drawableToBitmap(res.getDrawable(R.drawable.icn_rotate_auto));
            bmp = BitmapHelper.tintBitmap( bmp, colorback );
            autoButton.setImageBitmap(bmp);

            bmp = BitmapHelper.drawableToBitmap(res.getDrawable(R.drawable.icn_rotate_0));
            bmp = BitmapHelper.tintBitmap( bmp, colorback );
            portraitButton.setImageBitmap(bmp);

            bmp = BitmapHelper.drawableToBitmap(res.getDrawable(R.drawable.icn_rotate_1));
            bmp = BitmapHelper.tintBitmap( bmp, colorback );
            landscapeButton.setImageBitmap(bmp);

            bmp = BitmapHelper.drawableToBitmap(res.getDrawable(R.drawable.icn_rotate_2));
            bmp = BitmapHelper.tintBitmap( bmp, colorback );
            portraitInvertButton.setImageBitmap(bmp);

            bmp = BitmapHelper.drawableToBitmap(res.getDrawable(R.drawable.icn_rotate_3));
            bmp = BitmapHelper.tintBitmap( bmp, colorback );
            landscapeRevertButton.setImageBitmap(bmp);

            bmp = BitmapHelper.drawableToBitmap(res.getDrawable(R.drawable.icn_rotate_unchange));
            bmp = BitmapHelper.tintBitmap( bmp, colorback );
            noChangeButton.setImageBitmap(bmp);
            // The root layout's touch listener consumes touches that reach it, while the button
            // clicks are handled by the child views.
            panelLayout.setOnTouchListener(onTouchListener());
            panelView = (CardView) panelLayout.findViewById(R.id.viewTop);
            panelView.setCardBackgroundColor(AppRotationControl.preferences.getInt("notBackColor", Color.WHITE));
            // The saved transparency is a percentage mapped onto alpha 0 to 1, for example 40
            // becomes 0.4 and the default 100 becomes fully opaque.
            panelView.setAlpha(AppRotationControl.preferences.getInt("transparency", 100) / (float)100);
            // Tapping the card background closes the panel through the same animate-then-stop
            // sequence as the timeout.
            panelView.setOnClickListener(view -> {
                playExitAnimation(FloatingPanelService.this);
                new Handler().postDelayed(() -> FloatingPanelService.this.stopSelf(), 250);
            });

            // Maps the saved alignment 0 to 8 to window gravity, with 8 (bottom right) as the
            // default. Cases 1 and 5 give the same gravity. Any other value leaves params.gravity
            // as the constructor set it.
            switch (AppRotationControl.preferences.getInt("Galignement", 8)) {
                case 0: // bot center
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER;
                    break;
                case 1: // bot left
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 2: // bot right
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 3: // top left
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 4: // center left
                    params.gravity = Gravity.CENTER | Gravity.LEFT;
                    break;
                case 5: // bot left
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 6: // top right
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 7: // center right
                    params.gravity = Gravity.CENTER | Gravity.RIGHT;
                    break;
                case 8: // bot right
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
            }

            // The window must be attached before playStartAnimation runs, because the animation is
            // started on panelView inside it.
            windowManager.addView(panelLayout, params);
            playStartAnimation();
        } catch (Exception e) {
            stopSelf();
            return START_NOT_STICKY;
        }


        // Built only after the panel was added successfully, because the failure path above
        // returns first. The 250 ms delay before stopSelf outlasts the 190 ms exit animation.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                playExitAnimation(FloatingPanelService.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, 250);
            }
        };
        // Multiplying by a long keeps the delay in milliseconds from overflowing, for example 5
        // seconds becomes 5000 ms.
        handler.postDelayed(hideRunnable, timeout * 1000L);


        return START_NOT_STICKY;

    }

    /**
     * One instance per button. The clicked view's id picks the rotationIndex sent to
     * RotationService: no change 0, auto 1, portrait 2, landscape 3, inverted portrait 4, reverse
     * landscape 5.
     */
    public class RotationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {


            // The action string and the rotationIndex extra are what RotationService receives. An
            // id that matches no case sends the intent with no extras.
            Intent serviceIntent = new Intent(FloatingPanelService.this.getApplicationContext(), RotationService.class);
            serviceIntent.setAction("action_for_intent");
            Bundle extras = new Bundle();

            switch (view.getId()) {
                case R.id.imgRotateNoChange:
                    extras.putInt("rotationIndex", 0);
                    serviceIntent.putExtras(extras);
                    break;
                case R.id.imgRotateAuto:
                    extras.putInt("rotationIndex", 1);
                    serviceIntent.putExtras(extras);
                    break;

                case R.id.imgRotatePortrait:
                    extras.putInt("rotationIndex", 2);
                    serviceIntent.putExtras(extras);
                    break;
                case R.id.imgRotateLandscape:
                    extras.putInt("rotationIndex", 3);
                    serviceIntent.putExtras(extras);
                    break;
                case R.id.imgRotatePortraitInvert:
                    extras.putInt("rotationIndex", 4);
                    serviceIntent.putExtras(extras);
                    break;

                case R.id.imgRotateLandscapeRevert:
                    extras.putInt("rotationIndex", 5);
                    serviceIntent.putExtras(extras);
                    break;

            }

            // From API 26 the target must be started as a foreground service, and it must then
            // call startForeground itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            // With closeonclick on, which is the default, a tap closes the panel the same way the
            // timeout does. With it off, the panel stays until the timeout or a tap on the card.
            if(AppRotationControl.preferences.getBoolean("closeonclick", true)) {
                playExitAnimation(FloatingPanelService.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, 250);
            }


        }
    }

    /**
     * Runs after stopSelf or when the system stops the service. It detaches the overlay and
     * cancels any pending hide so that hideRunnable cannot run on a finished service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (panelLayout != null) windowManager.removeView(panelLayout);
            if (handler != null) handler.removeCallbacks(hideRunnable);

        } catch (Exception e) { }
    }

    /**
     * Static, and acts on the given service's fields, so panelView must already be set; the only
     * callers run after the panel was built. With animatepanel off nothing plays, but the callers
     * still stop the service after 250 ms.
     */
    public static void playExitAnimation(FloatingPanelService service) {
        if (AppRotationControl.preferences.getBoolean("animatepanel", true)) {
            if (service.startAnimation != null) {
                service.startAnimation.cancel();
            }
            if (service.exitAnimation != null) service.exitAnimation.cancel();
            service.panelView.setAnimation(null);

            // Loaded before the switch so that an alignment outside 0 to 8 still has an exit
            // animation.
            service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.anim_three);

            switch (AppRotationControl.preferences.getInt("Galignement", 8)) {
                case 0: // bot center
                case 1: // bot left
                case 2: // bot right
                    service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.anim_three);
                    break;
                case 3: // top left
                case 4: // center left
                case 5:// bot left
                    service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.anim_left_exit);
                    break;
                case 6: // top right
                case 7: // center right
                case 8: // bot right
                    service.exitAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.anim_exit_right);
                    break;

            }


            // 190 ms is set here in code and is shorter than the 250 ms delay the callers wait
            // before stopSelf.
            service.exitAnimation.setDuration(190);
            service.exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }
                @Override
                public void onAnimationRepeat(Animation anim) {
                }
                @Override
                public void onAnimationEnd(Animation anim) {
                }
            });
            service.panelView.startAnimation(service.exitAnimation);


        }
    }

    /**
     * Cancels any running start or exit animation and clears panelView's animation so the two
     * never overlap. It then slides the panel in from the side that matches its alignment.
     */
    public final void playStartAnimation() {
        if (AppRotationControl.preferences.getBoolean("animatepanel", true)) {
            if (startAnimation != null) {
                startAnimation.cancel();
            }
            if (exitAnimation != null) exitAnimation.cancel();
            panelView.setAnimation(null);

                // Default for an alignment outside 0 to 8, as in the exit animation.
                startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start_down);

                switch (AppRotationControl.preferences.getInt("Galignement", 8)) {
                    case 0: // bot center
                    case 1: // bot left
                    case 2: // bot right
                        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start_down);
                        break;
                    case 3: // top left
                    case 4: // center left
                    case 5:// bot left
                        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_left_start);
                        break;
                    case 6: // top right
                    case 7: // center right
                    case 8: // bot right
                        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_start_right);
                        break;

                }

            // 200 ms is set here in code.
            startAnimation.setDuration(200);

            panelView.startAnimation(startAnimation);
        }
    }

    /**
     * A new listener is made for each call, and it returns true for every event it receives.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches on the panel
                return true;
            }
        };
    }





}
