package com.dd.catablackcar.models;

/**
 * One row of the navigation drawer: its title string and its icons for the selected and the
 * normal state. Two items are equal when their title ids are.
 */
public class MenuItem {

    private int nameId;
    private int iconIdActivated;
    private int iconIdDeactivated;
    private boolean isSelected;
    private boolean isVisible = true;

    public MenuItem(int nameId, int iconIdActivated, int iconIdDeactivated) {
        this.nameId = nameId;
        this.iconIdActivated = iconIdActivated;
        this.iconIdDeactivated = iconIdDeactivated;
    }

    public MenuItem(int nameId, int iconIdActivated, int iconIdDeactivated, boolean isVisible) {
        this(nameId, iconIdActivated, iconIdDeactivated);
        this.isVisible = isVisible;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconIdActivated() {
        return iconIdActivated;
    }

    public int getIconIdDeactivated() {
        return iconIdDeactivated;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MenuItem && ((MenuItem) o).nameId == nameId;
    }

    @Override
    public int hashCode() {
        return nameId;
    }
}
