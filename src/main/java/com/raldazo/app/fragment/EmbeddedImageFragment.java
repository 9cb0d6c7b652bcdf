/*
 * Shows a channel's cover image with an optional play button that opens the embedded player for a
 * stream URL. newInstance packs the stream URL, image URL and play flag into the arguments, and
 * onCreateView reads them back, loads the image with Picasso and wires up the button.
 */
package com.raldazo.app.fragment;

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

public class EmbeddedImageFragment extends Fragment {

    private static final String ARG_STREAM_URL = Placeholders.decode(1775);
    private static final String ARG_CHANNEL_IMAGE = Placeholders.decode(1776);
    private static final String ARG_SHOW_PLAY = Placeholders.decode(1777);

    String streamUrl;
    String imageUrl;
    boolean showPlay;

    ImageView coverImage;
    ImageView playImage;

    /**
     * Values are passed through the arguments Bundle, which the framework restores when it
     * recreates the fragment, unlike constructor parameters.
     */
    public static EmbeddedImageFragment newInstance(String streamUrl, String channelImage, boolean showPlay) {
        EmbeddedImageFragment fragment = new EmbeddedImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STREAM_URL, streamUrl);
        args.putString(ARG_CHANNEL_IMAGE, channelImage);
        args.putBoolean(ARG_SHOW_PLAY, showPlay);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_embedded_image, container, false);

        if (getArguments() != null) {
            // Reads the same keys that the ARG constants hold.
            streamUrl = getArguments().getString(Placeholders.decode(1775));
            imageUrl = getArguments().getString(Placeholders.decode(1776));
            showPlay = getArguments().getBoolean(Placeholders.decode(1777));
        }

        coverImage = view.findViewById(R.id.imageCover);
        playImage = view.findViewById(R.id.imagePlay);

        // With no arguments, showPlay keeps its default of false and the button is hidden.
        playImage.setVisibility(showPlay ? View.VISIBLE : View.GONE);

        // The placeholder drawable shows until the cover image finishes loading.
        Picasso.get().load(imageUrl)
                .placeholder(R.drawable.place_holder_slider)
                .into(coverImage);

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty stream URL shows a toast instead of starting the player.
                if (!streamUrl.isEmpty()) {
                    Intent intent = new Intent(getActivity(), EmbeddedPlayerActivity.class);
                    intent.putExtra(Placeholders.decode(1030), streamUrl);
                    startActivity(intent);

                } else {
                    Toast.makeText(getActivity(), getString(R.string.stream_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }
}
