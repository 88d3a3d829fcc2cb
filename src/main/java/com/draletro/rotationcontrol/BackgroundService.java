/*
 * Shows a floating rotation panel in an overlay window. Each start command inflates the panel,
 * tints its six icons with one color, places it by the Galignement preference and posts a
 * ServiceTask to run after the configured delay. The panel view, icons, card, both animations and
 * the pending hideRunnable sit in public fields, so the listener classes built with this service
 * can reach them. On Android O and later, onCreate puts the service in the foreground before any
 * start command is handled. onDestroy detaches the panel and drops the pending task.
 */
package com.draletro.rotationcontrol;

import foreground.ForegroundStarter;

import oreo.OreoCompat;

import tasks.ServiceTask;

import graphics.BitmapUtils;

import app.rotation.ui.EmptyClickListener;
import app.rotation.ui.HideOnAnimationEndListener;
import app.rotation.ui.RotationClickListener;
import app.rotation.ui.TouchHandler;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

public class BackgroundService extends Service {

    /**
     * Created on the thread that constructs the service, which for a Service is the main thread,
     * so posted tasks run there and may touch the views.
     */
    public final Handler handler = new Handler();
    /**
     * Replaced on every start command; when a panel already exists, the previous instance is
     * removed from handler before the new panel is built.
     */
    public ServiceTask hideRunnable;
    public WindowManager windowManager;
    public View panelView;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public ImageView thirdIcon;
    public ImageView fourthIcon;
    public ImageView fifthIcon;
    public ImageView sixthIcon;
    public CardView panelCard;
    /**
     * Kept between calls so the next show or hide call can cancel an animation that is still
     * running.
     */
    public Animation hideAnimation;
    public Animation showAnimation;
    /**
     * Plays the show animation on panelCard only when the animatepanel preference is true (default
     * true); otherwise it returns without touching the card. It cancels both stored animations
     * first, so a show never runs on top of a hide.
     */
    public static void animateShow(BackgroundService service) {

        //start show animation
        if (AppRotationControl.preferences.getBoolean("animatepanel", true)) {
            if (service.hideAnimation != null) {
                service.hideAnimation.cancel();
            }
            if (service.showAnimation != null) {
                service.showAnimation.cancel();
            }
            // Clearing the card's animation detaches the cancelled one, so startAnimation begins
            // from the first frame of the new animation.
            service.panelCard.setAnimation(null);
            // This load is the fallback: a Galignement outside 0–8, for example 9, matches no case
            // and keeps scale_in_top.
            service.showAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.scale_in_top);
            // Alignments come in groups of three: 0–2 use the top animation, 3–5 the right one and
            // 6–8 the left one, so the default 8 gives scale_in_left.
            switch (AppRotationControl.preferences.getInt("Galignement", 8)) {
                case 0:
                case 1:
                case 2:
                    service.showAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.scale_in_top);
                    break;
                case 3:
                case 4:
                case 5:
                    service.showAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.scale_in_right);
                    break;
                case 6:
                case 7:
                case 8:
                    service.showAnimation = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.scale_in_left);
                    break;
            }
            // 190 ms overrides whatever duration the animation resource declares.
            service.showAnimation.setDuration(190);
            service.showAnimation.setAnimationListener(new HideOnAnimationEndListener(service));
            service.panelCard.startAnimation(service.showAnimation);
        }
    }

    /**
     * Makes the same group-of-three choice as animateShow, but with the scale_out resources and
     * 200 ms. No listener is attached, so nothing is told when the hide animation ends.
     */
    public final void animateHide() {
        if (AppRotationControl.preferences.getBoolean("animatepanel", true)) {

            if (hideAnimation != null) {
                hideAnimation.cancel();
            }
            if (showAnimation != null) {
                showAnimation.cancel();
            }
            panelCard.setAnimation(null);
            // Fallback for a Galignement outside 0–8, which leaves scale_out_top in place.
            hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out_top);
            switch (AppRotationControl.preferences.getInt("Galignement", 8)) {
                case 0:
                case 1:
                case 2:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out_top);
                    break;
                case 3:
                case 4:
                case 5:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out_right);
                    break;
                case 6:
                case 7:
                case 8:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_out_left);
                    break;
            }
            hideAnimation.setDuration(200);
            panelCard.startAnimation(hideAnimation);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Only from O on must a service started as a foreground service call startForeground.
        // Older versions run it as a plain started service with no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification.Builder builder = OreoCompat.newNotificationBuilder(this)
                    .setSmallIcon(R.drawable.stop_not).setContentText(getString(R.string.app_is_named)).setContentTitle("Rotate");
            // From Q on the notification goes through ForegroundStarter; before Q, startForeground
            // uses the fixed id 55124.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundStarter.startPanelForeground(this, builder.build());
            } else startForeground(55124, builder.build());


        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Both steps share one try, so an exception from removeView also skips the removeCallbacks
        // call, and every exception is swallowed.
        try {
            //remove panel view
            if (panelView != null) {
                windowManager.removeView(panelView);
            }


            //disable hide handler
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Seconds before the untouched panel hides itself through hideRunnable.
        int durationSeconds = AppRotationControl.preferences.getInt("durationseconds", 5);
        // From O on apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older versions use
        // TYPE_SYSTEM_ERROR.
        int layoutParamsType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Without overlay permission the service stops itself, with its foreground notification,
        // without creating a view, and START_NOT_STICKY keeps it from being restarted.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // A new start command replaces the existing panel, so only one panel view is ever
        // attached. Removal throws if an earlier addView failed, so the view was never attached.
        if (panelView != null && windowManager != null) {
            try {
                windowManager.removeView(panelView);
            } catch (Exception ignored) {
            }
            handler.removeCallbacks(hideRunnable);
        }
        // Any exception while building or attaching the panel is swallowed. The ServiceTask below
        // is posted either way.
        try {
            final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            int flagWatchOutsideTouch = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            // FLAG_NOT_TOUCH_MODAL passes touches outside the panel to the windows behind it, and
            // FLAG_WATCH_OUTSIDE_TOUCH still reports them to the panel as ACTION_OUTSIDE. Without
            // FLAG_NOT_FOCUSABLE the panel can take key focus. WRAP_CONTENT sizes the window to
            // the inflated layout.
            WindowManager.LayoutParams params =
                    new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, layoutParamsType,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | flagWatchOutsideTouch | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                            PixelFormat.TRANSLUCENT);

            panelView = layoutInflater.inflate(R.layout.rotate_switch, null);
            // All six icons get a RotationClickListener built with the same argument 1. The field
            // names do not follow the id numbers: for example, fourthIcon is switchingImg3 and
            // thirdIcon is switchingImg5.
            firstIcon = panelView.findViewById(R.id.switchingImg2);
            firstIcon.setOnClickListener(new RotationClickListener(this, 1));
            secondIcon = panelView.findViewById(R.id.switchingImg7);
            secondIcon.setOnClickListener(new RotationClickListener(this, 1));
            fourthIcon = panelView.findViewById(R.id.switchingImg3);
            fourthIcon.setOnClickListener(new RotationClickListener(this, 1));
            fifthIcon = panelView.findViewById(R.id.switchingImg4);
            fifthIcon.setOnClickListener(new RotationClickListener(this, 1));
            thirdIcon = panelView.findViewById(R.id.switchingImg5);
            thirdIcon.setOnClickListener(new RotationClickListener(this, 1));
            sixthIcon = panelView.findViewById(R.id.switchingImg6);
            sixthIcon.setOnClickListener(new RotationClickListener(this, 1));
            Resources resources = getResources();
            // The notIconColor preference overrides this resource color when it is set, and the
            // same tint goes on all six icons.
            int withe = resources.getColor(R.color.not_icon_default_color);
            int color = AppRotationControl.preferences.getInt("notIconColor", withe);
            Drawable myFirstIcon = resources.getDrawable(R.drawable.ic_icon_rotation_force_portrait);
            // Each icon drawable is drawn into a bitmap and then tinted through BitmapUtils; the
            // same two steps repeat for the other five icons.
            Bitmap myFirstWhiteBitmap = BitmapUtils.drawableToBitmap(myFirstIcon);
            Bitmap storyFirstBitmap = BitmapUtils.tintBitmap(myFirstWhiteBitmap, color);
            firstIcon.setImageBitmap(storyFirstBitmap);
            Drawable mySecondIcon = resources.getDrawable(R.drawable.ic_icon_rotation_landscape);
            Bitmap mySecondWhiteBitmap = BitmapUtils.drawableToBitmap(mySecondIcon);
            Bitmap storySecondBitmap = BitmapUtils.tintBitmap(mySecondWhiteBitmap, color);
            secondIcon.setImageBitmap(storySecondBitmap);
            Drawable myThirdIcon = resources.getDrawable(R.drawable.ic_icon_rotation_positive_landscape);
            Bitmap myThirdWhiteBitmap = BitmapUtils.drawableToBitmap(myThirdIcon);
            Bitmap storyThirdBitmap = BitmapUtils.tintBitmap(myThirdWhiteBitmap, color);
            thirdIcon.setImageBitmap(storyThirdBitmap);
            Drawable myFourthIcon = resources.getDrawable(R.drawable.ic_icon_rotation_landscape_opposite);
            Bitmap myFourthWhiteBitmap = BitmapUtils.drawableToBitmap(myFourthIcon);
            Bitmap storyFourthBitmap = BitmapUtils.tintBitmap(myFourthWhiteBitmap, color);
            fourthIcon.setImageBitmap(storyFourthBitmap);
            Drawable myFifthIcon = resources.getDrawable(R.drawable.ic_icon_rotation_portrait_opposite);
            Bitmap myFifthWhiteBitmap = BitmapUtils.drawableToBitmap(myFifthIcon);
            Bitmap storyFifthBitmap = BitmapUtils.tintBitmap(myFifthWhiteBitmap, color);
            fifthIcon.setImageBitmap(storyFifthBitmap);
            Drawable mySixthIcon = resources.getDrawable(R.drawable.ic_icon_rotate);
            Bitmap mySixthWhiteBitmap = BitmapUtils.drawableToBitmap(mySixthIcon);
            Bitmap storySixthBitmap = BitmapUtils.tintBitmap(mySixthWhiteBitmap, color);
            sixthIcon.setImageBitmap(storySixthBitmap);

            // The TouchHandler is built with 0 and the service, and sits on the panel root, so it
            // also gets the outside touches enabled by the window flags.
            panelView.setOnTouchListener(new TouchHandler(0, this));
            panelCard = panelView.findViewById(R.id.panaleLayout);
            //get colors
            int notBackColor = AppRotationControl.preferences.getInt("notBackColor", Color.WHITE);
            panelCard.setCardBackgroundColor(notBackColor);
            // transparency is a percentage: 100 gives alpha 1.0 and 40 gives 0.4. The float
            // divisor avoids integer division, which would turn 40 into 0.
            panelCard.setAlpha(AppRotationControl.preferences.getInt("transparency", 100) / 100F);
            // Setting a click listener makes the card clickable, so taps that land on it are
            // consumed by the card instead of falling through to panelView's touch listener.
            panelCard.setOnClickListener(new EmptyClickListener());
            // Rows of three: 0–2 sit along the bottom (center, left, right), 3–5 on the left and
            // 6–8 on the right, where 5 and 8 use the bottom corner. A value outside 0–8 leaves
            // gravity at the LayoutParams default.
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
            windowManager.addView(panelView, params);

            // Looked up after the window is attached; the hide button's RotationClickListener uses
            // argument 0 instead of the icons' 1.
            ImageView hideButton = panelView.findViewById(R.id.hideAutoRotateIcon);
            hideButton.setOnClickListener(new RotationClickListener(this,0));

            // Runs animateHide's scale_out animation on the card right after attaching it; with
            // animatepanel false, nothing animates.
            animateHide();
        } catch (Exception ignored) {
        }
        // durationSeconds * 1000L is computed as a long, so a large setting cannot overflow int;
        // the default 5 gives 5000 ms.
        hideRunnable = new ServiceTask(2, this);
        handler.postDelayed(hideRunnable, durationSeconds * 1000L);
        // If the process is killed, the service is not recreated until another start command
        // arrives.
        return START_NOT_STICKY;
    }
}
