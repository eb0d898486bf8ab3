/*
 * Shows a fixed Quran site in a WebView. onCreateView holds the WebView in a local variable rather
 * than the inherited webContent field and does not call setupWebView. It loads the URL and enables
 * JavaScript and DOM storage.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.beltalia.mobile.android.app.R;

public class QuranFragment extends AbstractWebViewFragment {
    public static QuranFragment newInstance() {
        QuranFragment fragment = new QuranFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_quran, container, false);


        WebView webContent = fragment.findViewById(R.id.quranBrowser);

        // No WebViewClient or back-key handling is set up here, unlike in the social page
        // fragments.
        webContent.loadUrl("https://en.muqri.com/");
        WebSettings settings = webContent.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);


         return fragment;

}

}
