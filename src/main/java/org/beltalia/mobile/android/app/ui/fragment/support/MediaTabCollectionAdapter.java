/*
 * Supplies ViewPager2 with four pages, YouTube, Twitter, Facebook and Instagram by position,
 * building a new fragment whenever the pager asks; FragmentStateAdapter saves and restores their
 * state within the host fragment's lifecycle.
 */
package org.beltalia.mobile.android.app.ui.fragment.support;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.beltalia.mobile.android.app.ui.fragment.FacebookFragment;
import org.beltalia.mobile.android.app.ui.fragment.InstagramFragment;
import org.beltalia.mobile.android.app.ui.fragment.TwitterFragment;
import org.beltalia.mobile.android.app.ui.fragment.YouTubeFragment;

/**
 * The media tabs' pages, in the order of MediaTabsFragment's tab icons.
 */
public class MediaTabCollectionAdapter extends FragmentStateAdapter {

    public MediaTabCollectionAdapter(Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions 0 to 2 map one to one, and any other position, including 3, yields Instagram,
        // so the count of 4 must stay in step with this switch and with the tab icons.
        switch (position) {
            // Both factory arguments are null for every page.
            case 0: return YouTubeFragment.newInstance(null, null);
            case 1: return TwitterFragment.newInstance(null, null);
            case 2: return FacebookFragment.newInstance(null, null);
            default: return InstagramFragment.newInstance(null, null);
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
