package models;

/**
 * One row of the navigation drawer: its text and icon.
 */
public final class DrawerItem {
    public final String name;
    /**
     * iconRes is an int resource id, not a drawable object.
     */
    public final int iconRes;

    public DrawerItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
