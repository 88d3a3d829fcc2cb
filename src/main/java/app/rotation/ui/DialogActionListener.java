package app.rotation.ui;

import picker.ColorPicker;
import picker.OnColorPickedListener;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.rotation.notify.RotationNotification;

import com.draletro.rotationcontrol.AppRotationControl;
import com.draletro.rotationcontrol.MainActivity;

/**
 * Click listener for the MainActivity AlertDialog buttons, dispatched on a kind tag.
 *
 * <p>kind 0: launches the notification settings screen.</p>
 * <p>kind 1: stores the chosen notification size index and requests the notification.</p>
 * <p>kind 2: launches the modify-system-settings permission screen.</p>
 * <p>kind 3: launches the overlay permission screen.</p>
 * <p>kind 4: dismisses the alert and restarts the gesture service.</p>
 * <p>kind 5: color picker button — passes the picker's values to MainActivity.</p>
 */
public final class DialogActionListener implements android.content.DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Context activity = (MainActivity) target;
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                activity.startActivity(intent);
                break;

            case 1:
                MainActivity mainActivity = (MainActivity) target;
                // The which index from a single-choice list is stored as is; buildNotification
                // recognises only indexes 0 and 1.
                AppRotationControl.preferences.edit().putInt("notSizeIndex", which).commit();
                // buildNotification returns the cached notification once one exists, so the cache
                // is cleared for the new size to take effect.
                AppRotationControl.notification = null;
                RotationNotification.buildNotification(mainActivity.getApplicationContext());
                break;

            case 2:
                Intent modifIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                Context modifActivity = (MainActivity) target;
                modifIntent.setData(Uri.parse("package:" + modifActivity.getPackageName()));
                modifActivity.startActivity(modifIntent);
                break;

            case 3:
                MainActivity overlayActivity = (MainActivity) target;
                Uri overlayUri = Uri.parse("package:" + overlayActivity.getPackageName());
                Intent overlayIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlayUri);
                // The request code 1234 lets MainActivity pick out this result in
                // onActivityResult.
                overlayActivity.startActivityForResult(overlayIntent, 1234);
                break;

            case 4:
                dialog.dismiss();
                MainActivity activityToStopGestureService = (MainActivity) target;
                activityToStopGestureService.restartGestureService();
                break;

            default:
                ColorPicker picker = (ColorPicker) target;
                OnColorPickedListener colorPickedlistener = picker.listener;
                int dialogId = picker.dialogId;
                int color = picker.color;
                ((MainActivity) colorPickedlistener).onColorPicked(dialogId, color);
                break;
        }
    }
}
