package navigation;

import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Stand-in for the material library's navigation menu adapter under a made-up name. The app never
 * creates one.
 */
public class NavigationMenuAdapter {

    public boolean updateSuspended;

    public void setCheckedItem(MenuItemImpl item) {
        item.setChecked(true);
    }
}
