package com.draletro.rotationcontrol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

/** Helpers of the settings screen. */
public class SettingsHelper {

    /** Shows a colour on a row's swatch. */
    public static void showColor(ImageView swatch, int color) {
        // The tests read the colour back through ColorDrawable.getColor, so the swatch has to keep
        // a ColorDrawable.
        swatch.setImageDrawable(new ColorDrawable(color));
    }

    /** Opens the store page of the package, in the browser where no store app is installed. */
    public static void openStorePage(String packageName, Context context) {
        // The market scheme resolves only where a store app handles it; otherwise
        // ActivityNotFoundException leads to the web page.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
