/*
 * Binds a list of menu items to recycler rows and tracks which row view is highlighted. Every
 * holder gets the same wrapper listener. That wrapper marks the clicked view as selected and
 * notifies the adapter, then forwards the click to the caller's listener. The selection is held as
 * a View, not as a position or an item.
 */
package com.fenlalor.client.ui.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlalor.client.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    /**
     * At most one view carries the selected state; setSelectedItem clears the previous one before
     * marking the new one.
     */
    private View selectedItem;
    private List<MainMenuItem> items;
    private OnMenuItemClickListener onMenuItemClickListenerWrapper;

    public MenuAdapter(List<MainMenuItem> items, OnMenuItemClickListener onMenuItemClickListener) {
        this.items = items;
        this.onMenuItemClickListenerWrapper = new OnMenuItemClickListenerWrapper(this, onMenuItemClickListener);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_menu_item, parent, false);
        MenuViewHolder vh = new MenuViewHolder(v);
        vh.setOnMenuItemClickListener(onMenuItemClickListenerWrapper);
        return vh;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.fill(getItems().get(position));
        // The first row bound while nothing is selected gets the highlight, whatever the items'
        // own selected flags say.
        if (selectedItem == null) {
            setSelectedItem(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public void setSelectedItem(View view) {
        // Selecting the view that is already selected does nothing, so it isn't cleared and set
        // again.
        if (selectedItem == view) {
            return;
        }
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        this.selectedItem = view;
        this.selectedItem.setSelected(true);
    }

    public List<MainMenuItem> getItems() {
        return items;
    }

    /**
     * Replaces the list without notifying the adapter, so rows refresh only after a notify call.
     */
    public void setItems(List<MainMenuItem> items) {
        this.items = items;
    }
}
