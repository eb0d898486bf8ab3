/*
 * Shows a fixed social page in a WebView. onCreateView logs an analytics event and inflates the
 * layout. It then sets up the inherited webContent with navigation kept inside, attaches the
 * fullscreen chrome client with the frame as its container, and loads the page.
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

public class FacebookFragment extends  AbstractWebViewFragment {


    public static FacebookFragment newInstance(String locationName, String url) {
        FacebookFragment fragment = new FacebookFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public FacebookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.logAnalyticsEvent(firebaseAnalytics(),FirebaseAnalytics.Event.SELECT_CONTENT,"Facebook");
        View fragment = inflater.inflate(R.layout.fragment_facebook, container, false);


        FrameLayout customViewContainer = fragment.findViewById(R.id.facebookBrowserFrame);

        webContent = fragment.findViewById(R.id.facebookBrowser);
        // setupWebView must run after webContent is assigned, since it reads that field.
        setupWebView();
        // The frame receives fullscreen views such as video while the WebView is hidden.
        webContent.setWebChromeClient(new FullscreenWebChromeClient(webContent, customViewContainer));

        String url = "https://m.facebook.com/pg/samplepage/posts/?ref=page_internal&mt_nav=0";
        loadUrl(url);

        //@todo: url arg passed in, load that instead


        return fragment;

    }

}
