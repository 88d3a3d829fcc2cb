package support;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Stand-in for the support library's drawer toggle under a made-up name: the drawer it opens and
 * closes. The app never creates one.
 */
public class DrawerToggle {

    public DrawerLayout drawerLayout;
}
