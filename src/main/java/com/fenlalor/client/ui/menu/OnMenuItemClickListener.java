/*
 * Callback for a tap on a menu row, given the bound item and its row view.
 */
package com.fenlalor.client.ui.menu;

import android.view.View;

public interface OnMenuItemClickListener {
    void onMenuItemClick(MainMenuItem item, View view);
}
