/*
 * Shows a single static page by inflating the screen-slide layout against the given container
 * without attaching it, so the fragment manager adds the view itself.
 */
package org.beltalia.mobile.android.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.beltalia.mobile.android.app.R;

public class ScreenSlidePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and binds no data.
        return inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);

    }
}
