/*
 * Runs on the main thread after DataWarningNotifier posts it. It builds the message from the
 * config store, falling back to a string resource, parses it as HTML, enlarges it and shows it as
 * a long toast. A WarningToastTimer keeps that toast showing. It ends by abandoning LockManager
 * locks.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

class WarningToastTask implements Runnable{
    final DataWarningNotifier notifier;

    WarningToastTask(final DataWarningNotifier notifier) {
        this.notifier = notifier;
    }

    public void run(){
        try{
            String toastMessage = DataWarningNotifier.app.getConfigStore().getString("bx_data_warning_mobile_message",
                    DataWarningNotifier.app.getStringResources().getString(Integer.valueOf(Strings.DATA_WARNING_MOBILE_MESSAGE)));
            SpannableStringBuilder sText = new SpannableStringBuilder(Html.fromHtml(toastMessage));
            // The span runs from 0 to the full length, so the whole message is drawn at 1.2 times
            // the normal size.
            sText.setSpan(new RelativeSizeSpan(1.2f), 0, sText.length(), 0);

            Toast toast = Toast.makeText(DataWarningNotifier.app.getAppContext(), sText, Toast.LENGTH_LONG);
            // If the toast's view is not a ViewGroup whose first child is a TextView, the cast or
            // null access throws and the empty catch skips the styling, leaving the default look.
            try{
                ViewGroup viewGroup = (ViewGroup)toast.getView();
                TextView textView = (TextView)viewGroup.getChildAt(0);
                // The same 7 dp padding is applied to all four sides.
                textView.setPadding(DeviceState.dpToPx(7), DeviceState.dpToPx(7), DeviceState.dpToPx(7), DeviceState.dpToPx(7));
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            } catch (Exception ex1){
            }

            // re-shows the toast every second for 8 seconds to keep it visible longer
            CountDownTimer toastCountDown = new WarningToastTimer(this, (8 * 1000), 1000, toast);

            toast.show();
            // The timer starts after the first show and re-shows this same toast on each tick.
            toastCountDown.start();
        } catch (Throwable ex){
            Logger.error(ex);
        } finally {
            //WHY IS THIS LOCKED?
            LockManager.abandonLocks();
        }
    }
}
