/*
 * Shows announcement posts as rendered HTML text. onCreateView logs a content-selection analytics
 * event, inflates the layout and asks the posts loader for a category listing, passing this
 * fragment so the loader can call back. Each updateUIWithContent overload writes into the same
 * article TextView. showError replaces that text with a timed failure message.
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

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.datasync.WordPressPostsLoader;
import org.beltalia.mobile.android.app.domain.WordPressPage;
import org.beltalia.mobile.android.app.domain.WordPressPost;
import org.beltalia.mobile.android.app.util.Utils;

public class AnnouncementsFragment extends CachedContentFragment {


    public static AnnouncementsFragment newInstance() {
        AnnouncementsFragment fragment = new AnnouncementsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AnnouncementsFragment() {

    }

    private static final String LOG_TAG = "announcements_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // firebaseAnalytics() may return null here if the fragment has no context, and that value
        // is passed on as is.
        Utils.logAnalyticsEvent(firebaseAnalytics(),FirebaseAnalytics.Event.SELECT_CONTENT,"Announcements");

        View fragment = inflater.inflate(R.layout.fragment_announcements, container, false);

        Context ctx = this.getContext();

        try {
            // The loader is given the category 9 posts endpoint. Any exception is logged, and the
            // layout is still returned.
            WordPressPostsLoader.getInstance(ctx).getWordpressForUI(this.getContext(), this, "https://content.example/wp-json/wp/v2/posts/?categories=9");
        } catch (Exception e) {
            Log.e(LOG_TAG,e.getMessage(),e);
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
        // Returns early when the view does not exist, as results can arrive before creation or
        // after destruction.
        View view = getView();
        if (view == null) {
            return;
        }

        TextView articleView = view.findViewById(R.id.id_label_articleView);
        if (articleView != null) {
            // html must be a Spanned or null; any other type makes the cast throw
            // ClassCastException.
            articleView.setText((Spanned)html);
        }
    }

    @Override
    public void updateUIWithContent(WordPressPage result, String title) {
        View view = getView();
        if (view == null) {
            return;
        }

        TextView articleView = view.findViewById(R.id.id_label_articleView);
        if (articleView != null) {
            // The page title and body are joined by a horizontal rule before Html.fromHtml renders
            // them.
            String content = result.getTitle().getRendered() + " <hr/>" + result.getContent().getRendered();
            articleView.setText(Html.fromHtml(content));
        }
    }

    /**
     * Shows every post, each formatted as a page is: its title, a horizontal rule, its body.
     */
    @Override
    public void updateUIWithContent(WordPressPost[] result) {
        View view = getView();
        if (view == null) {
            return;
        }

        // Posts are joined with no separator between them, so two posts give T1 <hr/>B1T2 <hr/>B2,
        // and an empty array gives empty text.
        StringBuilder content = new StringBuilder();
        for (WordPressPost post : result) {
            content.append(post.getTitle().getRendered()).append(" <hr/>").append(post.getContent().getRendered());
        }
        ((TextView) view.findViewById(R.id.id_label_articleView)).setText(Html.fromHtml(content.toString()));
    }

    @Override
    public void showError() {
        View view = getView();
        if (view == null) {
            return;
        }

        TextView articleView = view.findViewById(R.id.id_label_articleView);
        if (articleView != null) {
            // The failure message replaces any content shown before.
            articleView.setText(String.format("%s - failed to refresh Announcements!", Constants.DAY_TIME_SIMPLE_DATE_FORMAT.format(new Date())));
        }

    }
}
