/*
 * Builds two shared menu lists once, when the class loads. The connected menu has five entries
 * with registrator marked selected. The disconnected menu has only archive and close, with archive
 * selected. The getters return these same list objects every time, so any change a caller makes to
 * a list or its items is seen by every later caller.
 */
package com.fenlalor.client.ui.menu;

import com.fenlalor.client.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemFactory {

    /**
     * Shared across all callers; setSelected on one of its items changes it for everyone.
     */
    private static List<MainMenuItem> menuConnected = new ArrayList<>();
    private static List<MainMenuItem> menuDisconnected;

    static {
        menuConnected.add(new MainMenuItem(MenuCategory.REGISTRATOR, R.string.registrator, R.drawable.registrator_selector, true));
        menuConnected.add(new MainMenuItem(MenuCategory.ARCHIVE, R.string.archive, R.drawable.archive_selector));
        menuConnected.add(new MainMenuItem(MenuCategory.SETTINGS, R.string.settings, R.drawable.settings_selector));
        menuConnected.add(new MainMenuItem(MenuCategory.ABOUT, R.string.about, R.drawable.about_selector));
        menuConnected.add(new MainMenuItem(MenuCategory.CLOSE, R.string.close, R.drawable.close_selector));

        menuDisconnected = new ArrayList<>();
        menuDisconnected.add(new MainMenuItem(MenuCategory.ARCHIVE, R.string.archive, R.drawable.archive_selector, true));
        menuDisconnected.add(new MainMenuItem(MenuCategory.CLOSE, R.string.close, R.drawable.close_selector));
    }

    /**
     * Returns the shared list itself, not a copy.
     */
    public static List<MainMenuItem> getConnectedMenu() {
        return menuConnected;
    }

    public static List<MainMenuItem> getDisconnectedMenu() {
        return menuDisconnected;
    }
}
