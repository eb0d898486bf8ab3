/*
 * Launches the launcher activity under Robolectric with native graphics on a 411dp by 1600dp
 * screen, waits until the prayer times and the announcement, Quran and dhikr card lists all have
 * content, then prints every visible non-empty text and renders the whole window to a PNG.
 * AppHarness starts WebsiteStandIn and routes the app's network to it before the test, and stops
 * it and the loader singletons afterwards, so everything drawn comes from that server's data.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.beltalia.mobile.android.app.AppHarness;
import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.ui.WISEPrayerTimesJSONActivity;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the website's stand-in serves the app's content, and Robolectric, as the device,
 * launches the launcher activity, lets its loads finish, prints what the screen shows and saves it
 * as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1600dp")
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        WISEPrayerTimesJSONActivity activity = launch();
        View screen = activity.getWindow().getDecorView();
        // Each part arrives through its own load, so each is checked on its own; idleUntil runs
        // the main looper between checks and fails after 20 seconds.
        idleUntil(() -> !text(screen, R.id.id_value_fajr).isEmpty()
                && ((LinearLayout) screen.findViewById(R.id.announcementCardsLinearLayout)).getChildCount() > 0
                && ((LinearLayout) screen.findViewById(R.id.quranCardsLinearLayout)).getChildCount() > 0
                && ((LinearLayout) screen.findViewById(R.id.dhikrCardsLinearLayout)).getChildCount() > 0);
        print(screen);

        // The bitmap takes the decor view's laid-out size, so it covers the whole window that
        // @Config sets, with full colour and alpha.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist; PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("saved target/screen.png");
    }

    /**
     * Depth-first walk in child order; only the view's own visibility flag is checked, so a
     * visible TextView inside a hidden parent is still printed.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
