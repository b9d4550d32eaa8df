/*
 * Builds each list row in code and binds it to an AppItem, writing every tick or untick straight
 * to ExcludedAppsStore by package name and mirroring it in the item so recycled rows redraw
 * correctly. Rows are recycled through convertView, so views are built only for new rows while
 * binding runs on every call.
 */
package com.eldeto.gravityscreenofffree.exclude_apps;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * List rows of the exclude apps screen (icon, name, checkbox); ticking a row stores or removes the exclusion.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {
    private final ExcludedAppsStore store;

    public AppListAdapter(Context context, List<AppItem> apps) {
        super(context, 0, apps);
        // One store per adapter, opened with the context given to the constructor.
        store = new ExcludedAppsStore(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            Context context = getContext();
            // 8 dp in pixels; for example, density 2.0 gives 16 px padding and a 96 px icon square
            // from 6 × padding.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(context);
            int size = 6 * padding;
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setPadding(padding, 0, padding, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            // The child order icon, name, checkbox is what the binding below relies on through
            // getChildAt(0), (1) and (2).
            row.addView(new CheckBox(context));
        }
        final AppItem item = getItem(position);
        ((ImageView) row.getChildAt(0)).setImageDrawable(item.getIcon());
        ((TextView) row.getChildAt(1)).setText(item.getName());
        CheckBox checkBox = (CheckBox) row.getChildAt(2);
        // The old listener is removed first; otherwise setChecked on a recycled row would fire the
        // previous item's listener and write that package to the store.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isExcluded());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setExcluded(isChecked);
                if (isChecked) {
                    store.addExcludedPackage(item.getPackageName());
                } else {
                    store.removeExcludedPackage(item.getPackageName());
                }
            }
        });
        return row;
    }
}
