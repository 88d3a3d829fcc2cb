package picker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.rotation.ui.DialogActionListener;

/**
 * Stand-in for the colour-picker library's dialog, which no registry serves: a preview and a red,
 * a green and a blue slider, starting at the given colour. Its OK button is the app's
 * DialogActionListener, which hands {@link #dialogId} and {@link #color} to {@link #listener}.
 */
public class ColorPicker implements SeekBar.OnSeekBarChangeListener {

    public final OnColorPickedListener listener;
    /** the dialog id the listener is told */
    public final int dialogId;
    /** the colour picked so far */
    public int color;
    public final View preview;
    public final SeekBar[] channels = new SeekBar[3];
    public final AlertDialog dialog;

    public ColorPicker(Context context, OnColorPickedListener listener, int dialogId, int color) {
        this.listener = listener;
        this.dialogId = dialogId;
        this.color = color;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setBackgroundColor(color);
        int previewHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, previewHeight));
        int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setProgress(values[i]);
            layout.addView(channels[i]);
        }
        for (SeekBar channel : channels) {
            channel.setOnSeekBarChangeListener(this);
        }

        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogActionListener(5, this))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        color = Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
        preview.setBackgroundColor(color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
