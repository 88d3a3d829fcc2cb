package app.rotation.ui;

import android.content.DialogInterface;

import com.draletro.rotationcontrol.AppRotationControl;

/**
 * Click listener for the floating-panel alignment choice dialog.
 *
 * <p>Picking an entry stores the chosen index under the "Galignement" key.</p>
 */
public final class AlignmentDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // commit() writes synchronously, so the value is on disk before the dialog closes.
        AppRotationControl.preferences.edit().putInt("Galignement", item).commit();
    }
}
