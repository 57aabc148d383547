/*
 * Binds SignalRowItem entries to rows with a title, subtitle, icon, badge and signal image. Rows
 * are inflated once and their five views are cached in a SignalRowHolder on the tag. The four
 * signal drawables are built on the first getView and shared by every later row, and each item's
 * signalLevel indexes into them.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SignalRowAdapter extends ArrayAdapter<SignalRowItem> {

    final SpotWiFi activity;

    private int layoutResId = 0;

    private ArrayList<SignalRowItem> items;

    /**
     * Indexed by the red, yellow, white and blue constants in getView, so it is created with
     * exactly four slots.
     */
    private Drawable[] signalDrawables = null;

    public SignalRowAdapter(SpotWiFi fi, Context context, int resource, ArrayList<SignalRowItem> objects) {
        super(context, resource, objects);
        activity = fi;
        layoutResId = resource;
        items = objects;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SignalRowHolder holder = null;
        // Slot indices into signalDrawables, so signalLevel must lie in 0..3; for example, level 2
        // selects the white drawable. A level outside that range throws and is logged by the catch
        // below.
        final int red = 0;
        final int yellow = 1;
        final int white = 2;
        final int blue = 3;

        try {
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutResId, null);

                holder = new SignalRowHolder(activity);
                holder.titleView = (TextView) row.findViewById(R.id.lblTitle);
                holder.subtitleView = (TextView) row.findViewById(R.id.lblSubtitle);
                holder.iconView = (ImageView) row.findViewById(R.id.imgIcon);
                holder.badgeView = (ImageView) row.findViewById(R.id.imgBadge);
                holder.signalView = (ImageView) row.findViewById(R.id.imgSignal);
                row.setTag(holder);
            } else {
                holder = (SignalRowHolder) row.getTag();
            }

            // Checked outside the inflation branch, so the drawables are built even when the first
            // row passed in is a recycled one.
            if (signalDrawables == null) {
                signalDrawables = new Drawable[4];
                // Red and yellow use the weak tint, while white and blue use the strong tint; the
                // deprecated getColor(int) is why the deprecation warning is suppressed.
                signalDrawables[red] = activity.getDrawableByIds(R.drawable.signal_red, activity.getResources().getColor(R.color.signal_weak_tint));
                signalDrawables[yellow] = activity.getDrawableByIds(R.drawable.signal_yellow, activity.getResources().getColor(R.color.signal_weak_tint));
                signalDrawables[white] = activity.getDrawableByIds(R.drawable.signal_white, activity.getResources().getColor(R.color.signal_strong_tint));
                signalDrawables[blue] = activity.getDrawableByIds(R.drawable.signal_blue, activity.getResources().getColor(R.color.signal_strong_tint));

            }

            SignalRowItem item = items.get(position);

            holder.titleView.setText(item.title);
            holder.subtitleView.setVisibility(item.subtitleVisibility);
            holder.subtitleView.setText(item.subtitle);
            // The icon view's visibility comes from the item's signalVisibility, which defaults to
            // GONE.
            holder.iconView.setVisibility(item.signalVisibility);
            holder.badgeView.setVisibility(item.badgeVisibility);

            if (signalDrawables != null) {
                if (item != null) {
                    holder.signalView.setImageDrawable(signalDrawables[item.signalLevel]);
                }
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }

        return (row);
    }
}
