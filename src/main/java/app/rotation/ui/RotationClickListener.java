/*
 * Handles clicks on BackgroundService's floating panel. Kind 0 calls BackgroundService.animateShow
 * and runs DelayedTask 4 250 ms later. Any other kind maps the clicked view's id to a
 * rotationIndex, starts RotationService with it, then, when closeonclick is on, calls animateShow
 * and schedules DelayedTask 5. The listener passes itself to each DelayedTask.
 */
package app.rotation.ui;

import tasks.DelayedTask;

import platform.ApiHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.draletro.rotationcontrol.AppRotationControl;
import com.draletro.rotationcontrol.BackgroundService;
import com.draletro.rotationcontrol.R;
import com.draletro.rotationcontrol.RotationService;

/**
 * Click listener for the floating panel buttons, dispatched on a kind tag.
 *
 * <p>kind 0: runs the panel animation and posts the delayed follow-up.</p>
 *
 * <p>kind 1: a rotation button. Starts a RotationService with a "rotationIndex" extra
 * (0 lock, 1 landscape, 2 portrait, 3 reverse landscape, 4 reverse portrait, 5 unlock),
 * then also runs the panel animation if <em>close on click</em> is enabled.</p>
 */
public final class RotationClickListener implements View.OnClickListener {

    public final int kind;
    public final BackgroundService service;

    public RotationClickListener(BackgroundService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                BackgroundService.animateShow(service);
                // new Handler() binds to the calling thread's Looper, the main thread for click
                // callbacks, so the task runs there 250 ms after animateShow.
                new Handler().postDelayed(
                        new DelayedTask(4, this), 250);
                break;

            default:
                Context context = service.getApplicationContext();
                Intent serviceIntent = new Intent(context, RotationService.class);
                serviceIntent.setAction("action_for_intent");

                Bundle bundle = new Bundle();
                // switchingImg5, 7, 2, 3, 4 and 6 give indices 0 to 5 in that order; any other
                // view id leaves the intent with no rotationIndex extra, and the service is still
                // started.
                switch (view.getId()) {
                    case R.id.switchingImg5:
                        bundle.putInt("rotationIndex", 0);
                        serviceIntent.putExtras(bundle);
                        break;
                    case R.id.switchingImg7:
                        bundle.putInt("rotationIndex", 1);
                        serviceIntent.putExtras(bundle);
                        break;
                    case R.id.switchingImg2:
                        bundle.putInt("rotationIndex", 2);
                        serviceIntent.putExtras(bundle);
                        break;
                    case R.id.switchingImg3:
                        bundle.putInt("rotationIndex", 3);
                        serviceIntent.putExtras(bundle);
                        break;
                    case R.id.switchingImg4:
                        bundle.putInt("rotationIndex", 4);
                        serviceIntent.putExtras(bundle);
                        break;
                    case R.id.switchingImg6:
                        bundle.putInt("rotationIndex", 5);
                        serviceIntent.putExtras(bundle);
                        break;
                }
                // From API 26 background service starts are limited, so the foreground start via
                // ApiHelper is used; older versions use plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ApiHelper.startForegroundService(service, serviceIntent);
                } else {
                    service.startService(serviceIntent);
                }

                // Defaults to true when the preference was never written; false leaves the panel
                // as it is after the rotation request.
                boolean closeOnClick = AppRotationControl.preferences.getBoolean("closeonclick", true);
                if (closeOnClick) {
                    BackgroundService.animateShow(service);
                    new Handler().postDelayed(
                            new DelayedTask(5, this), 250);
                }
                break;
        }
    }
}
