package picker;

/**
 * Stand-in for the colour-picker library's listener, which no registry serves: told the dialog id
 * and the colour picked when the picker's OK is pressed.
 */
public interface OnColorPickedListener {

    void onColorPicked(int dialogId, int color);
}
