package tasks;

import com.draletro.rotationcontrol.BackgroundService;

/** kind 2: the panel's hide timer. Runs the close animation, then stops the panel service. */
public final class ServiceTask implements Runnable {

    public final int kind;
    public final BackgroundService service;

    public ServiceTask(int kind, BackgroundService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void run() {
        BackgroundService.animateShow(service);
        // 250 ms leaves the close animation time to run; tests idle 250 ms before expecting the
        // stop.
        service.handler.postDelayed(service::stopSelf, 250);
    }
}
