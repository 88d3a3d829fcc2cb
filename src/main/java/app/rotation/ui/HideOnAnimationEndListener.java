/*
 * Sets BackgroundService's panelCard to GONE when the attached animation ends, so the card takes
 * no layout space; start and repeat events are ignored.
 */
package app.rotation.ui;

import android.view.View;
import android.view.animation.Animation;

import com.draletro.rotationcontrol.BackgroundService;

/**
 * AnimationListener that fully collapses (GONE) the floating panel card once its
 * animation ends.
 */
public final class HideOnAnimationEndListener implements Animation.AnimationListener {

    public final BackgroundService service;

    public HideOnAnimationEndListener(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Read when the animation ends, so the current card is used; null skips.
        View panel = service.panelCard;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }
}
