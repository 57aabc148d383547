/*
 * Binds DetailRowItem entries into list rows with the view-holder pattern. A new row is inflated
 * once and its four child views are cached in a DetailRowHolder on the row's tag. Recycled rows
 * reuse that holder, so getView only copies text and visibility from the item at the given
 * position.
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

public class DetailRowAdapter extends ArrayAdapter<DetailRowItem> {

    final SpotWiFi activity;

    private int layoutResId = 0;

    /**
     * The same list the superclass was given, so positions here line up with the adapter's count.
     */
    private ArrayList<DetailRowItem> items;

    public DetailRowAdapter(SpotWiFi fi, Context context, int resource, ArrayList<DetailRowItem> objects) {
        super(context, resource, objects);
        activity = fi;
        layoutResId = resource;
        items = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DetailRowHolder holder = null;

        try {
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // No parent is passed, so the row is built unattached and the list attaches it
                // once it is returned.
                row = inflater.inflate(layoutResId, null);
                holder = new DetailRowHolder(activity);

                holder.titleView = (TextView) row.findViewById(R.id.dialog_listitem_title);
                holder.subtitleView = (TextView) row.findViewById(R.id.dialog_listitem_subtitle);
                holder.iconView = (ImageView) row.findViewById(R.id.dialog_listitem_checked);
                holder.badgeView = (ImageView) row.findViewById(R.id.dialog_listitem_unchecked);
                row.setTag(holder);
            } else {
                // A recycled row has to come from this adapter, because its tag is cast to
                // DetailRowHolder.
                holder = (DetailRowHolder) row.getTag();
            }

            DetailRowItem item = items.get(position);

            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.subtitle);
            holder.subtitleView.setVisibility(item.subtitleVisibility);
            holder.iconView.setVisibility(item.iconVisibility);
            holder.badgeView.setVisibility(item.badgeVisibility);

        } catch (Throwable t) {
            // Any failure, such as a bad position, is logged and the row is returned as far as it
            // was bound, possibly null.
            Logger.logException(t);
        }

        return row;
    }
}
