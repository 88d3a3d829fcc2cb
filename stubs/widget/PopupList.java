package widget;

import android.os.Handler;
import android.widget.PopupWindow;

/**
 * Stand-in for the support library's list popup window under a made-up name: its popup, its
 * handler and the task a touch schedules. The app never creates one.
 */
public class PopupList {

    public PopupWindow popup;
    public Handler handler;
    public PopupRunnable popupTask;
}
