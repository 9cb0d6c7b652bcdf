/*
 * Plays one video URL with ExoPlayer inside a PlayerView, choosing the media source type from the
 * URL. newInstance stores the URL in the arguments; onCreateView builds the data source factory,
 * track selector and player, prepares the source and starts playback. A player listener hides the
 * progress bar once the player is ready, or stops the player and shows a retry button on error.
 * Retry calls playVideo, which prepares the same URL again on the existing player. The lifecycle
 * callbacks pause and resume playback, and onDestroy releases the player.
 */
package com.raldazo.app.fragment;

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
import com.raldazo.app.util.EventBus;

import io.a.placeholders.Placeholders;

public class ExoPlayerFragment extends Fragment {

    private static final String TAG = Placeholders.decode(1793);
    private static final String EXTRA_KEY = Placeholders.decode(1794);

    String videoUrl;

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private ProgressBar progressBar;
    Button retryButton;

    private DataSource.Factory dataSourceFactory;
    /**
     * Static, so all instances share it; the metered data sources report transfer speeds to it,
     * and adaptive track selection reads its estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    public boolean playWhenReady = false;

    /**
     * Chooses a DASH, SmoothStreaming, HLS or progressive source from the content type inferred
     * from the URI, or from a fixed prefix plus overrideExtension when one is given; every call
     * here passes null, so the URI alone decides. For example, a URI ending in .m3u8 infers
     * TYPE_HLS and yields an HlsMediaSource.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType(Placeholders.decode(1790) + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // The manifest loads through an unmetered factory, while chunks use the metered
                // dataSourceFactory, so only segment downloads feed the bandwidth estimate.
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(dataSourceFactory),
                        createDataSourceFactory(false))
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default: {
                // Any other inferred type is rejected with IllegalStateException carrying the type
                // value.
                throw new IllegalStateException(Placeholders.decode(1791) + type);
            }
        }
    }

    /**
     * true attaches the shared meter; false passes null, so the loads are not measured.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    public static ExoPlayerFragment newInstance(String videoUrl) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(Placeholders.decode(1789), videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves local, asset and content URIs itself and hands http(s)
        // URIs to the HTTP factory, all reporting to the same meter.
        return new DefaultDataSourceFactory(getActivity(), bandwidthMeter, createHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Used by retry; it reuses the player built in onCreateView, so it can only run after that.
     */
    public void playVideo() {

        Uri videoUri = Uri.parse(videoUrl);
        MediaSource mediaSource = buildMediaSource(videoUri, null);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Util.getUserAgent combines the given application name with the ExoPlayer library version
        // to form the HTTP User-Agent.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(),
                Placeholders.decode(1792)), bandwidthMeter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_exo_player, container, false);

        if (getArguments() != null) {
            this.videoUrl = getArguments().getString(Placeholders.decode(1789));
        }

        progressBar = view.findViewById(R.id.progressBar);
        retryButton = (Button) view.findViewById(R.id.btn_try_again);

        // Must be set before buildMediaSource, which reads it for every source type.
        dataSourceFactory = createDataSourceFactory(true);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity());
        // The static meter the data sources report to, so track selection adapts to the loads
        // they measure.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Default buffering thresholds.
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // A view made again (the fragment kept on the back stack) first releases the old
        // view's player.
        if (player != null) {
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(getActivity(), renderersFactory, trackSelector, loadControl);

        playerView = view.findViewById(R.id.exoPlayerView);
        playerView.setPlayer(player);
        playerView.setUseController(true);
        playerView.requestFocus();

        Uri videoUri = Uri.parse(videoUrl);

        MediaSource videoSource = buildMediaSource(videoUri, null);
        player.prepare(videoSource);
        player.setPlayWhenReady(true);

        player.addListener(new Player.EventListener() {
            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.d(Placeholders.decode(1782), Placeholders.decode(1783) + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                Log.d(Placeholders.decode(1784), Placeholders.decode(1785) + playWhenReady);
                // The progress bar is hidden only when the player becomes ready; later rebuffering
                // does not show it again.
                if (playbackState == Player.STATE_READY) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

                Log.d(Placeholders.decode(1786), Placeholders.decode(1787));
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int timelineChangeReason) {

                Log.d(Placeholders.decode(1778), Placeholders.decode(1779));
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                Log.d(Placeholders.decode(1780), Placeholders.decode(1781) + trackGroups.length);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The player is stopped but kept, so playVideo can prepare it again when retry is
                // tapped.
                player.stop();
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the retry button back for the progress bar before preparing again, so the
                // listener can hide the bar on STATE_READY.
                retryButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                playVideo();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
        // Pauses, stops and then releases the player, which frees its codecs and network
        // resources.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only while playback is requested.
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Resuming always requests playback, even if the user had paused with the controls.
            player.setPlayWhenReady(true);
            player.getPlaybackState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop follows onPause, so the flag is usually already false by now and this block does
        // nothing.
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }
}
