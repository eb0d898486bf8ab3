/*
 * Drives the content screens of the launcher activity against WebsiteStandIn. It checks activities
 * grouped under weekday headers with their card fields, colour and scroll position; the
 * announcements and du'aa articles; the failure text each screen shows once the server is stopped;
 * that an empty post list leaves the cached posts entry expired; and that a screen chosen and left
 * before its load returns stays replaced. Screens are opened through the options menu, and each
 * test waits on the main looper for the text a load fills in.
 */
package org.beltalia.mobile.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.android.volley.Cache;

import org.beltalia.mobile.android.app.datasync.WISEActivitiesLoader;
import org.beltalia.mobile.android.app.datasync.WordPressPostsLoader;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.beltalia.mobile.android.app.ui.fragment.QuranFragment;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentScreensTest extends AppHarness {

    /**
     * The null check is needed because the fragment's view exists only after the transaction runs;
     * the content root is returned so callers can read other views on the same screen.
     */
    private static View openAndWait(WISEPrayerTimesJSONActivity activity, int menuItem, int textId) {
        open(activity, menuItem);
        idleUntil(() -> activity.findViewById(textId) != null && !text(activity.findViewById(android.R.id.content), textId).isEmpty());
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void activitiesShowCardsUnderTheirWeekdayScrolledToToday() {
        WISEPrayerTimesJSONActivity activity = launch();
        open(activity, R.id.menu_activities);
        // Waits until the list holds more than one row, so the loaded entries have been added.
        idleUntil(() -> activity.findViewById(R.id.activities_linearLayout) != null
                && ((ViewGroup) activity.findViewById(R.id.activities_linearLayout)).getChildCount() > 1);
        // Runs delayed main-looper work up to 100 ms ahead, so the layout and scroll position read
        // below have settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewGroup list = activity.findViewById(R.id.activities_linearLayout);
        List<String> headers = new ArrayList<>();
        View todaysHeader = null;
        View halaqa = null;
        // Walks the rows in order: header rows collect weekday names, and when the card titled
        // "Sisters' Halaqa" is met, the most recent header must be Monday, which places it in
        // Monday's group.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getId() == R.id.activity_card_day_header_dayofweek) {
                headers.add(text(child, child.getId()));
                // DayOfWeek.name() is upper case, such as MONDAY, so equalsIgnoreCase is needed to
                // match the header "Monday".
                if (text(child, child.getId()).equalsIgnoreCase(LocalDate.now().getDayOfWeek().name())) {
                    todaysHeader = child;
                }
            } else if (child.getId() == R.id.id_activity_card && text(child, R.id.id_label_activity_card_title).equals("Sisters' Halaqa")) {
                halaqa = child;
                assertEquals("Monday", headers.get(headers.size() - 1));
            }
        }
        // All seven days must appear once each, Sunday first.
        assertEquals(List.of("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"), headers);

        assertEquals("7:00 pm", text(halaqa, R.id.id_label_activity_card_time));
        assertEquals("Reflections on the names of Allah.", text(halaqa, R.id.id_label_activity_card_description));
        assertEquals("Venue: Sisters' Room", text(halaqa, R.id.id_label_activity_card_venue));
        assertEquals("Speaker: Ustadha Maryam", text(halaqa, R.id.id_label_activity_card_speaker));
        assertEquals("Sisters", text(halaqa, R.id.id_label_activity_card_groupType));
        assertEquals("Time: 7:00 pm", text(halaqa, R.id.id_label_activity_card_incardTime));
        // The colour follows getGroupTypeColour: group type "Sisters" maps to activity_sisters.
        assertEquals(activity.getColor(R.color.activity_sisters), ((CardView) halaqa).getCardBackgroundColor().getDefaultColor());

        View scrollView = activity.findViewById(R.id.activities_scrollview);
        // furthest is the largest possible scrollY; with a 3000 px list in a 1600 px view it is
        // 1400, so a header at 2200 expects 1400 and a header at 800 expects 800. Today's header
        // must have been found, or getTop throws.
        int furthest = list.getHeight() - scrollView.getHeight();
        assertEquals(Math.min(todaysHeader.getTop(), furthest), scrollView.getScrollY());
    }

    @Test
    public void announcementsShowEveryPostOfTheirCategory() {
        // The article view joins every post of the category, so both posts' titles and bodies must
        // appear.
        View screen = openAndWait(launch(), R.id.menu_announcements, R.id.id_label_articleView);
        String article = text(screen, R.id.id_label_articleView);
        assertTrue(article.contains("Charity food drive"));
        assertTrue(article.contains("Please bring tinned and dried food"));
        assertTrue(article.contains("Winter Jama'a times"));
        assertTrue(article.contains("From 1 December Dhuhr Jama'a is at 12:45"));
    }

    @Test
    public void duaaShowsTheNewestPostOfItsCategory() {
        // Only the newest post is shown, so text from the older one must be absent.
        View screen = openAndWait(launch(), R.id.menu_duaa, R.id.id_label_dua_articleView);
        String duaa = text(screen, R.id.id_label_dua_articleView);
        assertTrue(duaa.contains("Bismillah, tawakkaltu 'ala Allah"));
        assertFalse(duaa.contains("Bismika Allahumma"));
    }

    @Test
    public void aFailedLoadShowsEachScreensFailureMessage() {
        WISEPrayerTimesJSONActivity activity = launch();
        // The server is stopped after the launch, so every screen opened afterwards fails its load
        // and ends its text with its own failure line.
        standIn.stop();
        assertTrue(text(openAndWait(activity, R.id.menu_announcements, R.id.id_label_articleView), R.id.id_label_articleView)
                .endsWith("failed to refresh Announcements!"));
        assertTrue(text(openAndWait(activity, R.id.menu_duaa, R.id.id_label_dua_articleView), R.id.id_label_dua_articleView)
                .endsWith("failed to refresh Du'aa!"));
        View activities = openAndWait(activity, R.id.menu_activities, R.id.id_label_activities_errorText);
        assertTrue(text(activities, R.id.id_label_activities_errorText).endsWith("failed to refresh Activities!"));
        // The activities screen shows its failure in a separate label, which must be made visible.
        assertEquals(View.VISIBLE, activities.findViewById(R.id.id_label_activities_errorText).getVisibility());
    }

    @Test
    public void aPostThatNoLongerExistsClearsTheCachedCopyAndShowsTheFailure() throws Exception {
        // The server restarts without posts.json, and an empty JSON array is written in its place,
        // so the posts request succeeds but returns no posts.
        Path data = restartStandIn(Clock.systemDefaultZone(), "posts.json");
        Files.writeString(data.resolve("posts.json"), "[]");
        WISEPrayerTimesJSONActivity activity = launch();
        View screen = openAndWait(activity, R.id.menu_duaa, R.id.id_label_dua_articleView);
        assertTrue(text(screen, R.id.id_label_dua_articleView).endsWith("failed to refresh Du'aa!"));
        // The cache is keyed by request URL; the entry must still exist, or isExpired throws, and
        // must be marked expired so it is not served again as fresh.
        Cache.Entry cached = WordPressPostsLoader.getInstance(activity).getRequestQueue().getCache()
                .get("https://content.example/wp-json/wp/v2/posts/?categories=15");
        assertTrue(cached.isExpired());
    }

    /** chooses a screen from the menu without running the main looper, so no load returns meanwhile */
    private static void choose(WISEPrayerTimesJSONActivity activity, int menuItemId) {
        // Unlike open, this does not idle the looper; executePendingTransactions commits the
        // replace at once, so the screen's view is built and its request sent while no response
        // can be delivered.
        activity.onOptionsItemSelected(new RoboMenuItem(menuItemId));
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void leavingAScreenBeforeItsLoadReturnsKeepsTheChosenScreen() throws Exception {
        WISEPrayerTimesJSONActivity activity = launch();
        List<String> finished = new ArrayList<>();
        // Each listener records the URL of every request its queue finishes, whether it succeeded
        // or failed, so the wait below knows the chosen screen's load has returned.
        WordPressPostsLoader.getInstance(activity).getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        WISEActivitiesLoader.getInstance(activity).getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        // Map.of has no fixed iteration order, and the screens are independent, so the order does
        // not matter.
        Map<Integer, String> screens = Map.of(R.id.menu_duaa, "https://content.example/wp-json/wp/v2/posts/?categories=15",
                R.id.menu_announcements, "https://content.example/wp-json/wp/v2/posts/?categories=9",
                R.id.menu_activities, WISEActivitiesLoader.URL);
        // The first pass runs with the server stopped and its loads fail; the second restarts it
        // and they succeed. Both outcomes must leave the Quran screen in place.
        standIn.stop();
        for (boolean serving : new boolean[]{false, true}) {
            if (serving) {
                restartStandIn(Clock.systemDefaultZone());
            }
            for (Map.Entry<Integer, String> screen : screens.entrySet()) {
                // Cleared before each choice so a URL finished in an earlier round cannot end this
                // wait.
                finished.clear();
                choose(activity, screen.getKey());
                // Switching away at once means the response arrives after the screen's fragment
                // has been replaced.
                choose(activity, R.id.menu_quran);
                idleUntil(() -> finished.contains(screen.getValue()));
                // The late response, delivered during idleUntil, must not have brought the left
                // screen back.
                assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof QuranFragment);
            }
        }
    }
}
