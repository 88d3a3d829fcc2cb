package app.rotation.ui;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public final class EmptyClickListener implements View.OnClickListener {

    /**
     * Set as a listener so that clicks on a view are swallowed without any effect.
     */
    @Override
    public void onClick(View view) {
        // intentionally empty
    }
}
