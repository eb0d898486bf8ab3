package org.beltalia.mobile.android.app.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a WordPress post or page: the rendered title and content, and when it last changed.
 */
public class BasePage {

    private Rendered title;
    private Rendered content;
    @SerializedName("modified_gmt")
    private String modifiedGmt;

    public Rendered getTitle() {
        return title;
    }

    public Rendered getContent() {
        return content;
    }

    public String getModifiedGmt() {
        return modifiedGmt;
    }

    /** WordPress wraps each text field as {"rendered": "..."} **/
    public static class Rendered {
        private String rendered;

        public String getRendered() {
            return rendered;
        }
    }
}
