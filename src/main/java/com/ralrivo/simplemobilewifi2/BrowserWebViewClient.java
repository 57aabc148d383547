/*
 * Steers a WebView's navigation: every requested URL is logged, links starting with "mailto" are
 * swallowed, and load errors show as a short toast.
 */
package com.ralrivo.simplemobilewifi2;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class BrowserWebViewClient extends WebViewClient {

    final SpotWiFi activity;

    BrowserWebViewClient(SpotWiFi fi) {
        this.activity = fi;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            Logger.logMessage(">>> Browse (1) to " + url);
            // Lower-casing makes the match ignore case, so "MAILTO:x" is caught too, and returning
            // true keeps the WebView from loading it.
            if (url.toLowerCase().startsWith("mailto")) {
                return (true);
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
        // Reached for all other URLs, and when logging throws (for example on a null url), so the
        // WebView loads normally.
        return (false);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        try {
            Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }
}
