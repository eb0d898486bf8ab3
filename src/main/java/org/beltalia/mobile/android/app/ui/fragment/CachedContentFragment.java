package org.beltalia.mobile.android.app.ui.fragment;

import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.beltalia.mobile.android.app.domain.WordPressPage;
import org.beltalia.mobile.android.app.domain.WordPressPost;

/**
 * Base for fragments whose content is loaded (or taken from the cache) and then handed back
 * through the updateUIWithContent methods.
 */
public abstract class CachedContentFragment extends Fragment {

    /**
     * updates the fragment UI with the news items that have been retrieved (or are already in the app)
     * @param news
     */
    abstract public void updateUIWithContent(WordPressPost[] news);

    /**
     * Called when a refresh fails. Implementations show a timestamped message.
     */
    public abstract void showError();

    /**
     * updates the fragment UI with the page content that has been retrieved (or is already in the app)
     * @param title
     * @param content
     */
    abstract public void updateUIWithContent(WordPressPage title, String content);

    /**
     * updates the fragment UI with the content that has been retrieved.
     * @param html
     */
    abstract public void updateUIWithContent(Object html);

    protected FirebaseAnalytics firebaseAnalytics() {

        // There is no Context outside attach, so callers must accept null.
        if (getContext() == null) {
            return null;
        }
        return FirebaseAnalytics.getInstance(getContext());
    }

    /**
     * Sets plain text without making links clickable.
     */
    public void setText(final String LOG_TAG, TextView target, String source) {
        setText(LOG_TAG, target, source, false);
    }

    protected void setText(final String LOG_TAG, TextView target, String source, boolean setupURLs) {
        // A missing target view is skipped, so layouts without a given id still work.
        if (target != null) {
            target.setText(source);
            if (setupURLs) {
                // If link handling cannot be set up, this is only logged. The text is still set.
                try {
                    target.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception x) {
                    Log.i(LOG_TAG, "textView: failed to setup clickable links");
                }
            }
        }
    }
}
