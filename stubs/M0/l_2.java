package M0;

import picker.OnColorPickedListener;

/**
 * Stand-in for the colour-picker library's listener under the shortened name MainActivity
 * implements; it is the picker's {@link OnColorPickedListener}.
 */
public interface l_2 extends OnColorPickedListener {
}
