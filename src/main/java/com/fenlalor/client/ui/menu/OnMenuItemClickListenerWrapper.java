/*
 * Moves the adapter's highlight to the tapped row and refreshes every row. Only then does it pass
 * the tap to the caller's listener, which may be null.
 */
package com.fenlalor.client.ui.menu;

import android.view.View;

public class OnMenuItemClickListenerWrapper implements OnMenuItemClickListener {

    private MenuAdapter adapter;
    private OnMenuItemClickListener onMenuItemClickListener;

    public OnMenuItemClickListenerWrapper(MenuAdapter adapter, OnMenuItemClickListener onMenuItemClickListener) {
        this.adapter = adapter;
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void onMenuItemClick(MainMenuItem item, View view) {
        adapter.setSelectedItem(view);
        // Rebinds every row, not just the two whose selection changed.
        adapter.notifyDataSetChanged();

        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(item, view);
        }
    }
}
