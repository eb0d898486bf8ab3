/*
 * Shows a timetable of activities as cards grouped under weekday headers. onCreateView inflates
 * the layout and asks the activities loader for data, passing this fragment so results come back
 * through updateUIWithContent or showError. Only the Object overload renders anything: it expects
 * a WISEActivity array and scrolls to the header for today.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.Date;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.datasync.WISEActivitiesLoader;
import org.beltalia.mobile.android.app.domain.WISEActivity;
import org.beltalia.mobile.android.app.domain.WordPressPage;
import org.beltalia.mobile.android.app.domain.WordPressPost;
import org.beltalia.mobile.android.app.util.Utils;

public class ActivitiesFragment extends CachedContentFragment {

    public static ActivitiesFragment newInstance() {
        ActivitiesFragment fragment = new ActivitiesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private static final String LOG_TAG = "activities_fragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragment = inflater.inflate(R.layout.fragment_activities, container, false);

        Context ctx = this.getContext();

        try {

            // Any exception from the loader is only logged, so the layout is still returned and
            // shows its default content.
            WISEActivitiesLoader.getInstance(ctx).getDataForUI(this.getContext(), this);

        } catch (Exception e) {
            //@todo: log to firebase analytics
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return fragment;

    }

    /**
     * Pages and post lists are not shown on this screen; both overloads only check for a view and
     * return.
     */
    @Override
    public void updateUIWithContent(WordPressPage title, String content) {
        View view = getView();
        if (view == null) {
            return;
        }

    }

    @Override
    public void updateUIWithContent(Object activities) {
        // Returns early when the view is not yet created or already destroyed, since results may
        // arrive outside that window.
        View view = getView();
        if (view == null) {
            return;
        }

        TextView errorLabel = view.findViewById(R.id.id_label_activities_errorText);
        // An error from a previous failed refresh is hidden once new data arrives.
        if (errorLabel != null) {
            errorLabel.setVisibility(View.INVISIBLE);
        }

        LinearLayout linearLayout = view.findViewById(R.id.activities_linearLayout);

        // Any other argument type adds nothing to the list.
        if (activities instanceof WISEActivity[]) {
            // header of today's weekday, scrolled to once all cards are added
            View todaysHeaderView = null;

            // A header is emitted when the weekday differs from the one before, so input is
            // expected grouped by day. For example, Mon, Mon, Tue yields headers Mon and Tue,
            // while Mon, Tue, Mon yields three. A null weekday adds no header and keeps the
            // previous one.
            String previousDayHeader = null;
            for (WISEActivity activity : (WISEActivity[]) activities) {
                String weekday = activity.getWeekday();
                if (weekday != null && !weekday.equals(previousDayHeader)) {
                    View header = this.getLayoutInflater().inflate(R.layout.activity_card_day_header, linearLayout, false);

                    setText(LOG_TAG, header.findViewById(R.id.activity_card_day_header_dayofweek), activity.getWeekday());
                    linearLayout.addView(header);

                    // Compared ignoring case against today's name; if several headers match, the
                    // last one is kept as the scroll target.
                    if(Utils.todayAsString().equalsIgnoreCase(activity.getWeekday())) {
                        todaysHeaderView = header;
                    }

                    previousDayHeader = weekday;
                }

                View card = this.getLayoutInflater().inflate(R.layout.activity_card, linearLayout, false);

                {
                    CardView cardView = card.findViewById(R.id.id_activity_card);
                    // getGroupTypeColour supplies a colour resource ID, which is resolved to a
                    // colour here.
                    cardView.setCardBackgroundColor(getResources().getColor(activity.getGroupTypeColour()));
                }

                {
                    setText(LOG_TAG, card.findViewById(R.id.id_label_activity_card_time), activity.getTime());
                    setText(LOG_TAG, card.findViewById(R.id.id_label_activity_card_title), activity.getTitle());
                    // Passing true makes links in the description clickable through
                    // LinkMovementMethod.
                    setText(LOG_TAG, card.findViewById(R.id.id_label_activity_card_description), activity.getDescription(), true);
                    // Venue and speaker are set only when non-empty; otherwise those views keep
                    // their layout text.
                    if(!TextUtils.isEmpty(activity.getVenue())) {
                        setText(LOG_TAG, card.findViewById(R.id.id_label_activity_card_venue), "Venue: " + activity.getVenue());
                    }
                    setText(LOG_TAG, card.findViewById(R.id.id_label_activity_card_groupType), activity.getGroupType());
                    if(!TextUtils.isEmpty(activity.getSpeaker())) {
                        setText(LOG_TAG, card.findViewById(R.id.id_label_activity_card_speaker), "Speaker: " + activity.getSpeaker());
                    }

                    setText(LOG_TAG, card.findViewById(R.id.id_label_activity_card_incardTime), "Time: "+activity.getTime());

                }

                // Cards and headers are appended after whatever the list already holds.
                linearLayout.addView(card);

            }

            final View scrollView = view.findViewById(R.id.activities_scrollview);
if(todaysHeaderView!=null) {
    final View finalTodaysHeaderView = todaysHeaderView;

    // Posted so the scroll runs after layout; before that, the header's getTop is still 0.
    scrollView.post(new Runnable() {
        @Override
        public void run() {
            scrollView.scrollTo(0, finalTodaysHeaderView.getTop());
        }
    });

}
        }

    }

    @Override
    public void updateUIWithContent(WordPressPost[] posts) {
        View view = getView();
        if (view == null) {
            return;
        }

    }

    @Override
    public void showError() {
        View view = getView();
        if (view == null) {
            return;
        }

        TextView errorLabel = view.findViewById(R.id.id_label_activities_errorText);
        if (errorLabel != null) {
            // Writes a failure message prefixed with the current time in the day-time format, and
            // makes the label visible.
            errorLabel.setText(String.format("%s - failed to refresh Activities!", Constants.DAY_TIME_SIMPLE_DATE_FORMAT.format(new Date())));
            errorLabel.setVisibility(View.VISIBLE);
        }
    }
}
