package app.rotation.ui;

import tasks.DelayedTask;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.draletro.rotationcontrol.AppRotationControl;
import com.draletro.rotationcontrol.BackgroundService;
import com.draletro.rotationcontrol.GestureService;
import com.draletro.rotationcontrol.R;

import widget.PopupList;
import widget.PopupRunnable;

/**
 * Generic {@link View.OnTouchListener}, dispatched on a kind tag.
 *
 * <p>kind 0: panel touch — unless the grip was touched, and if the <em>close on click</em>
 * preference is enabled, runs the panel animation and posts the delayed follow-up.</p>
 *
 * <p>kind 1: forwards every touch on the GestureService surface to its GestureDetector.</p>
 *
 * <p>kind 2: popup touch — a down event inside the showing popup schedules the popup task,
 * an up event cancels it.</p>
 */
public final class TouchHandler implements View.OnTouchListener {

    public final int kind;
    public final Object target;

    public TouchHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returning false from every branch except kind 1 leaves the event unconsumed, so the view's
     * own click and other touch handling still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                BackgroundService service = (BackgroundService) target;
                // Returning before the preference check means a grip touch never triggers the
                // animation or the delayed task.
                if (v.getId() == R.id.gestGrip) return false; // touches on the grip never close the panel

                if (AppRotationControl.preferences.getBoolean("closeonclick", true)) {
                    BackgroundService.animateShow(service);
                    // The follow-up task (id 3) runs 250 ms later, so the animation has time to
                    // start before it acts.
                    new Handler().postDelayed(
                            new DelayedTask(3, this), 250);
                }
                return false;

            // Only this branch consumes touches, and only when the detector reports the event as
            // handled.
            case 1:
                return ((GestureService) target).gestureDetector.onTouchEvent(event);

            default:
                PopupList g = (PopupList) target;
                PopupRunnable hideTimer = g.popupTask;
                Handler handler = g.handler;
                android.widget.PopupWindow popupWindow = g.popup;

                // getAction() is compared unmasked, so multi-touch actions that carry a pointer
                // index never match DOWN or UP here.
                int action = event.getAction();
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();

                // The bounds are view-local: x in [0, width) and y in [0, height). On a 200 x 100
                // popup, a touch at (200, 50) falls outside and schedules nothing.
                if (action == MotionEvent.ACTION_DOWN && popupWindow != null && popupWindow.isShowing()
                        && touchX >= 0 && touchX < popupWindow.getWidth()
                        && touchY >= 0 && touchY < popupWindow.getHeight()) {
                    handler.postDelayed(hideTimer, 250);
                } else if (action == MotionEvent.ACTION_UP) {
                    // An UP event within 250 ms of the DOWN removes the pending task before it can
                    // run; a later UP finds it already run.
                    handler.removeCallbacks(hideTimer);
                }
                return false;
        }
    }
}
