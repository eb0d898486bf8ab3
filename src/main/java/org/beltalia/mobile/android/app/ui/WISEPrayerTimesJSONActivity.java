/*
 * Hosts every screen as a fragment in the window's content view: the prayer-times fragment on
 * first creation, then a new fragment for each options-menu entry, each pushed on the back stack
 * so Back returns to the previous screen. Each onCreate, including one after a configuration
 * change, also asks WISELegacyAlarmManager to schedule the prayer-times loader. PrayerAlarmsTest
 * shows this sets a repeating loader alarm unless today's alarms were already set by the current
 * version.
 */
package org.beltalia.mobile.android.app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.schedule.legacy.WISELegacyAlarmManager;
import org.beltalia.mobile.android.app.ui.fragment.ActivitiesFragment;
import org.beltalia.mobile.android.app.ui.fragment.AnnouncementsFragment;
import org.beltalia.mobile.android.app.ui.fragment.DuaaFragment;
import org.beltalia.mobile.android.app.ui.fragment.MediaTabsFragment;
import org.beltalia.mobile.android.app.ui.fragment.QuranFragment;
import org.beltalia.mobile.android.app.ui.fragment.SettingsFragment;
import org.beltalia.mobile.android.app.ui.fragment.WISEPrayerTimesFragment;

/**
 * The launcher activity: shows the prayer times first, and each other screen from the options menu.
 */
public class WISEPrayerTimesJSONActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment manager is restoring the previous fragment and back
        // stack itself; replacing here would throw away the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WISEPrayerTimesFragment.newInstance())
                    .commit();
        }
        // starts the chain: load today's times, then set the prayer alarms
        new WISELegacyAlarmManager().scheduleDailyPrayerTimesLoaderNow(this, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment screen;
        // Each known item builds a new fragment, so choosing the screen already shown replaces it
        // with a fresh copy and adds another back-stack entry.
        switch (item.getItemId()) {
            case R.id.menu_prayer_times: screen = WISEPrayerTimesFragment.newInstance(); break;
            case R.id.menu_activities: screen = ActivitiesFragment.newInstance(); break;
            case R.id.menu_announcements: screen = AnnouncementsFragment.newInstance(); break;
            case R.id.menu_duaa: screen = DuaaFragment.newInstance(); break;
            case R.id.menu_quran: screen = QuranFragment.newInstance(); break;
            case R.id.menu_media: screen = new MediaTabsFragment(); break;
            case R.id.menu_settings: screen = new SettingsFragment(); break;
            // Items not listed go to AppCompatActivity, and no transaction is committed for them.
            default: return super.onOptionsItemSelected(item);
        }
        // commit is asynchronous, so the new fragment appears only once the main looper runs; this
        // is why the tests idle the looper or call executePendingTransactions after choosing a
        // screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, screen)
                .addToBackStack(null)
                .commit();
        return true;
    }
}
