package M0;

import android.app.Activity;

import picker.ColorPicker;
import picker.OnColorPickedListener;

/**
 * Stand-in for the colour-picker library's request under a shortened name: {@link #b} the starting
 * colour, {@link #c} the dialog id, {@link #d} and {@link #g} the library's display flags, which
 * this picker has no use for. {@link #a} shows the picker with the activity as its listener.
 */
public class j_2 {

    public int b;
    public int c;
    public boolean d;
    public boolean g;

    public void a(Activity activity) {
        new ColorPicker(activity, (OnColorPickedListener) activity, c, b).show();
    }
}
