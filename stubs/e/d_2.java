package e;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's alert dialog parameters under a shortened name: what
 * MainActivity fills in before {@link H.k_2} builds the dialog from them.
 */
public class d_2 {

    public final Context a;
    /** icon id */
    public int c;
    /** title */
    public CharSequence e;
    /** message */
    public CharSequence g;
    /** positive button text and listener */
    public CharSequence h;
    public DialogInterface.OnClickListener i;
    /** negative button text; the button only closes the dialog */
    public CharSequence j;
    /** list items and their listener */
    public CharSequence[] m;
    public DialogInterface.OnClickListener o;
    /** single choice list, with its checked item */
    public boolean q;
    public int r = -1;

    public d_2(Context a) {
        this.a = a;
    }
}
