/*
 * Holds one activity entry as Gson fills it, exposes each field through a getter, and maps the
 * group type to the colour resource of the entry's card.
 */
package org.beltalia.mobile.android.app.domain;

import org.beltalia.mobile.android.app.R;

/**
 * Gson model of one entry of the activities endpoint.
 */
public class WISEActivity {

    private String weekday;
    private String time;
    private String title;
    private String description;
    private String venue;
    private String speaker;
    /**
     * Read case-insensitively by getGroupTypeColour; null or any unmatched value gets the everyone
     * colour.
     */
    private String groupType;

    public String getWeekday() {
        return weekday;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getVenue() {
        return venue;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getGroupType() {
        return groupType;
    }

    /** the colour resource of the card, chosen by the group type **/
    public int getGroupTypeColour() {
        // Lower-casing first makes "Sisters" and "SISTERS" both pick activity_sisters; null
        // becomes the empty string because a switch on a null String throws NullPointerException.
        String group = groupType == null ? "" : groupType.toLowerCase();
        switch (group) {
            case "brothers":
                return R.color.activity_brothers;
            case "sisters":
                return R.color.activity_sisters;
            case "youth":
                return R.color.activity_youth;
            // For example "Everyone", "Family" or "" all land here.
            default:
                return R.color.activity_everyone;
        }
    }
}
