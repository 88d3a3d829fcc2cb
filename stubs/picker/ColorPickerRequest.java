package picker;

import android.app.Activity;

/**
 * Stand-in for the colour-picker library's request, which no registry serves: {@link #color} the
 * starting colour, {@link #dialogId} the id the listener is told, {@link #d} and {@link #g} the
 * library's display flags, which this picker has no use for. {@link #show} shows the picker with
 * the activity as its listener.
 */
public class ColorPickerRequest {

    public int color;
    public int dialogId;
    public boolean d;
    public boolean g;

    /** The library's entry point: starts a request. */
    public static ColorPickerRequest create() {
        return new ColorPickerRequest();
    }

    public void show(Activity activity) {
        new ColorPicker(activity, (OnColorPickedListener) activity, dialogId, color).show();
    }
}
