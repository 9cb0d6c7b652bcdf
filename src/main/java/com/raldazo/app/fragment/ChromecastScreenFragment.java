/*
 * Only inflates a fixed layout and returns it; the fragment keeps no state, reads no arguments and
 * sets no listeners of its own.
 */
package com.raldazo.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldazo.app.albboxl00kale36.R;

public class ChromecastScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chromecast_screen, container, false);

        return view;
    }
}
