package org.beltalia.mobile.android.app.ui.browser;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/* Testing WebPage button */
public class WebAppInterface {
    Context mContext;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void testToast() {
        // Callable from page JavaScript only because of @JavascriptInterface. It shows a fixed
        // message.
        Toast.makeText(mContext, "Connection Successful", Toast.LENGTH_SHORT).show();
    }
}
