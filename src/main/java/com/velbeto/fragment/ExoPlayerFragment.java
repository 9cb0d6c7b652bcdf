/*
 * Plays one media URL in an ExoPlayer view, with a retry button for errors. newInstance puts the
 * URL in the arguments; onCreateView reads it, builds the data source factory, track selector and
 * player, attaches the player to the view and prepares the media source at once, so playback
 * starts as soon as the view exists. buildMediaSource picks DASH, SmoothStreaming, HLS or plain
 * progressive loading from the inferred content type, all reading through the shared
 * dataSourceFactory. The listener hides the progress bar once ready and, on error, stops the
 * player and shows the retry button, which calls startPlayback to prepare the same URL again. The
 * lifecycle methods pause and resume playback, and onDestroy releases the player.
 */
package com.velbeto.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.velbeto.util.EventBus;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;

public class ExoPlayerFragment extends Fragment {

    private static final String RESERVED_TEXT = Placeholders.decode(130);
    private static final String RESERVED_TEXT_2 = Placeholders.decode(131);
    /**
     * Static, so one meter is shared by every instance of this fragment; it measures loads and
     * feeds estimates to the adaptive track selection.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    String mediaUrl;
    Button retryButton;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private ProgressBar progressBar;
    public boolean isActive = false;

    public static ExoPlayerFragment newInstance(String mediaUrl) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(Placeholders.decode(125), mediaUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The content type comes from the URI unless an override extension is given, in which case it
     * comes from a fixed prefix plus that extension. Example: a URI ending in .m3u8 gives TYPE_HLS
     * and an HlsMediaSource, while one ending in .mpd gives TYPE_DASH.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType(Placeholders.decode(127) + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // For DASH and SmoothStreaming the manifest is fetched through a factory without
                // the bandwidth meter, while the media chunks use dataSourceFactory.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false)).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            // Any other type throws IllegalStateException with the type appended; nothing in this
            // class catches it.
            default: {
                throw new IllegalStateException(Placeholders.decode(128) + type);
            }
        }
    }

    /**
     * true attaches the static meter; false passes null, so those loads are not measured.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * DefaultDataSourceFactory serves local and asset URIs itself and hands http and https URIs to
     * the HTTP factory; both get the same meter, and getActivity must be non-null here.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(getActivity(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }
    //play
    public void startPlayback() {
        // Reuses the player made in onCreateView and prepares a fresh media source from the same
        // mediaUrl, so it can be called only after onCreateView.
        Uri uri = Uri.parse(mediaUrl);
        MediaSource mediaSource = buildMediaSource(uri, null);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }


    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built by ExoPlayer's Util from the app context and a fixed application
        // name.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(), Placeholders.decode(129)), bandwidthMeter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exo_player, container, false);
        if (getArguments() != null) {
            mediaUrl = getArguments().getString(Placeholders.decode(126));
        }
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        retryButton = (Button) view.findViewById(R.id.btn_try_again);
        // Chunk and progressive loads report to the static meter, which track selection reads.
        dataSourceFactory = createDataSourceFactory(true);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity());
        //Bandwidth
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Uses the default buffering thresholds.
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // A view made again (the fragment kept on the back stack) first releases the old
        // view's player.
        if (player != null) {
            player.release();
        }
        //initialize exoplayer
        player = ExoPlayerFactory.newSimpleInstance(getActivity(), renderersFactory, trackSelector, loadControl);
        //video view
        playerView = (PlayerView) view.findViewById(R.id.exoPlayerView);
        //set player to view
        playerView.setPlayer(player);
        // Shows ExoPlayer's built-in playback controls, and requestFocus lets them take key input.
        playerView.setUseController(true);
        playerView.requestFocus();
        Uri uri = Uri.parse(mediaUrl);
        MediaSource mediaSource = buildMediaSource(uri, null);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        //ExoPlayer Listener
        player.addListener(new Player.EventListener() {
            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.d(Placeholders.decode(115), Placeholders.decode(116));
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.d(Placeholders.decode(117), Placeholders.decode(118) + trackGroups.length);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d(Placeholders.decode(119), Placeholders.decode(120) + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.d(Placeholders.decode(121), Placeholders.decode(122) + playWhenReady);
                // The progress bar is only ever hidden here; later buffering does not show it
                // again.
                if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // stop keeps the player instance, so the retry button can prepare it again without
                // building a new one.
                player.stop();
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.d(Placeholders.decode(123), Placeholders.decode(124));

            }
        });
        //replay button click
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides retry and shows the progress bar again until the listener sees STATE_READY
                // or another error.
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                startPlayback();

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released here rather than when the view goes away, so it lives as long as
        // the fragment; pausing and stopping first ends playback before release.
        EventBus.getInstance().unregister(this);
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Pauses only when playback was requested; since onPause and onStop run this same
            // check, the second call does nothing.
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Requests playback on every resume, including the first one right after onCreateView
            // has already started the player.
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        }
    }
}
