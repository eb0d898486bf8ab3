/*
 * Shows a fixed YouTube channel page inside a web view. It logs a Firebase select-content event
 * and inflates the media layout. It then sets up the web view and installs a chrome client that
 * moves fullscreen video into the surrounding frame before loading the page.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.ui.browser.FullscreenWebChromeClient;
import org.beltalia.mobile.android.app.util.Utils;

public class YouTubeFragment extends AbstractWebViewFragment {

    public YouTubeFragment() {
    }

    /**
     * param1 and param2 are never read; the arguments are always an empty Bundle.
     */
    public static YouTubeFragment newInstance(String param1, String param2) {
        YouTubeFragment fragment = new YouTubeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.logAnalyticsEvent(firebaseAnalytics(), FirebaseAnalytics.Event.SELECT_CONTENT, "YouTube");

        View rootView = inflater.inflate(R.layout.fragment_media, container, false);
        FrameLayout customViewContainer = rootView.findViewById(R.id.youtubeBrowserFrame);
        // Must be assigned before setWebChromeClient and loadUrl below use it.
        webContent = rootView.findViewById(R.id.youtubeBrowser);
        setupWebView();
        webContent.setWebChromeClient(new FullscreenWebChromeClient(webContent, customViewContainer));
        loadUrl("https://www.youtube.com/channel/CHANNEL_ID");
        return rootView;
    }
}
