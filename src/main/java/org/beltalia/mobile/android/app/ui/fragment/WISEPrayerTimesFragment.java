/*
 * Builds a prayer-times screen that also shows announcement cards and two content pages, all
 * filled in after the view exists. onCreateView inflates the layout, sets the five
 * notification-audio icons from shared preferences and makes each click toggle it, starts the
 * image slider, then asks four singleton loaders for data, passing itself as the callback. Results
 * come back through the updateUIWithContent overloads, which drop a result once the view is gone,
 * send a null result to showError, and otherwise add cards or fill in labels. Prayer times are
 * only shown when the first entry's date matches today.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.beltalia.mobile.android.app.Constants;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.datasync.PrayerTimesLoader;
import org.beltalia.mobile.android.app.datasync.WordPressPageLoader;
import org.beltalia.mobile.android.app.datasync.WordPressPostsLoader;
import org.beltalia.mobile.android.app.domain.PrayerTimes;
import org.beltalia.mobile.android.app.domain.WordPressPage;
import org.beltalia.mobile.android.app.domain.WordPressPost;
import org.beltalia.mobile.android.app.ui.dialog.WarningDialog;
import org.beltalia.mobile.android.app.ui.support.AutoSlidingImageCardsPager;
import org.beltalia.mobile.android.app.util.Utils;

/**
 * Receives loader results through overridden callbacks, so nothing is rendered in onCreateView
 * itself; each render step looks views up again through getView().
 */
public class WISEPrayerTimesFragment extends CachedContentFragment  {

    private static final String LOG_TAG = "wise_prayer_fragment";

    private AutoSlidingImageCardsPager autoSlider;
    private Map<String, String> articleContentList = new HashMap<>();

    public WISEPrayerTimesFragment() {
    }

    /**
     * Always sets an empty Bundle as arguments; the fragment reads no arguments.
     */
    public static WISEPrayerTimesFragment newInstance() {
        WISEPrayerTimesFragment fragment = new WISEPrayerTimesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wiseprayer_times, container, false);
        // The bar is left at 30 and visible until renderPrayerTimes sets it to 100 and hides it in
        // its finally block.
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        if(progressBar != null) {
            progressBar.setProgress(30);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Sets each icon from the stored preferences before the click listeners below are
        // attached, so the first frame shows the saved state.
        renderAudioButtons(rootView);

        // Captured once so all five listeners and the loaders share the same context and
        // preferences instance.
        final Context applicationContext = getContext();
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // All five listeners are identical: they pass the clicked view to SettingsFragment, which
        // works out from the shared preferences which icon state to show next.
        rootView.findViewById(R.id.fajrNotificationAudioImageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsFragment.toggleIconForPreference(applicationContext, sharedPref, (ImageView)view);
            }
        });

        rootView.findViewById(R.id.dhuhrNotificationAudioImageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsFragment.toggleIconForPreference(applicationContext, sharedPref, (ImageView)view);
            }
        });

        rootView.findViewById(R.id.asrNotificationAudioImageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsFragment.toggleIconForPreference(applicationContext, sharedPref, (ImageView)view);
            }
        });

        rootView.findViewById(R.id.maghribNotificationAudioImageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsFragment.toggleIconForPreference(applicationContext, sharedPref, (ImageView)view);
            }
        });

        rootView.findViewById(R.id.ishaaNotificationAudioImageView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SettingsFragment.toggleIconForPreference(applicationContext, sharedPref, (ImageView)view);
            }
        });
        
        // A new slider is made for each created view and released in onDestroyView.
        autoSlider = new AutoSlidingImageCardsPager();
        autoSlider.initUI(getContext(), this, rootView);

        // The loaders answer later through updateUIWithContent with this fragment as the target.
        // If any call throws, the calls after it in this block are skipped, the exception is
        // logged, and the view is still returned. The two page URLs must match the one tested in
        // the page callback.
        try {
            PrayerTimesLoader.getInstance(applicationContext).getPrayerTimesForUI(getContext(), this);
            WordPressPostsLoader.getInstance(applicationContext).getWordpressForUI(getContext(), this, "https://community-site.example/wp-json/wp/v2/posts/?categories=9");
            WordPressPageLoader.getInstance(applicationContext).getWordpressForUI(getContext(), this, "https://community-site.example/wp-json/wp/v2/pages/2863");
            WordPressPageLoader.getInstance(applicationContext).getWordpressForUI(getContext(), this, "https://community-site.example/wp-json/wp/v2/pages/2865");
        } catch (Exception e) {
            Log.e("PrayerTimesJSONActivity", e.getMessage(), e);
        }

        return rootView;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // autoSlider is only assigned in onCreateView, so it can be null if the view was never
        // created.
        if (autoSlider != null) {
            autoSlider.cleanUpOnDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each call pairs an on-screen icon with two preference keys: whether that prayer's
     * notifications are on and whether they play audio. SettingsFragment chooses the icon from
     * both.
     */
    private void renderAudioButtons(View rootView) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        toggleIcon(sharedPref, rootView.findViewById(R.id.fajrNotificationAudioImageView), "fajrNotificationsEnabled", "fajrAudioNotificationsEnabled");
        toggleIcon(sharedPref, rootView.findViewById(R.id.dhuhrNotificationAudioImageView), "dhuhrNotificationsEnabled", "dhuhrAudioNotificationsEnabled");
        toggleIcon(sharedPref, rootView.findViewById(R.id.asrNotificationAudioImageView), "asrNotificationsEnabled", "asrAudioNotificationsEnabled");
        toggleIcon(sharedPref, rootView.findViewById(R.id.maghribNotificationAudioImageView), "maghribNotificationsEnabled", "maghribAudioNotificationsEnabled");
        toggleIcon(sharedPref, rootView.findViewById(R.id.ishaaNotificationAudioImageView), "ishaaNotificationsEnabled", "ishaaAudioNotificationsEnabled");
    }

    private void toggleIcon(SharedPreferences sharedPref, ImageView iconImage, String settingOpt, String dependentOpt) {
        SettingsFragment.setIconImageAccordingToCurrentPreferenceState(sharedPref, iconImage, settingOpt, dependentOpt);
    }

    /**
     * A result can arrive after the view is destroyed; getView() is then null and the result is
     * ignored. A null result means the load failed. Only a PrayerTimes array is rendered, and any
     * other type is dropped silently.
     */
    @Override
    public void updateUIWithContent(Object content) {
        if(getView() == null) return;
        if(content == null) {
            showError(getContext(), getView());
            return;
        }

        if(content instanceof PrayerTimes[]) {
            PrayerTimes[] prayerTimes = (PrayerTimes[]) content;
            renderPrayerTimes(prayerTimes);
        }
    }

    /**
     * Picks the container by URL: an exact match with the first requested page goes to the Quran
     * cards and any other URL goes to the dhikr cards. Each call appends a new card, so a repeated
     * delivery for the same URL adds a second card.
     */
    @Override
    public void updateUIWithContent(WordPressPage wordPressPage, String pageUrl) {
        if(getView() == null) return;

        if(wordPressPage == null) {
            showError(getContext(), getView());
            return;
        }

        LinearLayout contentContainerView;
        if("https://community-site.example/wp-json/wp/v2/pages/2863".equals(pageUrl)) {
            contentContainerView = getView().findViewById(R.id.quranCardsLinearLayout);
        } else {
            contentContainerView = getView().findViewById(R.id.dhikrCardsLinearLayout);
        }
        renderPage(wordPressPage, contentContainerView);
    }

    /**
     * Inflates with attachToRoot false so the card can be filled in before addView appends it. The
     * title is set as a plain string, because toString drops the spans, so its links are lost. The
     * description keeps its spans, and LinkMovementMethod makes its links tappable. If the title
     * view is missing, the card is still added, left empty.
     */
    private void renderPage(WordPressPage page, LinearLayout contentContainerView) {
        final View announcement = getLayoutInflater().inflate(R.layout.announcement_card_news, contentContainerView, false);

        final TextView titleContainerView = announcement.findViewById(R.id.announcement_card_news_title);
        final TextView descriptionContainerView = announcement.findViewById(R.id.announcement_card_news_description);

        if(titleContainerView != null) {
            Spanned titleSpanned = Html.fromHtml(page.getTitle().getRendered());
            CharSequence description = Html.fromHtml(page.getContent().getRendered());
            try {
                titleContainerView.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionContainerView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                Log.i(LOG_TAG, "renderAnnouncements: failed to make announcements clickable");
            }

            if (description == null) {
                description = "";
            }

            titleContainerView.setText(titleSpanned.toString());
            descriptionContainerView.setText(description);
        }

        contentContainerView.addView(announcement);
    }

    /**
     * Appends one card per post in array order; cards from an earlier delivery are not removed
     * first.
     */
    @Override
    public void updateUIWithContent(WordPressPost[] posts) {
        if(getView() == null) return;
        LinearLayout announcementCardsLinearLayout = getView().findViewById(R.id.announcementCardsLinearLayout);
        for (final WordPressPost post : posts) {
            renderAnnouncementBox(post, announcementCardsLinearLayout);
        }
    }

    /**
     * Same steps as renderPage, but for a post: the title becomes plain text and the HTML
     * description keeps its clickable links.
     */
    private void renderAnnouncementBox(final WordPressPost post, LinearLayout contentContainerView) {
        final View announcement = getLayoutInflater().inflate(R.layout.announcement_card_news, contentContainerView, false);

        final TextView titleContainerView = announcement.findViewById(R.id.announcement_card_news_title);
        final TextView descriptionContainerView = announcement.findViewById(R.id.announcement_card_news_description);

        if(titleContainerView != null) {
            Spanned titleSpanned = Html.fromHtml(post.getTitle().getRendered());
            CharSequence description = Html.fromHtml(post.getContent().getRendered());
            try {
                titleContainerView.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionContainerView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                Log.i(LOG_TAG, "renderAnnouncements: failed to make announcements clickable");
            }

            if (description == null) {
                description = "";
            }

            titleContainerView.setText(titleSpanned.toString());
            descriptionContainerView.setText(description);
        }

        contentContainerView.addView(announcement);
    }

    /**
     * Builds a fuller card: blue background, the post's modified GMT time reformatted, a short
     * preview and a button that opens the whole article in a dialog.
     */
    private void renderAnnouncementCard(final WordPressPost post, LinearLayout contentContainerView) {
        final View announcement = getLayoutInflater().inflate(R.layout.announcement_card, contentContainerView, false);
        ((CardView)announcement.findViewById(R.id.id_announcement_card)).setCardBackgroundColor(getResources().getColor(R.color.blue_50));
        final String dateStr = formatDateString(post.getModifiedGmt());
        setText(LOG_TAG, announcement.findViewById(R.id.id_label_announcement_card_time), dateStr);

        final TextView titleContainerView = announcement.findViewById(R.id.id_label_announcement_card_title);
        final TextView descriptionContainerView = announcement.findViewById(R.id.id_label_announcement_card_description);
        if(titleContainerView != null) {
            Spanned titleSpanned = Html.fromHtml(post.getTitle().getRendered());
            Spanned contentSpanned = Html.fromHtml(post.getContent().getRendered());
            try {
                titleContainerView.setMovementMethod(LinkMovementMethod.getInstance());
                descriptionContainerView.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                Log.i(LOG_TAG, "renderAnnouncements: failed to make announcements clickable");
            }

            // Preview: at most the first 100 characters of the content
            CharSequence description = contentSpanned != null
                    ? contentSpanned.subSequence(0, Math.min(100, contentSpanned.length()))
                    : "";

            titleContainerView.setText(titleSpanned.toString());
            descriptionContainerView.setText(description + "...");
            View learnMoreBtn = announcement.findViewById(R.id.announcement_dialog_article_btn);
            // The dialog gets plain strings, so links and formatting from the HTML are not kept
            // there.
            learnMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogArticle(getContext(), titleSpanned.toString(), contentSpanned.toString());
                }
            });
        }

        contentContainerView.addView(announcement);
    }

    /**
     * Converts the WordPress timestamp to the day-and-date format. On a ParseException it returns
     * the raw input unchanged, so the card shows the raw text.
     */
    private String formatDateString(String rawDateString) {
        String dateStr;
        try {
            dateStr = Constants.DAY_DATE_SIMPLE_DATE_FORMAT.format(Constants.WORDPRESS_DATE_TIME_FORMATTER.parse(rawDateString));
        } catch (ParseException e) {
            dateStr = rawDateString;
        }
        return dateStr;
    }

    /**
     * Removes the title bar and makes the window background transparent so only the layout's own
     * drawing is visible. setCancelable(true) lets the back key close it.
     */
    private void showDialogArticle(Context context, String title, String content) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_header_article);
        ((TextView)dialog.findViewById(R.id.dialog_header_article_title)).setText(title);
        ((TextView)dialog.findViewById(R.id.dialog_header_article_content)).setText(content);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds one HTML block for the hadith card. The hadith goes in a paragraph, and on Fridays
     * the Jummah times are appended, with " - " in between when a hadith is present. For example,
     * hadith "A" and Jummah "B" on a Friday give "<p>A</p> - <p>B</p>". The card is hidden when
     * both parts are empty. It uses getView() without a null check, relying on its caller having
     * one.
     */
    private void renderExtraInfo(PrayerTimes prayerTimes) {
        TextView hadithContainer = getView().findViewById(R.id.id_value_hadithJummuahText);
        if(hadithContainer != null) {
            try {
                hadithContainer.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                Log.i(LOG_TAG, "renderExtraInfo: failed to render renderExtraInfo");
            }

            StringBuilder builder = new StringBuilder("");
            String hadith = prayerTimes.getHadithOfTheMonth();
            if(!TextUtils.isEmpty(hadith)) {
                builder.append("<p>");
                builder.append(hadith);
                builder.append("</p>");
            }

            //Day starts from 1
            String jummah = prayerTimes.getJummahTimes();
            // Jummah times are added only on Fridays.
            if (today() == Calendar.FRIDAY && !TextUtils.isEmpty(jummah)) {
                if(!TextUtils.isEmpty(builder)) {
                    builder.append(" - ");
                }
                builder.append("<p>");
                builder.append(jummah);
                builder.append("</p>");
            }

            CardView cardView = getView().findViewById(R.id.hadithExtraInfoCardview);
            if(cardView != null) {
                cardView.setVisibility(TextUtils.isEmpty(builder)? View.GONE: View.VISIBLE);
            }

            hadithContainer.setText(Html.fromHtml(builder.toString()));
        }
    }

    /**
     * Sets a string resource as HTML and makes its links tappable. The resource text is parsed on
     * every call.
     */
    private void renderTextViewWithHtml(int viewId, int labelId) {
        TextView container = getView().findViewById(viewId);
        if(container != null) {
            try {
                container.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                Log.i(LOG_TAG, "renderTextViewWithHtml: " + container.getId());
            }

            container.setText(Html.fromHtml(getString(labelId)));
        }
    }

    /**
     * Compared with Calendar.FRIDAY in renderExtraInfo, so the value must be a Calendar
     * day-of-week constant.
     */
    private int today() {
        return Utils.todayInCalendar();
    }
    
    /**
     * Assumes getView() is non-null, which the callback that calls it has already checked. An
     * empty array, or a first entry whose Gregorian date does not equal today's short string (case
     * ignored), counts as a failure, so stale data is never shown. The finally block hides the bar
     * on every path, including the early returns and exceptions.
     */
    public void renderPrayerTimes(PrayerTimes[] prayerTimesInfo) {

        ProgressBar progressBar = getView().findViewById(R.id.progressBar);
        try {
            if (prayerTimesInfo.length < 1) {
                showError(getContext(), getView());
                return;
            }

            final String todayDate = prayerTimesInfo[0].getGregDate();
            //checking if date matches
            if (Utils.todayShortString().equalsIgnoreCase(todayDate) == false) {
                showError(getContext(), getView());
                return;
            }

            // Reached only after the date check, so index 0 always holds today's entry.
            populateUIFields(prayerTimesInfo, getView());
        } finally {
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showError() {
        showError(getContext(), getView());
    }

    /**
     * Index 0 supplies today's times. Index 2 is used for the Hijri date and the extra hadith or
     * Jummah info only when there are more than two entries. With one or two entries those parts
     * are skipped, and the Hijri label keeps whatever text it had. If today has no times or any
     * label is missing, nothing is filled in and the error is shown.
     */
    private void populateUIFields(PrayerTimes[] prayerTimesInfo, View view) {
        PrayerTimes prayerTimeInfoToday = prayerTimesInfo[0];
        PrayerTimes prayerTimeInfoTomorrow = (prayerTimesInfo.length > 2)? prayerTimesInfo[2]: null;

        TextView hijriDateLabel = view.findViewById(R.id.id_value_hijri_date);
        TextView dateLabel = view.findViewById(R.id.id_value_date);
        TextView fajrTimeLabel = view.findViewById(R.id.id_value_fajr);
        TextView sunriseTimeLabel = view.findViewById(R.id.id_value_sunrise);
        TextView dhuhrTimeLabel = view.findViewById(R.id.id_value_dhuhr);
        TextView asrTimeLabel = view.findViewById(R.id.id_value_asr);
        TextView maghribTimeLabel = view.findViewById(R.id.id_value_maghrib);
        TextView ishaaTimeLabel = view.findViewById(R.id.id_value_isha);
        String failedToGetTimesMessage = view.getContext().getString(R.string.failed_to_get_times);

        if(prayerTimeInfoToday == null || !prayerTimeInfoToday.hasPrayerTimes() || hijriDateLabel == null || dateLabel==null
                || fajrTimeLabel == null || sunriseTimeLabel==null
                || dhuhrTimeLabel == null || asrTimeLabel==null
                || maghribTimeLabel == null || ishaaTimeLabel==null) {
            showError(getContext(), view);
        } else {
            // Hides an error label left over from an earlier failed refresh.
            TextView errorLabel = view.findViewById(R.id.id_label_errorLabel);
            if(errorLabel != null) {
                errorLabel.setVisibility(View.INVISIBLE);
            }

            if(prayerTimeInfoTomorrow !=null) {
                hijriDateLabel.setText(prayerTimeInfoTomorrow.getHijriDate() + " " + prayerTimeInfoTomorrow.getMonth() + " " + prayerTimeInfoTomorrow.getYear());//Hijri date
            }
            try {
                // The Gregorian date is parsed with the plain date format and shown with the
                // day-and-date format. If parsing fails, the date label shows the
                // failed-to-get-times message instead.
                dateLabel.setText(Constants.DAY_DATE_SIMPLE_DATE_FORMAT.format(Constants.DATE_SIMPLE_DATE_FORMAT.parse(prayerTimeInfoToday.getGregDate())));
            } catch (ParseException e) {
                dateLabel.setText(failedToGetTimesMessage);
            }
            // Each prayer label reads as "start | jama" from the entry's preformatted getters.
            // Sunrise has only one time.
            fajrTimeLabel.setText(prayerTimeInfoToday.getFajrTimeFormatted() + " | " + prayerTimeInfoToday.getFajrJamaTimeFormatted());
            sunriseTimeLabel.setText(prayerTimeInfoToday.getSunriseTimeFormatted());
            dhuhrTimeLabel.setText(prayerTimeInfoToday.getDhuhrTimeFormatted() + " | " + prayerTimeInfoToday.getDhuhrJamaTimeFormatted());
            asrTimeLabel.setText(prayerTimeInfoToday.getAsrTimeFormatted()+ " | " + prayerTimeInfoToday.getAsrJamaTimeFormatted());
            maghribTimeLabel.setText(prayerTimeInfoToday.getMaghribTimeFormatted()+ " | " + prayerTimeInfoToday.getMaghribJamaTimeFormatted());
            ishaaTimeLabel.setText(prayerTimeInfoToday.getIshaaTimeFormatted()+ " | " + prayerTimeInfoToday.getIshaaJamaTimeFormatted());

            if(prayerTimeInfoTomorrow !=null)
                renderExtraInfo(prayerTimeInfoTomorrow);
        }
    }

    /**
     * Does nothing once the view is gone. Otherwise each call opens a new warning dialog, so
     * several failing loads in a row show several dialogs. The label shows the current time
     * followed by " - failed to refresh!".
     */
    private void showError(Context context, View view) {
        if(view == null) return;
        final WarningDialog dialog = new WarningDialog();
        dialog.showCustomDialog(context, R.string.no_prayertimes_error_message);

        TextView errorLabel = view.findViewById(R.id.id_label_errorLabel);
        if(errorLabel != null) {
            errorLabel.setText(String.format("%s - failed to refresh!", Constants.DAY_TIME_SIMPLE_DATE_FORMAT.format(new Date())));
            errorLabel.setVisibility(View.VISIBLE);
        }
    }
}
