/*
 * Shows a static cast screen: it only inflates its layout and returns it, with no arguments, state
 * or listeners.
 */
package com.velbeto.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldazo.app.albboxl00kale36.R;

public class ChromecastScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chromecast_screen, container, false);
        return rootView;
    }
}
