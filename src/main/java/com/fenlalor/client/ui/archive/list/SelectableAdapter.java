/*
 * Tracks selected list positions in a set and redraws each row whose selection changes, so
 * subclasses can read isSelected when binding. Selection is kept by position only.
 */
package com.fenlalor.client.ui.archive.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the selected positions of the list.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Set<Integer> selectedItems = new HashSet<>();

    public boolean isSelected(int position) {
        return selectedItems.contains(position);
    }

    public void toggleSelection(int position) {
        // remove returns false when the position was not selected, so one call both selects and
        // deselects: toggling 3 twice leaves the set as it was.
        if (!selectedItems.remove(position)) {
            selectedItems.add(position);
        }
        notifyItemChanged(position);
    }

    public void clearSelection() {
        // Copies the positions first so the set is already empty when each row redraws, and every
        // row then binds as unselected.
        List<Integer> selection = new ArrayList<>(selectedItems);
        selectedItems.clear();
        for (Integer position : selection) {
            notifyItemChanged(position);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }
}
