/*
 * Shows a fixed profile page in a WebView. onCreateView logs an analytics event, inflates the
 * layout and prepares the inherited webContent. It then attaches the fullscreen chrome client with
 * the surrounding frame as its container and loads the profile URL.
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

public class InstagramFragment extends AbstractWebViewFragment {


    public static InstagramFragment newInstance(String locationName, String url) {
        InstagramFragment fragment = new InstagramFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public InstagramFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.logAnalyticsEvent(firebaseAnalytics(),FirebaseAnalytics.Event.SELECT_CONTENT,"Instagram");
        View fragment = inflater.inflate(R.layout.fragment_instagram, container, false);


        FrameLayout customViewContainer = fragment.findViewById(R.id.instagramBrowserFrame);

        webContent = fragment.findViewById(R.id.instagramBrowser);
        // Called only after webContent is assigned, because setupWebView dereferences it.
        setupWebView();
        // The chrome client swaps the WebView for the frame when the page asks for fullscreen, and
        // swaps back when that ends.
        webContent.setWebChromeClient(new FullscreenWebChromeClient(webContent, customViewContainer));

        String url = "https://instagram.com/sampleprofile";
        loadUrl(url);

        //@todo: url arg passed in, load that instead


        return fragment;

    }

}
