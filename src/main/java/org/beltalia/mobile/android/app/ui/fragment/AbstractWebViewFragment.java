/*
 * Base for fragments that show a web page in a WebView. Subclasses assign webContent from their
 * layout and then call setupWebView before loadUrl. setupWebView keeps navigation inside the view,
 * enables JavaScript and DOM storage, and hooks the back key to the page history. Because both
 * methods dereference webContent, it must be set first. The instance is retained across
 * configuration changes.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.beltalia.mobile.android.app.ui.browser.FullscreenWebChromeClient;

abstract class AbstractWebViewFragment extends Fragment {

    protected WebView webContent;
    private static final String LOG_TAG = "AbstractWebView";
    private FullscreenWebChromeClient mWebChromeClient = null;

    /**
     * Returns null when the fragment is not attached to a context, so callers must accept a null
     * analytics instance.
     */
    protected FirebaseAnalytics firebaseAnalytics() {

        if (getContext() == null) {
            return null;
        }
        return FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    protected void setupWebView() {
        final WebSettings settings = webContent.getSettings();
        webContent.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // keep all navigation inside this WebView
                return false;
            }
        });

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webContent.setOnKeyListener(new View.OnKeyListener() {
            // part of the back navigation for when you have browsed in the WebView
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(LOG_TAG, "onKey: " + keyCode + ", action: " + event.getAction() + ", can go back?:" + webContent.canGoBack());
                // Only the key release is handled, and ACTION_DOWN for back falls through as
                // false. When there is no page history, false lets the back press reach the
                // activity, for example to leave the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (webContent.canGoBack()) {
                            // go to the page you were on in the WebView, before back button will exit the app
                            webContent.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    public void loadUrl(final String url) {
        webContent.loadUrl(url);
    }
}
