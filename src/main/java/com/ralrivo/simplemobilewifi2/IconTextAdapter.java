/*
 * Binds IconTextItem entries to rows that hold an icon and a label. A new row is inflated once and
 * its views are cached in an IconTextHolder on its tag. A recycled row reuses that holder and only
 * receives the item's drawable, text and visibility.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter<IconTextItem> {

    final SpotWiFi activity;

    private int layoutResId = 0;

    private ArrayList<IconTextItem> items;

    public IconTextAdapter(SpotWiFi fi, Context context, int resource, ArrayList<IconTextItem> objects) {
        super(context, resource, objects);
        activity = fi;
        layoutResId = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        IconTextHolder holder = null;

        try {
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // No parent is given, so the row stays unattached until the list places it.
                row = inflater.inflate(layoutResId, null);

                holder = new IconTextHolder(activity);
                holder.iconView = (ImageView) row.findViewById(R.id.itemIcon);
                holder.labelView = (TextView) row.findViewById(R.id.itemLabel);
                row.setTag(holder);
            } else {
                // Recycled rows must come from this adapter, because the tag is cast to
                // IconTextHolder.
                holder = (IconTextHolder) row.getTag();
            }

            IconTextItem item = items.get(position);

            holder.iconView.setImageDrawable(item.icon);
            holder.labelView.setText(item.label);
            holder.iconView.setVisibility(item.iconVisibility);

        } catch (Throwable t) {
            // Any failure is logged, and the row is returned as far as it got, possibly without
            // data.
            Logger.logException(t);
        }
        return row;
    }
}
