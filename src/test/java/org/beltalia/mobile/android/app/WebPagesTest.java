/*
 * Checks the app's web pages: the Quran screen's WebView and the four social-media tabs of the
 * media screen. For each tab, the test selects it and waits until ViewPager2 has created the page
 * fragment. It then checks the loaded address, JavaScript, the Back-key behaviour and the
 * full-screen handling through Robolectric's ShadowWebView. keyListener reaches the listener
 * installed on a WebView through reflection, because View offers no public getter for it. That
 * reflection depends on Android's private member names.
 */
package org.beltalia.mobile.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebPagesTest extends AppHarness {

    @Test
    public void quranLoadsItsSiteWithJavaScriptAndDomStorage() {
        WISEPrayerTimesJSONActivity activity = launch();
        open(activity, R.id.menu_quran);
        WebView quran = activity.findViewById(R.id.quranBrowser);
        // ShadowWebView records the last address passed to loadUrl, so this checks what the screen
        // asked for, not a network fetch.
        assertEquals("https://en.muqri.com/", shadowOf(quran).getLastLoadedUrl());
        assertTrue(quran.getSettings().getJavaScriptEnabled());
        assertTrue(quran.getSettings().getDomStorageEnabled());
    }

    /** the WebView's key listener, which Android keeps in a hidden field */
    private static View.OnKeyListener keyListener(View view) throws Exception {
        // getListenerInfo is private in View; invoking it yields the object that holds the view's
        // listeners.
        Method getListenerInfo = View.class.getDeclaredMethod("getListenerInfo");
        getListenerInfo.setAccessible(true);
        Object listenerInfo = getListenerInfo.invoke(view);
        // The field is looked up on the runtime class of the returned object, and setAccessible is
        // needed because it is not public.
        Field keyListener = listenerInfo.getClass().getDeclaredField("mOnKeyListener");
        keyListener.setAccessible(true);
        return (View.OnKeyListener) keyListener.get(listenerInfo);
    }

    @Test
    public void eachMediaTabShowsItsIconAndPageWithBackAndFullScreen() throws Exception {
        WISEPrayerTimesJSONActivity activity = launch();
        open(activity, R.id.menu_media);
        // The media screen is a fragment placed in the activity's content view. Its child fragment
        // manager holds the tab pages.
        Fragment media = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        int[] icons = {R.drawable.ic_youtube, R.drawable.ic_twitter, R.drawable.ic_facebook, R.drawable.ic_instagram};
        // Rows line up with tab positions: each gives the page's WebView and the frame that takes
        // full-screen views.
        int[][] views = {{R.id.youtubeBrowser, R.id.youtubeBrowserFrame}, {R.id.twitterBrowser, R.id.twitterBrowserFrame},
                {R.id.facebookBrowser, R.id.facebookBrowserFrame}, {R.id.instagramBrowser, R.id.instagramBrowserFrame}};
        String[] pages = {"https://www.youtube.com/channel/CHANNEL_ID", "https://twitter.com/exampleaccount",
                "https://m.facebook.com/pg/samplepage/posts/?ref=page_internal&mt_nav=0", "https://instagram.com/sampleprofile"};
        assertEquals(4, tabs.getTabCount());

        for (int position = 0; position < 4; position++) {
            assertEquals(icons[position], shadowOf(tabs.getTabAt(position).getIcon()).getCreatedFromResId());
            tabs.getTabAt(position).select();
            // FragmentStateAdapter tags each page fragment "f" plus its item id. By default that
            // id is the position, so tab 2's page is "f2".
            String tag = "f" + position;
            // Pages are created only after they are selected and laid out, so the wait needs both
            // the fragment and its view.
            idleUntil(() -> media.getChildFragmentManager().findFragmentByTag(tag) != null
                    && media.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
            View page = media.getChildFragmentManager().findFragmentByTag(tag).getView();
            WebView webView = page.findViewById(views[position][0]);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals(pages[position], shadow.getLastLoadedUrl());
            assertTrue(webView.getSettings().getJavaScriptEnabled());

            // Back goes back in the page's history when it has one, and is passed on when not
            View.OnKeyListener keys = keyListener(webView);
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            // With an empty history the listener returns false, leaving Back to the activity.
            assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
            // Two entries put the shadow's history index at 1, so canGoBack is true. The same key
            // is then consumed and goes back exactly once.
            shadow.pushEntryToHistory(pages[position]);
            shadow.pushEntryToHistory(pages[position] + "/more");
            assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, shadow.getGoBackInvocations());

            // a full-screen view from the page shows in the frame, with the WebView hidden
            ViewGroup frame = page.findViewById(views[position][1]);
            View video = new View(activity);
            // A one-element array lets the lambda record that the page's callback ran.
            boolean[] hidden = {false};
            shadow.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
            assertEquals(View.VISIBLE, frame.getVisibility());
            assertEquals(video, frame.getChildAt(0));
            assertEquals(View.GONE, webView.getVisibility());
            // Hiding must undo every part of showing: the frame is gone and emptied, the WebView
            // is visible again, and the callback given with the view has been called.
            shadow.getWebChromeClient().onHideCustomView();
            assertEquals(View.GONE, frame.getVisibility());
            assertEquals(0, frame.getChildCount());
            assertEquals(View.VISIBLE, webView.getVisibility());
            assertTrue(hidden[0]);
        }
    }
}
