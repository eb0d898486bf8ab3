package org.beltalia.mobile.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.junit.Test;

public class PrayerTimesScreenTest extends AppHarness {

    @Test
    public void showsTodaysTimesFromTheWebsite() {
        WISEPrayerTimesJSONActivity activity = launch();
        idleUntil(() -> !text(activity.getWindow().getDecorView(), R.id.id_value_fajr).isEmpty());
        String fajr = text(activity.getWindow().getDecorView(), R.id.id_value_fajr);
        System.out.println(fajr + " / " + text(activity.getWindow().getDecorView(), R.id.id_value_hijri_date));
        assertTrue(fajr.contains("|"));
    }
}
