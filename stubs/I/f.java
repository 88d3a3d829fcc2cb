package I;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/** Stand-in for the support library's ContextCompat.startForegroundService under a shortened name. */
public class f {

    public static void s(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }
}
