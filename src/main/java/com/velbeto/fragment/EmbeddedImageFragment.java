/*
 * newInstance stores the stream URL, image URL and play flag in the arguments bundle, and
 * onCreateView reads them back before binding its views, so the fields are set only when the
 * fragment was created through newInstance or otherwise given those arguments. Picasso loads the
 * cover into the image view with a slider placeholder, and the play image either starts
 * EmbeddedPlayerActivity with the stream URL or shows a toast.
 */
package com.velbeto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.raldazo.app.albboxl00kale36.EmbeddedPlayerActivity;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import io.a.placeholders.Placeholders;

/**
 * Shows a cover image with an optional play button that opens streamUrl in EmbeddedPlayerActivity.
 */
public class EmbeddedImageFragment extends Fragment {

    ImageView coverImage;
    ImageView playImage;
    String streamUrl;
    String imageUrl;
    boolean showPlay;

    /**
     * The values travel in the arguments bundle rather than in fields, so they are still there
     * when the framework recreates the fragment.
     */
    public static EmbeddedImageFragment newInstance(String streamUrl, String imageUrl, boolean showPlay) {
        EmbeddedImageFragment fragment = new EmbeddedImageFragment();
        Bundle args = new Bundle();
        args.putString(Placeholders.decode(109), streamUrl);
        args.putString(Placeholders.decode(110), imageUrl);
        args.putBoolean(Placeholders.decode(111), showPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_embedded_image, container, false);
        if (getArguments() != null) {
            streamUrl = getArguments().getString(Placeholders.decode(112));
            imageUrl = getArguments().getString(Placeholders.decode(113));
            showPlay = getArguments().getBoolean(Placeholders.decode(114));
        }
        coverImage = (ImageView) view.findViewById(R.id.imageCover);
        playImage = (ImageView) view.findViewById(R.id.imagePlay);
        // When showPlay is false the play image is gone, so its click listener cannot be reached.
        if (showPlay) {
            playImage.setVisibility(View.VISIBLE);
        } else {
            playImage.setVisibility(View.GONE);
        }
        // The placeholder drawable is shown until the cover image has loaded.
        Picasso.get().load(imageUrl).placeholder(R.drawable.place_holder_slider).into(coverImage);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stream URL shows the stream-not-found message instead of opening the
                // player.
                if (!streamUrl.isEmpty()) {
                    Intent intent = new Intent(getActivity(), EmbeddedPlayerActivity.class);
                    intent.putExtra(Placeholders.decode(108), streamUrl);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.stream_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
