/*
 * Shows a single social-media timeline inside a web view, using the shared setup from the parent
 * web-view fragment. It also logs a content-selection analytics event each time the view is
 * created.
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

public class TwitterFragment extends AbstractWebViewFragment {

    /**
     * Both parameters are ignored and the arguments bundle stays empty.
     */
    public static TwitterFragment newInstance(String param1, String param2) {
        TwitterFragment fragment = new TwitterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.logAnalyticsEvent(firebaseAnalytics(), FirebaseAnalytics.Event.SELECT_CONTENT, "Twitter");
        View rootView = inflater.inflate(R.layout.fragment_twitter, container, false);
        FrameLayout twitterBrowserAnchorLayout = rootView.findViewById(R.id.twitterBrowserFrame);
        webContent = rootView.findViewById(R.id.twitterBrowser);
        // The shared setup must run before the chrome client is set and the page is loaded. The
        // chrome client is given the frame so that full-screen content can be placed in it.
        setupWebView();
        webContent.setWebChromeClient(new FullscreenWebChromeClient(webContent, twitterBrowserAnchorLayout));
        loadUrl("https://twitter.com/exampleaccount");
        return rootView;
    }
}
