/*
 * Gson element type for the posts array; adds no instance fields to BasePage.
 */
package org.beltalia.mobile.android.app.domain;

public class WordPressPost extends BasePage {
    static final String LOG_TAG = "WordPressPost";

    public WordPressPost() {
    }
}
