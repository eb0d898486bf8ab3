/*
 * Gson target for a single WordPress page; adds no instance fields to BasePage.
 */
package org.beltalia.mobile.android.app.domain;

public class WordPressPage extends BasePage {
    static final String LOG_TAG="WordPressPage";

    public WordPressPage() {
    }
}
