/*
 * Mutable holder for one row of the exclude list: the label is fixed at construction, while
 * package, icon and the excluded flag are set afterwards. AppListAdapter reads it to draw a row
 * and flips excluded when the row's box is ticked.
 */
package com.eldeto.gravityscreenofffree.exclude_apps;

import android.graphics.drawable.Drawable;

/**
 * One launcher app in the exclude list: label, package, icon and whether it is excluded.
 */
public class AppItem {
    private final String name;
    private String packageName;
    private Drawable icon;
    private boolean excluded;

    public AppItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }
}
