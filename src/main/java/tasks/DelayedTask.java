package tasks;

import app.rotation.ui.RotationClickListener;
import app.rotation.ui.TouchHandler;

import com.draletro.rotationcontrol.BackgroundService;

/**
 * Posted once the panel's close animation has started: stops the panel service, which removes the
 * panel. kind 3: the target is the panel's TouchHandler; kinds 4 and 5: a RotationClickListener.
 */
public final class DelayedTask implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Any kind but 3 takes the RotationClickListener path; a target of another type throws
        // ClassCastException.
        BackgroundService service = kind == 3
                ? (BackgroundService) ((TouchHandler) target).target
                : ((RotationClickListener) target).service;
        service.stopSelf();
    }
}
