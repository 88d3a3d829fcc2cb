package A;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Stand-in for the support library's ContextCompat colour lookup under a shortened name. */
public class b {

    public static int a(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
