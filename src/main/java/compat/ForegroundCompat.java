package compat;

import android.app.Notification;
import android.app.Service;

/** Puts a service in the foreground with the rotation notification's id. */
public class ForegroundCompat {

    /** 456 is the id RotationNotification.cancelNotification cancels. */
    public static void startForeground(Service service, Notification notification) {
        // Using this id makes the foreground notification and the rotation notification one and
        // the same.
        service.startForeground(456, notification);
    }
}
