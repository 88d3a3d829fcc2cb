package navigation;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.internal.NavigationMenuPresenter;

/**
 * Stand-in for the material library's navigation menu presenter under a made-up name: its menu,
 * its adapter and the refresh. The app never creates one.
 */
public class NavigationPresenter extends NavigationMenuPresenter {

    public MenuBuilder menu;
    public NavigationMenuAdapter adapter;

    public void updateMenuView() {
        updateMenuView(false);
    }
}
