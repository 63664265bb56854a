/*
 * Destinations that a menu item or a fragment can ask the main activity to switch to.
 */
package com.fenlalor.client.ui.menu;

public enum MenuCategory {
    REGISTRATOR,
    ARCHIVE,
    SETTINGS,
    ABOUT,
    CLOSE,
    CONNECT
}
