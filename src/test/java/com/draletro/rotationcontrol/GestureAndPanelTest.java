/*
 * Drives the gesture strip (GestureService) and the rotation panel (BackgroundService) under
 * Robolectric. It checks what they add to the window manager, which services they start, and when
 * the panel stops itself. Preferences are committed before each service is built, and a second
 * start command is used to make a running strip reread them. Each panel case opens a fresh panel
 * through openPanel. The main looper is then idled by set amounts so the panel's delayed close can
 * run. The application, its preferences and the window list come from Phone.
 */
package com.draletro.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.rotation.ui.RotationClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GestureAndPanelTest extends Phone {

    /**
     * Builds, creates and starts a new panel service on each call, so each case gets its own
     * panelView and its own stopped-by-self flag.
     */
    private BackgroundService openPanel() {
        return Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
    }

    /**
     * The event's down time is 0 and its event time is the time given, at x 5 and the given y; it
     * is recycled after dispatch because MotionEvent.obtain hands out pooled events.
     */
    private static void touch(View view, int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Unlike Phone.lastStarted, which keeps only the last match, this counts every recorded start
     * of BackgroundService, so a second opening of the panel reads as 2.
     */
    private int panelStarts() {
        int starts = 0;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(BackgroundService.class.getName())) starts++;
        }
        return starts;
    }

    @Test
    public void gestureStripIsShownPerPreferencesATapOrFlingOpensThePanelAndOffRemovesIt() {
        // Alignment 1 is expected to put the strip bottom-left, and transparency 50 to give it
        // alpha 0.5.
        prefs.edit().putBoolean("isBottomGesture", true).putInt("Gwidth", 200).putInt("Gheight", 30)
                .putInt("Gtransparency", 50).putInt("Galignement", 1).commit();
        ServiceController<GestureService> controller = Robolectric.buildService(GestureService.class).create().startCommand(0, 1);
        View strip = controller.get().gestureView;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) strip.getLayoutParams();
        assertTrue(windows().contains(strip));
        assertEquals(200, params.width);
        assertEquals(30, params.height);
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
        assertEquals(0.5f, strip.getAlpha(), 0.001f);

        // A tap on the strip is expected to start the panel once.
        click(strip);
        assertEquals(1, panelStarts());

        // A down at y 0, a move at y 300 and an up at y 600, all within 20 ms, form a fast
        // downward swipe that must start the panel a second time.
        long now = SystemClock.uptimeMillis();
        touch(strip, MotionEvent.ACTION_DOWN, now, 0);
        touch(strip, MotionEvent.ACTION_MOVE, now + 10, 300);
        touch(strip, MotionEvent.ACTION_UP, now + 20, 600);
        assertEquals(2, panelStarts());

        // Turning the preference off and sending a second start command to the same service must
        // take the strip's window away.
        prefs.edit().putBoolean("isBottomGesture", false).commit();
        controller.startCommand(0, 2);
        assertFalse(windows().contains(strip));
    }

    @Test
    public void panelButtonsStartRotationWithTheirIndexAndCloseThePanelAsTouchesTheHideIconAndItsTimerDo() {
        // The array order is the rotation index each button must send: switchingImg5 sends 0,
        // switchingImg7 sends 1, and so on up to switchingImg6 sending 5.
        int[] buttons = {R.id.switchingImg5, R.id.switchingImg7, R.id.switchingImg2,
                R.id.switchingImg3, R.id.switchingImg4, R.id.switchingImg6};
        for (int index = 0; index < buttons.length; index++) {
            BackgroundService panel = openPanel();
            assertTrue(windows().contains(panel.panelView));
            click(panel.panelView.findViewById(buttons[index]));
            assertEquals(index, lastStarted(RotationService.class).getIntExtra("rotationIndex", -1));
            // Idling 250 ms lets the panel's delayed stop run after a button press while
            // closeonclick is unset.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            assertTrue(shadowOf(panel).isStoppedBySelf());
        }

        // With closeonclick off, a button press must leave the panel open, while the hide icon
        // below still closes it.
        prefs.edit().putBoolean("closeonclick", false).commit();
        BackgroundService stays = openPanel();
        click(stays.panelView.findViewById(R.id.switchingImg2));
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(stays).isStoppedBySelf());

        BackgroundService hidden = openPanel();
        click(hidden.panelView.findViewById(R.id.hideAutoRotateIcon));
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(hidden).isStoppedBySelf());

        prefs.edit().putBoolean("closeonclick", true).commit();
        BackgroundService touched = openPanel();
        // With closeonclick back on, a touch on the panel view itself also closes the panel.
        touch(touched.panelView, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 1);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(touched).isStoppedBySelf());

        // With durationseconds 2 the panel is still open after 1 s and stopped after 2.5 s in all,
        // which fits a 2 s hide timer followed by ServiceTask's 250 ms delayed stop.
        prefs.edit().putInt("durationseconds", 2).commit();
        BackgroundService untouched = openPanel();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shadowOf(untouched).isStoppedBySelf());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(untouched).isStoppedBySelf());
    }

    @Test
    public void aViewThatIsNoPanelButtonStartsRotationWithoutAnIndex() {
        // A plain View matches none of the panel's button ids, so the listener must start
        // RotationService with no rotationIndex extra at all.
        new RotationClickListener(openPanel(), 1).onClick(new View(app));
        Intent start = lastStarted(RotationService.class);
        assertNotNull(start);
        assertFalse(start.hasExtra("rotationIndex"));
    }

    @Test
    public void alignmentPlacesStripAndPanelAtItsNineGravitiesAndFallsBackOutsideThem() {
        // gravities[alignment] holds the expected gravity for alignments 0 to 8; alignments 1 and
        // 5 both map to bottom-left.
        int[] gravities = {Gravity.BOTTOM | Gravity.CENTER, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT,
                Gravity.TOP | Gravity.LEFT, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.TOP | Gravity.RIGHT, Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.RIGHT};
        prefs.edit().putBoolean("isBottomGesture", true).putInt("Gwidth", 200).putInt("Gheight", 30).commit();
        // The loop goes one past the table, to 9, to check the fallback: bottom-centre for the
        // strip and gravity 0 for the panel.
        for (int alignment = 0; alignment <= 9; alignment++) {
            prefs.edit().putInt("Galignement", alignment).commit();
            GestureService strip = Robolectric.buildService(GestureService.class).create().startCommand(0, 1).get();
            WindowManager.LayoutParams stripParams = (WindowManager.LayoutParams) strip.gestureView.getLayoutParams();
            WindowManager.LayoutParams panelParams = (WindowManager.LayoutParams) openPanel().panelView.getLayoutParams();

            // Alignments 3 to 8 turn the strip upright and swap its sides: with Gwidth 200 and
            // Gheight 30 it becomes 30 wide and 200 tall.
            boolean upright = alignment >= 3 && alignment <= 8;
            assertEquals(upright ? 30 : 200, stripParams.width);
            assertEquals(upright ? 200 : 30, stripParams.height);
            assertEquals(alignment < 9 ? gravities[alignment] : Gravity.BOTTOM | Gravity.CENTER, stripParams.gravity);
            assertEquals(alignment < 9 ? gravities[alignment] : 0, panelParams.gravity);
        }
    }
}
