package foreground;

import android.app.Notification;
import android.app.Service;

import compat.ForegroundCompat;

/** Puts the panel or the gesture service in the foreground. */
public class ForegroundStarter {

    /** The panel has a notification of its own, id 55124. */
    public static void startPanelForeground(Service service, Notification notification) {
        // 55124 differs from 456, so the panel's notification is posted beside the rotation
        // notification rather than replacing it.
        service.startForeground(55124, notification);
    }

    /** The gesture service shares the rotation notification, id 456. */
    public static void startGestureForeground(Service service, Notification notification) {
        ForegroundCompat.startForeground(service, notification);
    }
}
