/*
 * Holds one menu row's title and icon views, fills them from a MainMenuItem and reports clicks on
 * the whole row. The row view is its own click target. onClick passes the last item filled and the
 * clicked view to the listener that the adapter set, and does nothing when no listener is set.
 */
package com.fenlalor.client.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlalor.client.R;
import com.fenlalor.client.util.FontManager;

public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView title;
    private final ImageView icon;
    private MainMenuItem mainMenuItem;

    private OnMenuItemClickListener onMenuItemClickListener;

    public MenuViewHolder(View v) {
        super(v);
        v.setOnClickListener(this);
        title = v.findViewById(R.id.navigation_item_title);
        icon = v.findViewById(R.id.navigation_item_ico);
        // Applies the normal typeface once, when the holder is created, not on each bind.
        FontManager.getInstance(v.getContext()).apply(v, FontManager.TYPEFACE.NORMAL);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void fill(MainMenuItem item) {
        // Kept so that a click reports the item this row currently shows after it has been
        // recycled and rebound.
        mainMenuItem = item;
        this.title.setText(item.getName());
        this.icon.setImageResource(item.getIcon());
    }

    public MainMenuItem getItem() {
        return mainMenuItem;
    }

    @Override
    public void onClick(View v) {
        if (onMenuItemClickListener != null) {
            // The item is null if the row is clicked before fill has ever run.
            onMenuItemClickListener.onMenuItemClick(mainMenuItem, v);
        }
    }
}
