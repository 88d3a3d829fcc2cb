package app.rotation.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.datepicker.CalendarDialog;
import com.google.android.material.internal.NavigationMenuItemView;
import com.draletro.rotationcontrol.BackgroundService;
import com.draletro.rotationcontrol.GestureService;

import navigation.NavigationMenuAdapter;
import navigation.NavigationPresenter;

import platform.ApiHelper;

import support.DialogController;
import support.DrawerToggle;

/**
 * Click listener for several small actions, dispatched on a kind tag.
 *
 * <p>kind 0: GestureService tap — starts the floating BackgroundService.</p>
 * <p>kind 1: dismisses the wrapped dialog.</p>
 * <p>kind 2: switches the wrapped calendar between modes 1 and 2.</p>
 * <p>kind 3: DrawerLayout toggle — opens or closes the wrapped drawer.</p>
 * <p>kind 4: dialog button dispatcher — sends the clicked button's message, then the
 * dismiss message.</p>
 * <p>kind 5: finishes the wrapped action session.</p>
 * <p>kind 6: Toolbar collapse — collapses the active action item view.</p>
 * <p>kind 7: navigation item click — performs the item action, checks the item when it is
 * checkable and refreshes the menu view.</p>
 */
public final class ActionClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                GestureService gestureService = (GestureService) target;
                Intent bgIntent = new Intent(gestureService, BackgroundService.class);
                // From API 26, starting a service from the background has to use the
                // foreground-service path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ApiHelper.launchForegroundService(gestureService, bgIntent);
                } else {
                    gestureService.startService(bgIntent);
                }
                break;

            case 1:
                ((android.app.AlertDialog) target).dismiss();
                break;

            case 2:
                CalendarDialog calendarDialog = (CalendarDialog) target;
                // Only modes 1 and 2 toggle; any other mode leaves the dialog unchanged.
                if (calendarDialog.mode == 2) {
                    calendarDialog.setMode(1);
                } else if (calendarDialog.mode == 1) {
                    calendarDialog.setMode(2);
                }
                break;

            case 3:
                DrawerToggle toggle = (DrawerToggle) target;
                DrawerLayout drawerLayout = toggle.drawerLayout;
                // LOCK_MODE_LOCKED_OPEN keeps an open drawer from being closed, and
                // LOCK_MODE_LOCKED_CLOSED keeps a closed drawer from being opened.
                int toolbarNavigationClickDismissDrawerState = drawerLayout.getDrawerLockMode(Gravity.START);
                boolean toolbarNavigationClickDismissDrawerVisible = drawerLayout.isDrawerVisible(Gravity.START);

                if (toolbarNavigationClickDismissDrawerVisible && (toolbarNavigationClickDismissDrawerState != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
                    drawerLayout.closeDrawers();
                } else if (toolbarNavigationClickDismissDrawerState != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                    // A missing START drawer fails loudly instead of silently ignoring the toggle:
                    // openDrawer throws IllegalArgumentException.
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;

            case 4:
                DialogController dialog = (DialogController) target;
                Message m = null;
                // Message.obtain copies the stored template, so the template can be sent again on
                // the next click.
                if (view == dialog.positiveButton && dialog.positiveMessage != null) {
                    m = Message.obtain(dialog.positiveMessage);
                } else if (view == dialog.negativeButton && dialog.negativeMessage != null) {
                    m = Message.obtain(dialog.negativeMessage);
                } else if (view == dialog.neutralButton && dialog.neutralMessage != null) {
                    m = Message.obtain(dialog.neutralMessage);
                }
                if (m != null) {
                    m.sendToTarget();
                }
                // The dismiss message (what=1) is sent for every click, even one on a button that
                // has no message of its own.
                dialog.handler.obtainMessage(1, dialog.dialog).sendToTarget();
                break;

            case 5:
                ((ActionMode) target).finish();
                break;

            case 6:
                ((Toolbar) target).collapseActionView();
                break;

            default:
                NavigationMenuItemView itemView = (NavigationMenuItemView) view;
                NavigationPresenter presenter = (NavigationPresenter) target;
                // Adapter updates are suspended while the item action runs and resumed afterwards,
                // which gives a single refresh at the end.
                if (presenter.adapter != null) {
                    presenter.adapter.updateSuspended = true;
                }
                MenuItemImpl menuItem = itemView.getItemData();
                boolean shouldPerformItemAction = presenter.menu.performItemAction(menuItem, presenter, 0);
                // A checkable item is marked checked only when performItemAction returned true.
                // Otherwise the flag is cleared, so no menu refresh follows.
                if (menuItem != null && menuItem.isCheckable() && shouldPerformItemAction) {
                    presenter.adapter.setCheckedItem(menuItem);
                } else {
                    shouldPerformItemAction = false;
                }
                if (presenter.adapter != null) {
                    presenter.adapter.updateSuspended = false;
                }
                if (shouldPerformItemAction) {
                    presenter.updateMenuView();
                }
                break;
        }
    }
}
