package support;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * Stand-in for the support library's alert controller under a made-up name: a dialog's buttons,
 * the messages their clicks send and the handler that delivers them. The app never creates one.
 */
public class DialogController {

    public DialogInterface dialog;
    public Handler handler;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public Message positiveMessage;
    public Message negativeMessage;
    public Message neutralMessage;
}
