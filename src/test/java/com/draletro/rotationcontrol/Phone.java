/*
 * Base class for the Robolectric tests. Before each test it clears the static state that would
 * otherwise carry over from an earlier test, and grants both permissions. It also gives helpers to
 * read what the shadow application started and stopped and which views are on the window manager,
 * and to click, confirm dialogs and gather views of a type.
 */
package com.draletro.rotationcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.rotation.notify.RotationNotification;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests set on the phone that Robolectric stands in for, and read back from it. Each test
 * starts as a new process would, with both permissions held.
 */
abstract class Phone {

    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void newProcess() {
        // no notification cached, no manager of an earlier test's application kept
        AppRotationControl.notification = null;
        RotationNotification.manager = null;
        app = app();
        // The preferences are taken from AppRotationControl, so a test edits the object the app
        // reads; RotationPathsTest checks that it is the default shared preferences.
        prefs = AppRotationControl.preferences;
        permissions(true, true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Write-settings is set through its app op, which is MODE_ERRORED when withheld; the overlay
     * permission goes through ShadowSettings.
     */
    static void permissions(boolean writeSettings, boolean overlay) {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), writeSettings ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** The last start of that service, or null. */
    static Intent lastStarted(Class<?> service) {
        Intent last = null;
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) last = intent;
        }
        return last;
    }

    /** The last stop asked for, or null. */
    static Intent lastStopped() {
        Intent last = null;
        // Drains the shadow's queue of stops, so each call returns only the stops made since the
        // previous call; a test can call it once just to clear older ones.
        for (Intent intent; (intent = shadowOf(app()).getNextStoppedService()) != null; ) last = intent;
        return last;
    }

    static List<View> windows() {
        // Lists the views currently added to the window manager; a removed view is no longer in
        // this list.
        return ((ShadowWindowManagerImpl) shadowOf(app().getSystemService(WindowManager.class))).getViews();
    }

    static void click(View view) {
        view.performClick();
        // Idles the main looper so that any work the click posts runs before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    static void positive(Dialog dialog) {
        click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Depth-first walk that adds every view of the type, the root included, to found, and returns
     * found.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** Every word a dialog shows. */
    static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (TextView view : find(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) text.append(view.getText()).append('\n');
        return text.toString();
    }
}
