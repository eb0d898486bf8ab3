/*
 * initUI binds the pager, gives it three ScreenSlidePageFragment pages, and posts the slide
 * runnable on a main-thread handler. Each run moves one page on and posts itself again, so the
 * loop continues until cleanUpOnDestroy removes it. initUI must be called first, because the
 * runnable reads the pager that initUI sets.
 */
package org.beltalia.mobile.android.app.ui.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.ui.fragment.ScreenSlidePageFragment;

/**
 * Fills the prayer-times screen's pager with image cards that move on by themselves.
 */
public class AutoSlidingImageCardsPager {

    static final int NUMBER_OF_CARDS = 3;
    static final long SLIDE_INTERVAL_MILLIS = 5000;

    /**
     * Bound to the main looper, so setCurrentItem always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager2 pager;

    private final Runnable slideToNextCard = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps around: from page 2, (2 + 1) % 3 = 0 returns to the first card.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % NUMBER_OF_CARDS);
            handler.postDelayed(this, SLIDE_INTERVAL_MILLIS);
        }
    };

    public void initUI(Context context, Fragment fragment, View rootView) {
        pager = rootView.findViewById(R.id.slidingCardsPager);
        pager.setAdapter(new FragmentStateAdapter(fragment) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return new ScreenSlidePageFragment();
            }

            @Override
            public int getItemCount() {
                return NUMBER_OF_CARDS;
            }
        });
        // The first slide comes 5000 ms after setup, not at once.
        handler.postDelayed(slideToNextCard, SLIDE_INTERVAL_MILLIS);
    }

    public void cleanUpOnDestroy() {
        // removeCallbacks drops every pending post of this runnable, which ends the self-reposting
        // loop; without it the handler would keep moving the pager of a view that is gone.
        handler.removeCallbacks(slideToNextCard);
    }
}
