/*
 * Shows one series and plays its episodes. onCreate reads the series id from the launching intent,
 * sets up the views and, when online, calls loadSeriesDetails. That request's success handler
 * fills seriesInfo, seasons, relatedList and commentList, and then bindSeriesDetails fills the
 * views and attaches every click handler. Choosing a season runs loadEpisodes; its result goes
 * through bindEpisodes into selectEpisode, which puts the matching player fragment into the
 * playerSection container. selectedSeason and selectedEpisode are the shared indices into seasons
 * and episodes. Comments can be posted from here or arrive through the event bus, and back
 * navigation depends on youtubePlaying, fullscreen, exitPromptEnabled and openedFromHome.
 */
package com.raldazo.app.albboxl00kale36;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.CommentAdapter;
import com.raldazo.app.adapter.EpisodeAdapter;
import com.raldazo.app.adapter.SeasonAdapter;
import com.raldazo.app.adapter.SeriesCardAdapter;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.dialog.RatingDialogHelper;
import com.raldazo.app.cast.CastInfo;
import com.raldazo.app.cast.CastManager;
import com.raldazo.app.fragment.ChromecastScreenFragment;
import com.raldazo.app.fragment.EmbeddedImageFragment;
import com.raldazo.app.fragment.ExoPlayerFragment;
import com.velbeto.fragment.ReportFragment;
import com.raldazo.app.model.Comment;
import com.raldazo.app.model.Episode;
import com.raldazo.app.model.SeasonItem;
import com.raldazo.app.model.Series;
import com.raldazo.app.storage.FavouriteDatabase;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.EventBus;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.raldazo.app.util.ThemeHelper;
import com.raldazo.app.util.event.ExitEvent;
import com.raldazo.app.util.events.CommentEvent;
import com.squareup.otto.Subscribe;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements RatingDialog.RatingListener so the rating dialog opened from the rating view can
 * report back through onRated, which shows the new value in both the stars and the text.
 */
public class SeriesDetailsActivity extends AppCompatActivity implements RatingDialog.RatingListener {
    /**
     * Filled from the details response and then only read. selectedSeason indexes into it, and the
     * season dialog shows the whole list.
     */
    ArrayList<SeasonItem> seasons;
    /**
     * Holds the current season's episodes. loadEpisodes appends to it without clearing, so the
     * season dialog clears it before it requests a new season.
     */
    ArrayList<Episode> episodes;
    SeriesCardAdapter relatedAdapter;
    CommentAdapter commentAdapter;
    EpisodeAdapter episodeAdapter;
    /**
     * Read in onCreate from the intent extra that related-series taps also use. getStringExtra
     * gives null when that extra is absent. Every request, favourite and recent entry is keyed by
     * it.
     */
    String seriesId;
    LinearLayout relatedLayout;
    LinearLayout episodeLayout;
    LinearLayout seasonLayout;
    EditText commentEdit;
    /**
     * Created in onCreate and shown only while a comment is being submitted, through showLoading
     * and hideLoading.
     */
    ProgressDialog progressDialog;
    MyApplication application;
    FavouriteDatabase favouriteDb;
    Toolbar toolbar;
    FrameLayout playerFrame;
    LinearLayout adLayout;
    /**
     * Support fragment manager used for every replacement of the playerSection container, whether
     * the content is a local player, a cast screen, YouTube or an image.
     */
    private FragmentManager fragmentManager;
    private int playerHeight;
    /**
     * Set only when YouTube initialization succeeds without a restore. onBackPressed uses it to
     * leave fullscreen.
     */
    private YouTubePlayer youTubePlayer;
    private CastManager castManager;
    /**
     * Covers the whole page while loadSeriesDetails runs, while progressBar below covers only the
     * episode list during loadEpisodes.
     */
    ProgressBar loadingBar;
    ProgressBar progressBar;
    /**
     * Shown when the details request fails, when the response holds no usable series, or when an
     * element of the response carries the not-found key.
     */
    LinearLayout notFoundLayout;
    NestedScrollView scrollView;
    RelativeLayout parentLayout;
    WebView webView;
    RatingView ratingView;
    TextView titleText;
    TextView categoryText;
    TextView rateText;
    TextView reportText;
    TextView relatedViewAll;
    TextView commentViewAll;
    TextView noCommentText;
    TextView seasonText;
    TextView noEpisodeText;
    TextView seasonDropText;
    TextView viewsText;
    ImageView editRateImage;
    ImageView favImage;
    RecyclerView relatedRecycler;
    RecyclerView commentRecycler;
    RecyclerView episodeRecycler;
    /**
     * Index into seasons, 0 until the user picks another one in the season dialog. It is passed
     * back to the dialog so the adapter can mark the current entry.
     */
    private int selectedSeason = 0;
    /**
     * Index into episodes of the highlighted episode. selectEpisode clears the highlight at this
     * index before moving it, so the index must stay valid for the current list. For that reason
     * the season dialog resets it to 0 whenever the list is emptied.
     */
    private int selectedEpisode = 0;
    /**
     * When true and no YouTube video has been started, back posts an ExitEvent instead of leaving
     * the screen.
     */
    boolean exitPromptEnabled = false;
    /**
     * Set to true when a YouTube episode starts. It switches onBackPressed to the branch that
     * handles fullscreen first.
     */
    boolean youtubePlaying = false;
    /**
     * Mirrors the YouTube player's fullscreen state through its fullscreen listener. It is public,
     * so other code can read the state as well.
     */
    public boolean fullscreen = false;
    /**
     * True when the launching intent carries the home extra. Back then restarts MainActivity with
     * CLEAR_TOP and finishes, instead of simply popping this screen.
     */
    boolean openedFromHome = false;

    /**
     * Created empty in onCreate, so its id stays null until a response element fills it.
     * loadSeriesDetails uses that null to choose between binding the page and showing not found.
     */
    Series seriesInfo;
    ArrayList<Series> relatedList;
    ArrayList<Comment> commentList;

    /**
     * Describes the selected episode for the cast receiver: a buffered stream, a content type
     * chosen by getContentType from the URL suffix, movie metadata, the title and image, and the
     * app name as the subtitle.
     */
    private CastInfo buildCastInfo(String url, String title, String image) {
        return new CastInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(getContentType(url)).setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE).setTitle(title)
                .setSubtitle(getString(R.string.app_name)).setImageUrl(image).build();
    }

    /**
     * Shows the season's name in both the header and the drop-down label, then fetches its
     * episodes. When offline, the labels still change but no episodes are loaded.
     */
    private void selectSeason(int index) {
        // The index must lie inside seasons. bindSeriesDetails calls this only when the list is
        // non-empty, and the dialog passes positions taken from that same list.
        SeasonItem season = this.seasons.get(index);
        this.seasonText.setText(season.getName());
        this.seasonDropText.setText(season.getName());
        if (NetworkUtil.isConnected(this)) {
            // The episodes arrive asynchronously. bindEpisodes then selects the first one, so
            // picking a season also starts its first episode playing.
            loadEpisodes(season.getId());
        } else {
            showMessage(getString(R.string.conne_msg1));
        }
    }

    /**
     * Moves the highlight to the episode at index and fills the player area with the fragment that
     * fits its stream type. An episode with an empty URL only shows a message and leaves both the
     * highlight and the player as they were.
     */
    private void selectEpisode(int index) {
        Episode episode = this.episodes.get(index);
        if (episode.getUrl().isEmpty()) {
            showMessage(getString(R.string.stream_not_found));
            return;
        }
        // Example: with episode 2 highlighted and a tap on 5, episode 2 is marked unselected and
        // the adapter is updated for index 2. Then 5 is marked and the adapter is updated for 5.
        // When the index is already 0, as after bindEpisodes, both steps act on the same item.
        Episode prevEpisode = this.episodes.get(this.selectedEpisode);
        prevEpisode.setSelected(false);
        this.episodeAdapter.updateSelection(this.selectedEpisode, this.episodes);
        this.selectedEpisode = index;
        // Reads the item again through the index that was just stored. It is the same list element
        // as episode above.
        episode = this.episodes.get(this.selectedEpisode);
        episode.setSelected(true);
        this.episodeAdapter.updateSelection(this.selectedEpisode, this.episodes);

        // map the episode's stream type to the player that handles it
        String streamType = episode.getType();
        // Three known type strings map to 0, 1 and 2. Any other type, including an unknown one,
        // maps to -1 and falls through to the image fragment in the default branch.
        int typeIndex;
        if (streamType.equals(Placeholders.decode(1432))) {
            typeIndex = 0;
        } else if (streamType.equals(Placeholders.decode(1433))) {
            typeIndex = 1;
        } else if (streamType.equals(Placeholders.decode(1434))) {
            typeIndex = 2;
        } else {
            typeIndex = -1;
        }
        Fragment selectedFragment;

        switch (typeIndex) {
            case 0:
            case 1:
                // Types 0 and 1 share this branch. While a cast session is connected, only the
                // cast screen is shown here. The media itself is sent to the receiver in castToTv,
                // not in this method.
                selectedFragment = this.castManager.isConnected() ? new ChromecastScreenFragment() : ExoPlayerFragment.newInstance(episode.getUrl());
                break;
            case 2:
                // Type 2 returns early because playYoutube makes its own fragment transaction. The
                // flag it sets changes what back does from now on.
                this.youtubePlaying = true;
                playYoutube(NetworkUtil.getYoutubeId(episode.getUrl()));
                return;
            default:
                // Passes the episode URL, its image and true. showEmbeddedMessage uses the same
                // fragment with a fixed first argument and false.
                selectedFragment = EmbeddedImageFragment.newInstance(episode.getUrl(), episode.getImage(), true);
                break;
        }
        // commitAllowingStateLoss lets the swap go through even after the activity state is saved,
        // for example when a network response arrives in the background. Such a change may be lost
        // if the activity is later restored.
        this.fragmentManager.beginTransaction()
                .replace(R.id.playerSection, selectedFragment).commitAllowingStateLoss();
    }

    /**
     * currentSeason is the season index the adapter shows as current.
     */
    private void showSeasonDialog(int currentSeason) {
        // A translucent dialog that lists the seasons under the series title.
        Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_season);
        TextView textView = (TextView) dialog.findViewById(R.id.textSeasonName);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_season);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);
        textView.setText(this.seriesInfo.getTitle());
        SeasonAdapter seasonAdapter = new SeasonAdapter(this, this.seasons, currentSeason);
        recyclerView.setAdapter(seasonAdapter);
        // The order of these steps matters. The selection is stored, the old episodes are removed
        // and the adapter is told so that they vanish at once, and the episode index goes back to
        // 0. Only then does selectSeason start the request for the new season.
        seasonAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SeriesDetailsActivity.this.selectedSeason = position;
                dialog.dismiss();
                SeriesDetailsActivity.this.episodes.clear();
                if (SeriesDetailsActivity.this.episodeAdapter != null) {
                    SeriesDetailsActivity.this.episodeAdapter.notifyDataSetChanged();
                }
                SeriesDetailsActivity.this.selectedEpisode = 0;
                SeriesDetailsActivity.this.selectSeason(SeriesDetailsActivity.this.selectedSeason);
            }
        });
        dialog.show();
    }

    private void loadEpisodes(String seasonId) {
        // The request is a form post to API_URL with a single parameter whose value is the encoded
        // JSON. That JSON is the default ApiRequest fields plus a constant key and value pair, the
        // series id and the chosen season id.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Gson serializes ApiRequest to a JSON object tree, which is why the cast to JsonObject
        // holds. The extra properties are added beside its own fields.
        JsonObject json = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        json.addProperty(Placeholders.decode(1426), Placeholders.decode(1427));
        json.addProperty(Placeholders.decode(1428), this.seriesId);
        json.addProperty(Placeholders.decode(1429), seasonId);

        requestParams.put(Placeholders.decode(1430), ApiRequest.encode(json.toString()));
        httpClient.post(ApiConstants.API_URL, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The spinner replaces the episode list while the request runs. Each outcome below
                // hides the spinner again.
                SeriesDetailsActivity.this.progressBar.setVisibility(View.VISIBLE);
                SeriesDetailsActivity.this.episodeRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SeriesDetailsActivity.this.progressBar.setVisibility(View.GONE);
                SeriesDetailsActivity.this.episodeRecycler.setVisibility(View.VISIBLE);
                // Decodes the body with the platform default charset. The body must be a JSON
                // object with the episode array under its key, or getJSONArray throws and the
                // catch below only prints the stack trace.
                String response = new String(responseBody);
                try {
                    JSONArray jsonArray = new JSONObject(response).getJSONArray(Placeholders.decode(1383));
                    if (jsonArray.length() > 0) {
                        SeriesDetailsActivity.this.noEpisodeText.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Episode episode = new Episode();
                            episode.setTitle(jsonObject.getString(Placeholders.decode(1384)));
                            episode.setUrl(jsonObject.getString(Placeholders.decode(1385)));
                            episode.setType(jsonObject.getString(Placeholders.decode(1386)));
                            episode.setImage(jsonObject.getString(Placeholders.decode(1387)));
                            episode.setId(jsonObject.getString(Placeholders.decode(1388)));
                            episode.setSelected(false);
                            // Each array element must have all five fields. A missing field throws
                            // JSONException partway through, leaving the episodes parsed so far in
                            // the list without binding them.
                            SeriesDetailsActivity.this.episodes.add(episode);
                        }
                        // Returns so that the empty-result handling below runs only for an empty
                        // array.
                        SeriesDetailsActivity.this.bindEpisodes();
                        return;
                    }
                    // An empty array hides the list, shows the no-episode text and puts the series
                    // cover into the player area.
                    SeriesDetailsActivity.this.progressBar.setVisibility(View.GONE);
                    SeriesDetailsActivity.this.episodeRecycler.setVisibility(View.GONE);
                    SeriesDetailsActivity.this.noEpisodeText.setVisibility(View.VISIBLE);
                    SeriesDetailsActivity.this.showEmbeddedMessage(SeriesDetailsActivity.this.seriesInfo.getCover());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP error the list stays hidden and the no-episode text is
                // shown. The player area is left untouched.
                SeriesDetailsActivity.this.progressBar.setVisibility(View.GONE);
                SeriesDetailsActivity.this.episodeRecycler.setVisibility(View.GONE);
                SeriesDetailsActivity.this.noEpisodeText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces whatever currently occupies the player area with the image fragment, using imageUrl as
     * the image.
     */
    private void showEmbeddedMessage(String imageUrl) {
        // Uses a fixed first argument and false, where selectEpisode passes an episode URL and
        // true. Callers pass the series cover as the image.
        EmbeddedImageFragment fragment = EmbeddedImageFragment.newInstance(Placeholders.decode(1431), imageUrl, false);
        this.fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
    }

    /**
     * Checks two URL suffixes in order and returns the constant that matches the first one found.
     * A URL that ends in neither suffix gets the third constant. buildCastInfo uses the result as
     * the cast content type.
     */
    private String getContentType(String videoUrl) {
        return Placeholders.decode(videoUrl.endsWith(Placeholders.decode(1437)) ? 1438
                : videoUrl.endsWith(Placeholders.decode(1439)) ? 1440 : 1441);
    }

    private void submitComment(String comment) {
        // Sends the comment text together with the series id, the application's country code and
        // two fixed key and value pairs. It uses the same single encoded parameter as the other
        // requests.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        JsonObject json = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        json.addProperty(Placeholders.decode(1442), Placeholders.decode(1443));
        json.addProperty(Placeholders.decode(1444), this.seriesId);
        json.addProperty(Placeholders.decode(1445), this.application.getCountryCode());
        json.addProperty(Placeholders.decode(1446), comment);
        json.addProperty(Placeholders.decode(1447), Placeholders.decode(1448));
        json.addProperty(Placeholders.decode(1449), Placeholders.decode(1450));
        requestParams.put(Placeholders.decode(1451), ApiRequest.encode(json.toString()));
        httpClient.post(ApiConstants.API_URL, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Shows the modal progress dialog for the length of the request. Both onSuccess
                // and onFailure dismiss it.
                SeriesDetailsActivity.this.showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                SeriesDetailsActivity.this.hideLoading();
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server message is shown before the list is parsed. When the message key
                    // is missing, JSONException skips the list update completely.
                    String message = jsonObject.getString(Placeholders.decode(1389));
                    SeriesDetailsActivity.this.showMessage(message);
                    JSONArray jsonArray = jsonObject.getJSONArray(Placeholders.decode(1390));
                    // An empty returned array leaves the current comments in place. For example,
                    // with 3 comments already shown and [] returned, the list keeps those 3 and
                    // they are bound again below.
                    if (jsonArray.length() != 0) {
                        SeriesDetailsActivity.this.commentList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject commentObject = jsonArray.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.setUserName(commentObject.getString(Placeholders.decode(1391)));
                            comment.setText(commentObject.getString(Placeholders.decode(1392)));
                            comment.setDate(commentObject.getString(Placeholders.decode(1393)));
                            SeriesDetailsActivity.this.commentList.add(comment);
                        }
                    }
                    if (!SeriesDetailsActivity.this.commentList.isEmpty()) {
                        // Builds a new adapter for each success instead of notifying the old one,
                        // so the view always reflects commentList as it is now.
                        SeriesDetailsActivity.this.commentAdapter = new CommentAdapter(SeriesDetailsActivity.this, SeriesDetailsActivity.this.commentList);
                        SeriesDetailsActivity.this.commentRecycler.setAdapter(SeriesDetailsActivity.this.commentAdapter);
                        SeriesDetailsActivity.this.noCommentText.setVisibility(View.GONE);
                        return;
                    }
                    SeriesDetailsActivity.this.noCommentText.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed post only closes the progress dialog. No message is shown and the
                // comment text is not kept.
                SeriesDetailsActivity.this.hideLoading();
            }
        });
    }

    /**
     * Puts a new YouTube fragment into the player area first and then starts its asynchronous
     * initialization with the API key from the string resources.
     */
    private void playYoutube(final String videoId) {
        YouTubePlayerSupportFragment youTubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance();
        this.fragmentManager.beginTransaction().replace(R.id.playerSection, youTubePlayerSupportFragment).commitAllowingStateLoss();

        youTubePlayerSupportFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                String youtubeInitResultString = youTubeInitializationResult.toString();
                // A failed initialization is only logged, so the player area keeps the empty
                // YouTube fragment.
                Log.d(Placeholders.decode(1394), youtubeInitResultString);
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // After a restore the player keeps its own state, so no video is loaded and the
                // youTubePlayer field is not updated.
                if (!wasRestored) {
                    SeriesDetailsActivity.this.youTubePlayer = youTubePlayer;
                    SeriesDetailsActivity.this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    // loadVideo queues the video by id, and play starts playback right away
                    // without waiting for a tap.
                    SeriesDetailsActivity.this.youTubePlayer.loadVideo(videoId);
                    SeriesDetailsActivity.this.youTubePlayer.play();
                    // Keeps the fullscreen field in step with the player, so onBackPressed can
                    // leave fullscreen before it navigates away.
                    SeriesDetailsActivity.this.youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFullscreen) {
                            SeriesDetailsActivity.this.fullscreen = isFullscreen;
                        }
                    });
                }
            }
        });
    }

    private void loadSeriesDetails() {
        // Asks for the series by id, with the same form parameter and encoding that loadEpisodes
        // uses.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        JsonObject json = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        json.addProperty(Placeholders.decode(1415), Placeholders.decode(1416));
        json.addProperty(Placeholders.decode(1417), this.seriesId);
        requestParams.put(Placeholders.decode(1418), ApiRequest.encode(json.toString()));
        httpClient.post(ApiConstants.API_URL,
                requestParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The whole page is hidden while the request runs, so a half-filled layout
                        // never shows.
                        SeriesDetailsActivity.this.loadingBar.setVisibility(View.VISIBLE);
                        SeriesDetailsActivity.this.parentLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        SeriesDetailsActivity.this.loadingBar.setVisibility(View.GONE);
                        SeriesDetailsActivity.this.parentLayout.setVisibility(View.VISIBLE);
                        String response = new String(responseBody);
                        try {
                            JSONArray jsonArray = new JSONObject(response).getJSONArray(Placeholders.decode(1363));
                            // An empty result array is treated as "not found". Otherwise every
                            // element is parsed and the page is bound once after the loop, if any
                            // element set the series.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // An element that carries the not-found key only shows the
                                    // not-found layout. The loop still goes on through the
                                    // remaining elements.
                                    if (jsonObject.has(Placeholders.decode(1364))) {
                                        SeriesDetailsActivity.this.notFoundLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // When several elements describe a series, later ones
                                        // overwrite these fields. Their seasons, related series
                                        // and comments are all appended, so those lists collect
                                        // entries from every element.
                                        SeriesDetailsActivity.this.seriesInfo.setId(jsonObject.getString(Placeholders.decode(1365)));
                                        SeriesDetailsActivity.this.seriesInfo.setTitle(jsonObject.getString(Placeholders.decode(1366)));
                                        SeriesDetailsActivity.this.seriesInfo.setDescription(jsonObject.getString(Placeholders.decode(1367)));
                                        SeriesDetailsActivity.this.seriesInfo.setImage(jsonObject.getString(Placeholders.decode(1368)));
                                        SeriesDetailsActivity.this.seriesInfo.setCover(jsonObject.getString(Placeholders.decode(1369)));
                                        SeriesDetailsActivity.this.seriesInfo.setViews(jsonObject.getString(Placeholders.decode(1370)));
                                        SeriesDetailsActivity.this.seriesInfo.setRating(jsonObject.getString(Placeholders.decode(1371)));

                                        //seasons
                                        JSONArray seasonArray = jsonObject.getJSONArray(Placeholders.decode(1372));
                                        // Each nested array must be present, or getJSONArray
                                        // throws and all parsing stops. An empty array just adds
                                        // nothing.
                                        if (seasonArray.length() != 0) {
                                            for (int j = 0; j < seasonArray.length(); j++) {
                                                JSONObject seasonObject = seasonArray.getJSONObject(j);
                                                SeasonItem seasonItem = new SeasonItem();
                                                seasonItem.setId(seasonObject.getString(Placeholders.decode(1373)));
                                                seasonItem.setName(seasonObject.getString(Placeholders.decode(1374)));
                                                SeriesDetailsActivity.this.seasons.add(seasonItem);
                                            }
                                        }

                                        JSONArray relatedArray = jsonObject.getJSONArray(Placeholders.decode(1375));
                                        if (relatedArray.length() != 0) {
                                            for (int j = 0; j < relatedArray.length(); j++) {
                                                JSONObject relatedObject = relatedArray.getJSONObject(j);
                                                Series series = new Series();
                                                series.setId(relatedObject.getString(Placeholders.decode(1376)));
                                                series.setTitle(relatedObject.getString(Placeholders.decode(1377)));
                                                series.setImage(relatedObject.getString(Placeholders.decode(1378)));
                                                SeriesDetailsActivity.this.relatedList.add(series);
                                            }
                                        }

                                        JSONArray commentArray = jsonObject.getJSONArray(Placeholders.decode(1379));
                                        if (commentArray.length() != 0) {
                                            for (int j = 0; j < commentArray.length(); j++) {
                                                JSONObject commentObject = commentArray.getJSONObject(j);
                                                Comment comment = new Comment();
                                                comment.setUserName(commentObject.getString(Placeholders.decode(1380)));
                                                comment.setText(commentObject.getString(Placeholders.decode(1381)));
                                                comment.setDate(commentObject.getString(Placeholders.decode(1382)));
                                                SeriesDetailsActivity.this.commentList.add(comment);
                                            }
                                        }
                                    }
                                }
                                // seriesInfo began with a null id, so a non-null id here means at
                                // least one element was parsed.
                                if (SeriesDetailsActivity.this.seriesInfo.getId() != null) {
                                    SeriesDetailsActivity.this.bindSeriesDetails();
                                    return;
                                }
                            }
                            // Reached for an empty array or one holding only not-found elements,
                            // since the bound page returns above.
                            SeriesDetailsActivity.this.loadingBar.setVisibility(View.GONE);
                            // Hides the page again, because onSuccess made it visible before
                            // parsing began.
                            SeriesDetailsActivity.this.parentLayout.setVisibility(View.GONE);
                            SeriesDetailsActivity.this.notFoundLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            // A parse error leaves the page visible and the loading bar hidden,
                            // with only the fields parsed so far and nothing bound.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network or HTTP failure shows the not-found layout, just as an empty
                        // result does.
                        SeriesDetailsActivity.this.loadingBar.setVisibility(View.GONE);
                        SeriesDetailsActivity.this.parentLayout.setVisibility(View.GONE);
                        SeriesDetailsActivity.this.notFoundLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Runs once, after a successful details parse. It fills the header and the description, starts
     * the first season, binds the related series and comments, and attaches every click handler on
     * the page.
     */
    private void bindSeriesDetails() {
        this.setTitle(this.seriesInfo.getTitle());
        this.titleText.setText(this.seriesInfo.getTitle());
        this.rateText.setText(this.seriesInfo.getRating());
        // The rating must be numeric text. Otherwise parseFloat throws NumberFormatException,
        // which this method does not catch.
        this.ratingView.setRating(Float.parseFloat(this.seriesInfo.getRating()));
        // Views must parse as an int. The number is formatted by NetworkUtil.formatCount and then
        // placed into the count string resource.
        this.viewsText.setText(this.getString(R.string.count, NetworkUtil.formatCount(Integer.parseInt(this.seriesInfo.getViews()))));
        String mimeType = Placeholders.decode(1419);
        String encoding = Placeholders.decode(1420);
        String description = this.seriesInfo.getDescription();
        // Boolean.parseBoolean is true only for "true" in any letter case, which selects the first
        // direction constant. Any other value of the isRTL resource selects the second.
        String direction = Boolean.parseBoolean(this.getResources().getString(R.string.isRTL))
                ? Placeholders.decode(1421) : Placeholders.decode(1422);
        // Puts the description between fixed HTML fragments as it stands, so any markup inside it
        // is rendered by the WebView.
        String htmlData = Placeholders.decode(1423) + direction
                + Placeholders.decode(1424) + description + Placeholders.decode(1425);
        // The base URL and history URL are null. The MIME type and encoding come from the two
        // constants above.
        this.webView.loadDataWithBaseURL(null, htmlData, mimeType, encoding, null);

        if (!this.seasons.isEmpty()) {
            // Example: 3 seasons fill the count string with 3. The season at selectedSeason, 0 on
            // first binding, is then loaded.
            this.categoryText.setText(this.getString(R.string.total_num_season, this.seasons.size()));
            this.selectSeason(this.selectedSeason);
        } else {
            // With no seasons, the episode and season sections and the category line are hidden,
            // and the cover image fills the player area.
            this.episodeLayout.setVisibility(View.GONE);
            this.seasonLayout.setVisibility(View.GONE);
            this.categoryText.setVisibility(View.GONE);
            this.showEmbeddedMessage(this.seriesInfo.getCover());
        }
        if (!this.relatedList.isEmpty()) {
            this.relatedAdapter = new SeriesCardAdapter(this, this.relatedList);
            this.relatedRecycler.setAdapter(this.relatedAdapter);
            this.relatedAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String id = SeriesDetailsActivity.this.relatedList.get(position).getId();
                    // Opens another copy of this screen for the related series. The id goes under
                    // the same extra key that onCreate reads, with CLEAR_TOP set.
                    Intent intent = new Intent(SeriesDetailsActivity.this, SeriesDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Placeholders.decode(1159), id);
                    SeriesDetailsActivity.this.startActivity(intent);
                }
            });
        } else {
            this.relatedLayout.setVisibility(View.GONE);
        }
        if (!this.commentList.isEmpty()) {
            this.commentAdapter = new CommentAdapter(this, this.commentList);
            this.commentRecycler.setAdapter(this.commentAdapter);
        } else {
            // With no comments only the placeholder text is shown. No adapter is attached until a
            // comment list arrives.
            noCommentText.setVisibility(View.VISIBLE);
        }
        // The comment field is clickable but not focusable, as set in onCreate, so a tap works
        // like a button. Signed-in users get the comment dialog. Everyone else gets a message and
        // is sent to SignInActivity with a boolean extra.
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SeriesDetailsActivity.this.application.isLoggedIn()) {
                    showCommentDialog();
                    return;
                }
                String message = SeriesDetailsActivity.this.getString(R.string.login_first,
                        SeriesDetailsActivity.this.getString(R.string.login_first_comment));
                SeriesDetailsActivity.this.showMessage(message);

                Intent intent = new Intent(SeriesDetailsActivity.this, SignInActivity.class);
                intent.putExtra(Placeholders.decode(1468), true);
                SeriesDetailsActivity.this.startActivity(intent);
            }
        });
        this.commentViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SeriesDetailsActivity.this, AllCommentActivity.class);
                intent.putExtra(Placeholders.decode(1014), SeriesDetailsActivity.this.seriesId);
                // This content type constant is the same one onCommentEvent matches, so comments
                // posted on that screen come back to this page.
                intent.putExtra(Placeholders.decode(1015), Placeholders.decode(1399));
                SeriesDetailsActivity.this.startActivity(intent);
            }
        });
        this.relatedViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SeriesDetailsActivity.this, RelatedAllSeriesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Placeholders.decode(1250), SeriesDetailsActivity.this.seriesId);
                SeriesDetailsActivity.this.startActivity(intent);
            }
        });
        // Passes this activity as both the context and the listener, so a submitted rating ends up
        // in onRated. Users who are not signed in get the same sign-in redirect as for comments.
        this.ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SeriesDetailsActivity.this.application.isLoggedIn()) {
                    RatingDialogHelper.show(SeriesDetailsActivity.this, SeriesDetailsActivity.this, SeriesDetailsActivity.this.seriesId, Placeholders.decode(1401));
                    return;
                }
                String message = SeriesDetailsActivity.this.getString(R.string.login_first,
                        SeriesDetailsActivity.this.getString(R.string.login_first_rate));
                SeriesDetailsActivity.this.showMessage(message);

                Intent intent = new Intent(SeriesDetailsActivity.this, SignInActivity.class);
                intent.putExtra(Placeholders.decode(1468), true);
                SeriesDetailsActivity.this.startActivity(intent);
            }
        });
        this.seasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current index so the dialog can mark the season already shown.
                SeriesDetailsActivity.this.showSeasonDialog(SeriesDetailsActivity.this.selectedSeason);
            }
        });
        this.reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SeriesDetailsActivity.this.application.isLoggedIn()) {
                    // The report fragment gets the series id and a content type constant as its
                    // arguments, and it is shown only to signed-in users.
                    Bundle bundle = new Bundle();
                    bundle.putString(Placeholders.decode(256), SeriesDetailsActivity.this.seriesId);
                    bundle.putString(Placeholders.decode(257), Placeholders.decode(1405));
                    ReportFragment reportFragment = new ReportFragment();
                    reportFragment.setArguments(bundle);
                    reportFragment.show(SeriesDetailsActivity.this.getSupportFragmentManager(), reportFragment.getTag());
                    return;
                }
                String message = SeriesDetailsActivity.this.getString(R.string.login_first,
                        SeriesDetailsActivity.this.getString(R.string.login_first_report));
                SeriesDetailsActivity.this.showMessage(message);

                Intent intent = new Intent(SeriesDetailsActivity.this, SignInActivity.class);
                intent.putExtra(Placeholders.decode(1468), true);
                SeriesDetailsActivity.this.startActivity(intent);
            }
        });
        // Sets the starting icon from the database before the toggle handler is attached.
        this.refreshFavouriteIcon();
        this.favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues contentValues = new ContentValues();
                // Asks the database on each tap instead of keeping a flag, so the toggle always
                // follows the stored state. Adding stores the id, title and image under the same
                // table constant that removal and the icon check use.
                if (SeriesDetailsActivity.this.favouriteDb.isFavourite(SeriesDetailsActivity.this.seriesId, Placeholders.decode(1412))) {
                    SeriesDetailsActivity.this.favouriteDb.removeFavourite(SeriesDetailsActivity.this.seriesId, Placeholders.decode(1412));
                    SeriesDetailsActivity.this.favImage.setImageResource(R.drawable.ic_fav);
                    SeriesDetailsActivity.this.showMessage(SeriesDetailsActivity.this.getString(R.string.favourite_remove));
                } else {
                    contentValues.put(Placeholders.decode(1409), SeriesDetailsActivity.this.seriesId);
                    contentValues.put(Placeholders.decode(1410), SeriesDetailsActivity.this.seriesInfo.getTitle());
                    contentValues.put(Placeholders.decode(1411), SeriesDetailsActivity.this.seriesInfo.getImage());
                    SeriesDetailsActivity.this.favouriteDb.addFavourite(Placeholders.decode(1412), contentValues, null);
                    SeriesDetailsActivity.this.favImage.setImageResource(R.drawable.ic_fav_hover);
                    SeriesDetailsActivity.this.showMessage(SeriesDetailsActivity.this.getString(R.string.favourite_add));
                }
            }
        });

        // Called only after the details are bound, so the recent entry gets the parsed title and
        // image.
        recordView();

        // The cast listener is attached only once the page is bound, so disconnect handling needs
        // seriesInfo and the episode list to be ready.
        castManager.setCastListener(new CastManager.CastListener() {

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
                if (!SeriesDetailsActivity.this.episodes.isEmpty()) {
                    // Runs selectEpisode again for the current index. It chooses the fragment from
                    // castManager.isConnected(), and an empty URL leaves only a message.
                    SeriesDetailsActivity.this.selectEpisode(SeriesDetailsActivity.this.selectedEpisode);
                } else showEmbeddedMessage(SeriesDetailsActivity.this.seriesInfo.getCover());
            }
        });
    }

    private void bindEpisodes() {
        // Each call replaces the adapter, so the list shows exactly the items in episodes at this
        // moment.
        this.episodeAdapter = new EpisodeAdapter(this, this.episodes);
        this.episodeRecycler.setAdapter(this.episodeAdapter);
        if (!this.episodes.isEmpty()) {
            // Starts the first episode at once. If its URL is empty, only the stream-not-found
            // message appears and nothing is highlighted.
            selectEpisode(0);
        }
        // The tap listener is attached after the first selection and sends taps to selectEpisode
        // with the tapped position.
        episodeAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SeriesDetailsActivity.this.selectEpisode(position);
            }
        });
    }

    /**
     * Handles the cast menu item. Only the two stream types that share the local-player branch in
     * selectEpisode are sent to the receiver. Other types show the cast_youtube message, and an
     * empty list shows stream-not-found.
     */
    private void castToTv() {
        String message;
        if (!this.episodes.isEmpty()) {
            Episode episode = this.episodes.get(this.selectedEpisode);
            if (episode.getType().equals(Placeholders.decode(1432)) || episode.getType().equals(Placeholders.decode(1433))) {
                // Loads the media onto the receiver first and then shows the cast screen fragment
                // in the player area.
                this.castManager.getPlayer().load(
                        this.buildCastInfo(episode.getUrl(), episode.getTitle(), episode.getImage()));
                Fragment chromecastScreenFragment = new ChromecastScreenFragment();
                this.fragmentManager.beginTransaction().replace(R.id.playerSection, chromecastScreenFragment).commitAllowingStateLoss();
                return;
            }
            message = this.getResources().getString(R.string.cast_youtube);
        } else {
            message = this.getString(R.string.stream_not_found);
        }
        this.showMessage(message);
    }

    private void showCommentDialog() {
        Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_comment);
        final EditText editText = (EditText) dialog.findViewById(R.id.edt_comment);
        ImageView sendImage = (ImageView) dialog.findViewById(R.id.image_sent);
        // The keyboard opens with the dialog and the window resizes above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = editText.getText().toString();
                // An empty text is ignored without any message. Text made only of spaces is not
                // empty, so it is sent.
                if (!comment.isEmpty()) {
                    if (NetworkUtil.isConnected(SeriesDetailsActivity.this)) {
                        // The dialog closes only when the comment was sent. When offline it stays
                        // open with the text still in it, and the connection message is shown.
                        SeriesDetailsActivity.this.submitComment(comment);
                        dialog.dismiss();
                        return;
                    }
                    SeriesDetailsActivity.this.showMessage(SeriesDetailsActivity.this.getString(R.string.conne_msg1));
                }
            }
        });
        dialog.show();
    }

    private void refreshFavouriteIcon() {
        // The hover icon marks a series that is already a favourite. The favourite toggle sets the
        // same two icons.
        if (favouriteDb.isFavourite(seriesId, Placeholders.decode(1412))) {
            favImage.setImageResource(R.drawable.ic_fav_hover);
        } else {
            favImage.setImageResource(R.drawable.ic_fav);
        }
    }

    private void recordView() {
        // Adds the series to the recent table only if it is not there yet. A repeat visit neither
        // duplicates nor updates the existing entry.
        if (!favouriteDb.isRecent(this.seriesId, Placeholders.decode(1460))) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Placeholders.decode(1455), this.seriesId);
            contentValues.put(Placeholders.decode(1456), this.seriesInfo.getTitle());
            contentValues.put(Placeholders.decode(1457), this.seriesInfo.getImage());
            contentValues.put(Placeholders.decode(1458), Placeholders.decode(1839));
            this.favouriteDb.addRecent(Placeholders.decode(1460), contentValues, null);
        }
    }

    public void showMessage(String message) {
        // Public so that code outside this activity can show a short toast through it.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with Calligraphy so that its font handling applies to every view
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    @Override
    public void onRated(String rating) {
        // The value the dialog reports must be numeric text, for the same parseFloat reason as in
        // bindSeriesDetails.
        this.ratingView.setRating(Float.parseFloat(rating));
        this.rateText.setText(rating);
    }

    public void showLoading() {
        this.progressDialog.setMessage(this.getString(R.string.loading));
        this.progressDialog.setIndeterminate(false);
        // Cancelable, so back closes the dialog while the comment request keeps running.
        this.progressDialog.setCancelable(true);
        this.progressDialog.show();
    }

    public void hideLoading() {
        // Guarded against null and against a dialog that is not showing, so a failure after the
        // user cancelled does no harm.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onRatingDismissed() {
    }

    @Override
    public void onBackPressed() {
        // Checks run in a fixed order. With YouTube playing in fullscreen, the first back only
        // leaves fullscreen. Without fullscreen, openedFromHome decides. In this branch
        // exitPromptEnabled is ignored.
        if (youtubePlaying) {
            if (fullscreen && this.youTubePlayer != null) {
                this.youTubePlayer.setFullscreen(false);
                return;
            }
            if (openedFromHome) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
                return;
            }
        } else {
            if (exitPromptEnabled) {
                ExitEvent event = new ExitEvent();
                event.setExit(false);
                // Posts an ExitEvent with exit false to the bus, and the activity stays open.
                EventBus.getInstance().post(event);
                return;
            }
            if (openedFromHome) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
                return;
            }
        }
        // Reached when no earlier case applied, for example YouTube playing without fullscreen and
        // not opened from home.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_series_details);
        ThemeHelper.apply(this);
        // Registers for bus events such as CommentEvent. onDestroy unregisters it again.
        EventBus.getInstance().register(this);

        FadingEdgeLayout feRecent = (FadingEdgeLayout) this.findViewById(R.id.feRecent);
        FadingEdgeLayout feEpisode = (FadingEdgeLayout) this.findViewById(R.id.feEpisode);

        ThemeHelper.applyFadingEdge(this, feRecent);
        ThemeHelper.applyFadingEdge(this, feEpisode);

        adLayout = (LinearLayout) this.findViewById(R.id.adView);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The shared cast manager is initialized before the menu is built, because
        // onCreateOptionsMenu and selectEpisode both ask it whether a session is connected.
        castManager = CastManager.getInstance(this).init();

        Intent intent = this.getIntent();
        seriesId = intent.getStringExtra(Placeholders.decode(1159));
        // Only whether this extra is present matters. Its value is never read.
        if (intent.hasExtra(Placeholders.decode(1160))) openedFromHome = true;

        // The lists and the empty seriesInfo are created before any request starts, so the
        // response handlers can append to them and check the id.
        relatedList = new ArrayList<>();
        commentList = new ArrayList<>();
        this.seasons = new ArrayList<>();
        this.episodes = new ArrayList<>();

        this.seriesInfo = new Series();
        this.progressDialog = new ProgressDialog(this);
        this.application = MyApplication.getInstance();
        this.favouriteDb = new FavouriteDatabase(this);
        this.fragmentManager = this.getSupportFragmentManager();
        this.relatedLayout = (LinearLayout) this.findViewById(R.id.lytRelated);
        this.episodeLayout = (LinearLayout) this.findViewById(R.id.lytEpisode);
        this.seasonLayout = (LinearLayout) this.findViewById(R.id.lytSeason);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.progressBar1);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.notFoundLayout = (LinearLayout) this.findViewById(R.id.lyt_not_found);
        this.parentLayout = (RelativeLayout) this.findViewById(R.id.lytParent);
        this.scrollView = (NestedScrollView) this.findViewById(R.id.nestedScrollView);
        this.webView = (WebView) this.findViewById(R.id.webView);
        this.ratingView = (RatingView) this.findViewById(R.id.ratingView);
        this.commentEdit = (EditText) this.findViewById(R.id.editText_comment_md);
        this.titleText = (TextView) this.findViewById(R.id.textTitle);
        this.categoryText = (TextView) this.findViewById(R.id.textCategory);
        this.rateText = (TextView) this.findViewById(R.id.textRate);
        this.reportText = (TextView) this.findViewById(R.id.textReport);
        this.relatedViewAll = (TextView) this.findViewById(R.id.textRelViewAll);
        this.commentViewAll = (TextView) this.findViewById(R.id.textComViewAll);
        this.noCommentText = (TextView) this.findViewById(R.id.textView_noComment_md);
        this.seasonText = (TextView) this.findViewById(R.id.textSeason);
        this.noEpisodeText = (TextView) this.findViewById(R.id.textNoEpisode);
        this.seasonDropText = (TextView) this.findViewById(R.id.textSeasonDrop);
        this.viewsText = (TextView) this.findViewById(R.id.textViews);
        this.playerFrame = (FrameLayout) this.findViewById(R.id.playerSection);

        int width = NetworkUtil.getScreenWidth(this);
        // The player area is as wide as the screen and half as tall. For example, a width of 1080
        // px gives a 1080 by 540 area.
        this.playerFrame.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 2));
        this.playerHeight = this.playerFrame.getLayoutParams().height;
        // Clickable but not focusable, so a tap does not open the keyboard here. The tap is
        // handled by the listener set in bindSeriesDetails.
        this.commentEdit.setClickable(true);
        this.commentEdit.setFocusable(false);
        // A TextView with marquee ellipsizing scrolls only while it is selected.
        this.titleText.setSelected(true);
        this.relatedRecycler = (RecyclerView) this.findViewById(R.id.rv_related);
        this.commentRecycler = (RecyclerView) this.findViewById(R.id.rv_comment);
        this.episodeRecycler = (RecyclerView) this.findViewById(R.id.rv_episode);
        this.editRateImage = (ImageView) this.findViewById(R.id.imageEditRate);
        this.favImage = (ImageView) this.findViewById(R.id.imageFav);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        // The three lists are fixed size and not focusable, with nested scrolling turned off, so
        // they scroll together with the outer NestedScrollView. The related and episode lists
        // scroll sideways, and the comments scroll down.
        this.relatedRecycler.setHasFixedSize(true);
        this.relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.relatedRecycler.setFocusable(false);
        this.relatedRecycler.setNestedScrollingEnabled(false);
        this.episodeRecycler.setHasFixedSize(true);
        this.episodeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.episodeRecycler.setFocusable(false);
        this.episodeRecycler.setNestedScrollingEnabled(false);
        this.commentRecycler.setHasFixedSize(true);
        this.commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.commentRecycler.setFocusable(false);
        this.commentRecycler.setNestedScrollingEnabled(false);

        AdHelper.showBanner(this, adLayout);

        // When offline, only a message is shown and no details request is made, so the page stays
        // in its starting layout.
        if (NetworkUtil.isConnected(this)) {
            loadSeriesDetails();
        } else {
            showMessage(getString(R.string.conne_msg1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast button is set up before the menu resource is inflated. The cast-play item is
        // visible only if a session was already connected when the menu was built.
        castManager.setupMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_details, menu);
        if (castManager.isConnected()) {
            menu.findItem(R.id.menu_cast_play).setVisible(true);
            return true;
        }
        menu.findItem(R.id.menu_cast_play).setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering to this finished
        // activity.
        EventBus.getInstance().unregister(this);
    }

    /** Comments posted on All comments for series replace the page's list. */
    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        // The same constant is passed to AllCommentActivity, so only comment events for series
        // content are taken. Other content types are ignored.
        if (Placeholders.decode(1399).equals(event.getContentType())) {
            this.commentList.clear();
            this.commentList.addAll(event.getCommentList());
            this.commentAdapter = new CommentAdapter(this, this.commentList);
            this.commentRecycler.setAdapter(this.commentAdapter);
            // The placeholder text shows only when the new list is empty.
            this.noCommentText.setVisibility(this.commentList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar up button runs onBackPressed, so it follows the same YouTube,
            // exit-prompt and home rules.
            onBackPressed();
        } else if (itemId == R.id.menu_cast_play) {
            castToTv();
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity resumes, focus moves to the view_fake view, so none of the other
        // views holds it.
        findViewById(R.id.view_fake).requestFocus();
    }
}
