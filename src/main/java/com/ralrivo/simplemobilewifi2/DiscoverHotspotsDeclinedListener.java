/*
 * Decline button of the hotspot discovery dialog. It unchecks the parent's checkbox without
 * touching the discovery setting and closes the dialog, so the box no longer shows an option that
 * was never applied.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class DiscoverHotspotsDeclinedListener implements View.OnClickListener{
    final DiscoverHotspotsListener listener;

    DiscoverHotspotsDeclinedListener(DiscoverHotspotsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        try {
            Logger.debug(">>> Set discover open hotspots: declined");

            listener.checkBox.setChecked(false);
            listener.activity.dismissDialog(view);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
