/*
 * Shows one page of a three-page intro. newInstance stores the page index in the arguments, and
 * onCreateView uses that index to pick the image, title and description from three parallel
 * arrays.
 */
package com.raldazo.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;

public class IntroFragment extends Fragment {

    static final String tag = Placeholders.decode(1846);
    ImageView sliderImage;
    TextView descText;
    TextView titleText;

    /**
     * introPos must be 0, 1 or 2, because it indexes the three-element arrays in onCreateView
     * directly.
     */
    public static IntroFragment newInstance(int introPos) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt(Placeholders.decode(1845), introPos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        sliderImage = view.findViewById(R.id.image_intro);
        titleText = view.findViewById(R.id.text);
        descText = view.findViewById(R.id.textDesc);

        assert getArguments() != null;
        int position = getArguments().getInt(Placeholders.decode(1845), -1);

        // The arrays are parallel by index, for example position 1 selects intro_img2,
        // intro_2_title and intro_2_desc together.
        Integer[] sliderImages = {R.drawable.intro_img1, R.drawable.intro_img2,
                R.drawable.intro_img3};

        String[] title = {getResources().getString(R.string.intro_1_title),
                getResources().getString(R.string.intro_2_title),
                getResources().getString(R.string.intro_3_title)};

        String[] description = {getResources().getString(R.string.intro_1_desc),
                getResources().getString(R.string.intro_2_desc),
                getResources().getString(R.string.intro_3_desc)};

        // All three views are set from the same position, so the page's image and texts always
        // match.
        sliderImage.setImageResource(sliderImages[position]);
        titleText.setText(title[position]);
        descText.setText(description[position]);

        return view;
    }

}
