/*
 * Base for the Robolectric tests. Before each test it starts WebsiteStandIn on the system clock
 * and routes the app's network to its port. After each test it stops that server, stops the Volley
 * queue of each loader singleton that exists, and clears the singletonInstance fields by
 * reflection. Helpers restart the server on another clock or with a reduced copy of stubs/data,
 * pump the main looper until a condition holds, launch the launcher activity, open menu screens
 * and read TextView text.
 */
package org.beltalia.mobile.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.beltalia.mobile.android.app.datasync.PrayerTimesLoader;
import org.beltalia.mobile.android.app.datasync.WISEActivitiesLoader;
import org.beltalia.mobile.android.app.datasync.WordPressPageLoader;
import org.beltalia.mobile.android.app.datasync.WordPressPostsLoader;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInNetwork;
import standin.WebsiteStandIn;

/** Runs the app under Robolectric with its network routed to the website's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected WebsiteStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = WebsiteStandIn.start(Clock.systemDefaultZone());
        StandInNetwork.routeTo(standIn.port());
    }

    @After
    public void stopStandInAndLoaders() throws Exception {
        standIn.stop();
        // the loaders are singletons: each test starts with new ones, on its own application
        for (Class<?> loader : new Class<?>[]{PrayerTimesLoader.class, WISEActivitiesLoader.class, WordPressPageLoader.class, WordPressPostsLoader.class}) {
            // Relies on each loader having a static field named exactly singletonInstance and a
            // public getRequestQueue; renaming either makes getDeclaredField or getMethod throw,
            // which fails every test's teardown.
            Field instance = loader.getDeclaredField("singletonInstance");
            instance.setAccessible(true);
            Object singleton = instance.get(null);
            // A loader this test never used is still null and has no queue to stop; stopping a
            // live queue ends its worker threads so they cannot deliver into the next test.
            if (singleton != null) {
                ((RequestQueue) loader.getMethod("getRequestQueue").invoke(singleton)).stop();
            }
            // The null receiver addresses the static field, so the next getInstance builds a new
            // loader on the next test's application.
            instance.set(null, null);
        }
    }

    /** restarts the stand-in on its clock and a copy of its data, less the files named */
    protected Path restartStandIn(Clock clock, String... without) throws IOException {
        // The old server is stopped before the new one starts on its copy, and the network is
        // routed again because the new instance's port can differ.
        standIn.stop();
        Path data = Files.createTempDirectory("standin");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data"))) {
            for (Path file : files) {
                // Names are matched against bare file names, so passing "posts.json" leaves out
                // stubs/data/posts.json; the temporary folder is returned so a test can write its
                // own version of a left-out file.
                if (!Arrays.asList(without).contains(file.getFileName().toString())) {
                    Files.copy(file, data.resolve(file.getFileName()));
                }
            }
        }
        standIn = new WebsiteStandIn(0, data, clock);
        StandInNetwork.routeTo(standIn.port());
        return data;
    }

    /** runs the main looper until the condition holds, as Volley delivers through it */
    public static void idleUntil(BooleanSupplier condition) {
        // A 20-second wall-clock limit; the condition is checked before each idle, so one that
        // already holds returns without running the looper.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Volley does network work on its own threads and posts results to the main looper;
            // idle runs what is queued, and the 20 ms sleep gives those threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static WISEPrayerTimesJSONActivity launch() {
        // setup runs create, start, postCreate, resume and visible, so the menu and the first
        // fragment exist when this returns.
        return Robolectric.buildActivity(WISEPrayerTimesJSONActivity.class).setup().get();
    }

    /** opens a screen from the launcher activity's options menu */
    public static void open(WISEPrayerTimesJSONActivity activity, int menuItemId) {
        // RoboMenuItem carries only the id, which is all the activity's switch reads; idle then
        // commits the fragment transaction and delivers any responses already waiting.
        activity.onOptionsItemSelected(new RoboMenuItem(menuItemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        // The id must name a TextView under root, otherwise the cast or the null lookup throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
