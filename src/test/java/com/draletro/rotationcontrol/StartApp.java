/*
 * Starts the app's launcher activity in Robolectric's simulated device, prints its visible widgets
 * as text and renders each screen to a PNG. start resolves the launch intent to an activity class
 * and drives it through setup. It then hands each decor view, first the activity's and then each
 * open dialog's, to print and then save. The target directory must already exist, since save's
 * FileOutputStream does not create it.
 */
package com.draletro.rotationcontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start (mvn test -Dtest=StartApp): Robolectric stands in for the phone. It starts
 * the manifest's launcher activity as the launcher would, prints what the screen shows and saves
 * it as target/screen.png, and any dialog open as target/dialog-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityInfo info = context.getPackageManager().getActivityInfo(launch.getComponent(), 0);
        // The class comes from the manifest entry; asSubclass throws if it is not an Activity, and
        // setup() carries it through create, start and resume so the views are laid out before
        // drawing.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();

        System.out.println("== " + activity.getTitle() + " (" + info.name + ")");
        print(activity.getWindow().getDecorView());
        save(activity.getWindow().getDecorView(), "target/screen.png");
        int n = 0;
        // The shown-dialogs list can still hold dialogs dismissed since, so those are skipped and
        // n counts only open ones, giving gapless names such as dialog-1, dialog-2.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            n++;
            System.out.println("== dialog " + n);
            print(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), "target/dialog-" + n + ".png");
        }
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        // CompoundButton extends TextView, so it must be tested first or a checkbox would print as
        // plain text without its checked mark.
        if (view instanceof CompoundButton) {
            System.out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((CompoundButton) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            System.out.println("  " + view.getContentDescription() + ": " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View view, String path) throws Exception {
        // createBitmap throws on a zero width or height, which a view that was never laid out
        // reports, so such a view yields a blank 1×1 image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
