/*
 * Binds IconLabelItem entries to rows made of an icon and a label. Each row is inflated once and
 * its two views are cached in an IconLabelHolder on the row's tag, so a recycled row only receives
 * the item's drawable, text and icon visibility.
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

public class IconLabelAdapter extends ArrayAdapter<IconLabelItem> {

    final SpotWiFi activity;

    private int layoutResId = 0;

    private ArrayList<IconLabelItem> items;

    public IconLabelAdapter(SpotWiFi fi, Context context, int resource, ArrayList<IconLabelItem> objects) {
        super(context, resource, objects);
        activity = fi;
        layoutResId = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        IconLabelHolder holder = null;

        try {

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, because the list attaches the returned row itself.
                row = inflater.inflate(layoutResId, null);

                holder = new IconLabelHolder(activity);
                holder.iconView = (ImageView) row.findViewById(R.id.iconImage);
                holder.labelView = (TextView) row.findViewById(R.id.iconLabel);
                row.setTag(holder);
            } else {
                holder = (IconLabelHolder) row.getTag();
            }

            IconLabelItem item = items.get(position);

            holder.iconView.setImageDrawable(item.icon);
            holder.labelView.setText(item.label);
            // Because the item defaults to GONE, the icon stays hidden unless the item sets
            // iconVisibility.
            holder.iconView.setVisibility(item.iconVisibility);

        } catch (Throwable t) {
            // Failures such as a bad position are logged, and the row is returned as far as it was
            // bound.
            Logger.logException(t);
        }

        return (row);
    }
}
