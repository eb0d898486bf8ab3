/*
 * Shows a du'aa text taken from a posts listing. onCreateView requests the category 15 posts from
 * the posts loader, passing this fragment for callbacks. A post array shows only the first post's
 * body, an Object argument is shown as styled text, and a page argument changes nothing. showError
 * writes a timed failure message into the same TextView.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.datasync.WordPressPostsLoader;
import org.beltalia.mobile.android.app.domain.WordPressPage;
import org.beltalia.mobile.android.app.domain.WordPressPost;

public class DuaaFragment extends CachedContentFragment  {


    public static DuaaFragment newInstance() {
        DuaaFragment fragment = new DuaaFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private static final String LOG_TAG = "duaa_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_duaa, container, false);

        Context ctx = this.getContext();

        try {
            // Loader exceptions are only logged; the inflated layout is returned either way.
            WordPressPostsLoader.getInstance(ctx).getWordpressForUI(this.getContext(), this, "https://content.example/wp-json/wp/v2/posts/?categories=15");
        } catch (Exception e) {
            //@todo: log to firebase analytics
            Log.e(LOG_TAG, e.getMessage(), e);
        }


        return fragment;

    }

    /**
     * updates the fragment UI with the page content that has been retrieved (or is already in the app)
     *
     * @param html
     */
    @Override
    public void updateUIWithContent(Object html) {
        View view = getView();
        if (view == null) {
            return;
        }

        TextView articleView = view.findViewById(R.id.id_label_dua_articleView);
        if (articleView != null) {
            // The argument must be a Spanned or null, or else the cast throws ClassCastException.
            articleView.setText((Spanned)html);
        }
    }

    @Override
    public void updateUIWithContent(WordPressPage title, String content) {
        // Pages are not shown on this screen; the view is looked up and nothing else happens.
        View view = getView();
        if (view != null) {

        }
    }

    /**
     * shows the content of the first post, if any
     *
     * @param posts -
     */
    @Override
    public void updateUIWithContent(WordPressPost[] posts) {
        // A null or empty array leaves the view unchanged. With several posts only index 0 is
        // used, and its title is not shown.
        if (posts != null && posts.length>0) {
            WordPressPost item = posts[0];
            View view = getView();
            if (view == null) {
                return;
            }

            TextView articleView = view.findViewById(R.id.id_label_dua_articleView);
            if (articleView != null) {
                // The post body HTML is rendered to styled text by Html.fromHtml.
                articleView.setText(Html.fromHtml(item.getContent().getRendered()));
            }
        }
    }

    @Override
    public void showError() {
        // Returns early without a view, since a failed refresh can be reported after the view is
        // gone.
        View view = getView();
        if (view == null) {
            return;
        }

        TextView articleView = view.findViewById(R.id.id_label_dua_articleView);
        if (articleView != null) {
            articleView.setText(String.format("%s - failed to refresh Du'aa!", Constants.DAY_TIME_SIMPLE_DATE_FORMAT.format(new Date())));
        }
    }

}
