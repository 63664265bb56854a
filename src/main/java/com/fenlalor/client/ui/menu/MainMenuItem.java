/*
 * Holds one navigation menu entry: the category it opens, a string resource for its label, a
 * drawable resource for its icon, and a selected flag.
 */
package com.fenlalor.client.ui.menu;

public class MainMenuItem {
    /**
     * A string resource id, not text; MenuViewHolder passes it to setText.
     */
    private int name;
    /**
     * A drawable resource id that MenuViewHolder passes to setImageResource.
     */
    private int icon;
    private MenuCategory menuCategory;
    /**
     * False unless the four-argument constructor sets it.
     */
    private boolean selected;

    public MainMenuItem(MenuCategory menuCategory, int name, int icon) {
        this.menuCategory = menuCategory;
        this.name = name;
        this.icon = icon;
    }

    public MainMenuItem(MenuCategory menuCategory, int name, int icon, boolean selected) {
        this.menuCategory = menuCategory;
        this.name = name;
        this.icon = icon;
        this.selected = selected;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public MenuCategory getMenuCategory() {
        return menuCategory;
    }

    public void setMenuCategory(MenuCategory menuCategory) {
        this.menuCategory = menuCategory;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
