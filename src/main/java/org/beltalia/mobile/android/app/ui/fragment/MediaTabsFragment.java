/*
 * Hosts the media pages in a ViewPager2 with an icon tab bar. The layout is inflated in
 * onCreateView and wired in onViewCreated. There the adapter supplies the pages, and a
 * TabLayoutMediator keeps the tabs and pages in step.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.beltalia.mobile.android.app.R;
import org.beltalia.mobile.android.app.ui.fragment.support.MediaTabCollectionAdapter;

public class MediaTabsFragment extends Fragment {

    MediaTabCollectionAdapter collectionAdapter;
    ViewPager2 viewPager;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_media_tabs, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

        collectionAdapter = new MediaTabCollectionAdapter(this);
        viewPager = view.findViewById(R.id.pager);
        // Swiping between pages is turned off, so only tab taps change the page.
        viewPager.setUserInputEnabled(false);
        // The adapter is set before the mediator attaches, because attach needs it to build the
        // tabs.
        viewPager.setAdapter(collectionAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {

                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        // Positions 0 to 3 get icons; any further page from the adapter gets a tab
                        // with no icon.
                        if (position == 0) {
                            tab.setIcon(R.drawable.ic_youtube);
                        } else if (position == 1) {
                            tab.setIcon(R.drawable.ic_twitter);
                        } else if (position == 2) {
                            tab.setIcon(R.drawable.ic_facebook);
                        } else if (position == 3) {
                            tab.setIcon(R.drawable.ic_instagram);
                        }
                    }
                });
        // attach creates one tab per adapter page and calls onConfigureTab for each.
        mediator.attach();
    }
}
