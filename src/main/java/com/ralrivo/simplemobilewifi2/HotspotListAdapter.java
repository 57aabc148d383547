/*
 * Renders HotspotListItem entries as list rows using a view holder, tinted pin icons and per-row
 * buttons. A row is inflated once and its six child views are cached on its tag, and each getView
 * rebinds text, visibility, background and icon from the item at that position. The info, menu and
 * connect buttons get new listeners on every bind, and connect passes the item's hotspot to
 * SpotWiFi.connectHotspot.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class HotspotListAdapter extends ArrayAdapter<HotspotListItem> {

    final SpotWiFi activity;

    private int layoutResId = 0;

    /**
     * Pin drawables for iconType 0, 1 and any other value, all made from one pin image in three
     * colour tints and shared by every row.
     */
    private Drawable lowIcon = null;

    private Drawable mediumIcon = null;

    private Drawable highIcon = null;

    private ArrayList<HotspotListItem> items;

    public HotspotListAdapter(SpotWiFi fi, Context context, int resource, ArrayList<HotspotListItem> objects) {
        super(context, resource, objects);
        activity = fi;
        layoutResId = resource;
        items = objects;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HotspotListHolder holder = null;

        try {

            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutResId, null);
                holder = new HotspotListHolder(activity);

                holder.background = (View) row.findViewById(R.id.hotspotBackground);
                holder.iconView = (ImageView) row.findViewById(R.id.hotspotIcon);
                holder.titleView = (TextView) row.findViewById(R.id.hotspotLabel);
                holder.subtitleView = (TextView) row.findViewById(R.id.hotspotSublabel);
                holder.detailView = (TextView) row.findViewById(R.id.hotspotDetailLabel);
                holder.statusView = (TextView) row.findViewById(R.id.hotspotStatusLabel);
                row.setTag(holder);
                // Built only when an inflation finds them null, so each tint is created once for
                // the adapter's lifetime.
                if (lowIcon == null) {
                    lowIcon = activity.getDrawableByIds(R.drawable.hotspot_pin, activity.getResources().getColor(R.color.pin_low));
                }
                if (mediumIcon == null) {
                    mediumIcon = activity.getDrawableByIds(R.drawable.hotspot_pin, activity.getResources().getColor(R.color.pin_medium));
                }
                if (highIcon == null) {
                    highIcon = activity.getDrawableByIds(R.drawable.hotspot_pin, activity.getResources().getColor(R.color.pin_high));
                }
            } else {
                holder = (HotspotListHolder) row.getTag();
            }

            HotspotListItem item = items.get(position);
            // Listeners are replaced on each bind rather than kept in the holder, because a
            // recycled row now shows a different item.
            row.findViewById(R.id.list_hotspot_listitem_info).setOnClickListener(new ItemInfoClickListener(activity, item));
            row.findViewById(R.id.list_hotspot_listitem_menu).setOnClickListener(new ItemMenuClickListener(activity, item));
            row.findViewById(R.id.list_hotspot_listitem_connect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.connectHotspot(view, item.hotspot);
                }
            });

            // setBackground exists from API 16 on, and older devices use setBackgroundDrawable;
            // that call and Resources.getColor(int) are deprecated, which is why the warning is
            // suppressed.
            if (Build.VERSION.SDK_INT >= 16) {
                holder.background.setBackground(item.background);
            } else {
                holder.background.setBackgroundDrawable(item.background);
            }
            // iconType 0 gives the low pin and 1 the medium pin; any other value, such as 2 or 5,
            // gives the high pin.
            holder.iconView.setImageDrawable(item.iconType == 0 ? lowIcon : (item.iconType == 1 ? mediumIcon : highIcon));
            holder.titleView.setText(item.title);
            holder.subtitleView.setVisibility(item.subtitleVisibility);
            holder.subtitleView.setText(item.subtitle);
            holder.detailView.setVisibility(item.detailVisibility);
            holder.detailView.setText(item.detailText);
            holder.statusView.setVisibility(item.statusVisibility);
            holder.statusView.setText(item.statusText);

        } catch (Throwable t) {
            // A failure, such as a bad position, is only logged, and the partly bound row is
            // returned.
            Logger.logException(t);
        }

        return row;
    }
}
