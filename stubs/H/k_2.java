package H;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;

import e.d_2;

/**
 * Stand-in for the support library's AlertDialog.Builder under a shortened name: {@link #b} holds
 * the parameters and {@link #a()} hands them on to the real builder.
 */
public class k_2 {

    public final d_2 b;

    public k_2(Context context) {
        b = new d_2(context);
    }

    /** Builds the dialog. A single-choice list stays open until a button is pressed. */
    public AlertDialog a() {
        AlertDialog.Builder builder = new AlertDialog.Builder(b.a)
                .setIcon(b.c)
                .setTitle(b.e)
                .setMessage(b.g)
                .setPositiveButton(b.h, b.i)
                .setNegativeButton(b.j, null);
        if (b.q) {
            builder.setSingleChoiceItems(b.m, b.r, b.o);
        } else if (b.m != null) {
            builder.setItems(b.m, b.o);
        }
        return builder.create();
    }
}
