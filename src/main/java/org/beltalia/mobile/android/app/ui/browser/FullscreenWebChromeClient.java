/*
 * Swaps a WebView for a fullscreen custom view, such as page video, and back again.
 * onShowCustomView hides the WebView and puts the view into the container; onHideCustomView
 * reverses that and notifies the stored callback. mCustomView is non-null exactly while a custom
 * view is shown, so shows and hides are expected to alternate.
 */
package org.beltalia.mobile.android.app.ui.browser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class FullscreenWebChromeClient extends WebChromeClient {
    private final WebView webView;

    public FullscreenWebChromeClient(WebView webView, FrameLayout customViewContainer) {
        this.webView = webView;

        this.customViewContainer = customViewContainer;
    }

    private View mCustomView;
    private CustomViewCallback customViewCallback;
    private FrameLayout customViewContainer;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is already showing is refused at once by telling its
        // callback the view is hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomView = view;
        webView.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.VISIBLE);
        customViewContainer.addView(view);
        customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) return;

        webView.setVisibility(View.VISIBLE);
        customViewContainer.setVisibility(View.GONE);

// Hide the custom view.
        mCustomView.setVisibility(View.GONE);

// Remove the custom view from its container.
        customViewContainer.removeView(mCustomView);
        customViewCallback.onCustomViewHidden();

        mCustomView = null;
    }
}
