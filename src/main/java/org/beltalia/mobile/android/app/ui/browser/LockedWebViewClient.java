/*
 * Blocks link navigation: returning true reports each URL as handled, so the WebView loads nothing
 * itself.
 */
package org.beltalia.mobile.android.app.ui.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LockedWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return true;
    }
}
