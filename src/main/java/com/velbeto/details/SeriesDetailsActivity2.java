/*
 * Shows one TV series, named by an intent extra, with its playable episodes, related series and
 * comments. onCreate posts a details request, and a successful reply is bound by bindDetails. When
 * the series has seasons, bindDetails loads the selected season's episodes through a second
 * request, and setupEpisodes then plays the first episode. Playback swaps a fragment into the
 * player section; the episode type and the cast connection decide between a local player, a cast
 * screen, a YouTube player and an embedded image. The seasons, episodes, selectedSeason and
 * selectedEpisode fields are shared by the loaders, the dialogs and the cast listener. Favourites
 * and view history are kept in a local database keyed by the series id.
 */
package com.velbeto.details;

import io.a.placeholders.Placeholders;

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

import com.velbeto.adapter.CommentAdapter;
import com.velbeto.adapter.EpisodeAdapter;
import com.velbeto.adapter.HomeTvSeriesFeedAdapter;
import com.velbeto.adapter.SeasonAdapter;
import com.raldazo.app.cast.CastManager;
import com.velbeto.cast.CastMedia;
import com.velbeto.db.FavouriteDatabase;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.dialog.RatingDialogHelper;
import com.velbeto.fragment.ChromecastScreenFragment;
import com.velbeto.fragment.EmbeddedImageFragment;
import com.velbeto.fragment.ExoPlayerFragment;
import com.velbeto.fragment.ReportFragment;
import com.velbeto.model.Account;
import com.velbeto.model.Channel;
import com.velbeto.model.Comment;
import com.velbeto.model.KeyValue;
import com.velbeto.util.AdHelper;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EventBus;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.velbeto.util.ThemeHelper;
import com.velbeto.util.events.ExitEvent;
import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.AllCommentActivity;
import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements RatingDialog.RatingListener so the rating dialog opened from the rating bar can
 * report a new rating back through onRated.
 */
public class SeriesDetailsActivity2 extends AppCompatActivity implements RatingDialog.RatingListener {

    /**
     * Used for every transaction that replaces the fragment inside the player section.
     */
    private FragmentManager fragmentManager;
    /**
     * Set once in onCreate to the player section height, which is half the screen width.
     */
    private int playerHeight;

    /**
     * Null until a YouTube player first initializes without being restored, so onBackPressed must
     * null-check it before leaving fullscreen.
     */
    private YouTubePlayer youTubePlayer;
    private CastManager castManager;

    /**
     * Episodes reuse the Account model: url holds the stream URL, type the stream type, title
     * the cast subtitle, image the image URL, and selected marks the selected episode.
     */
    EpisodeAdapter episodeAdapter;
    /**
     * Created only when the series has related items; otherwise it stays null and the related
     * section is hidden.
     */
    HomeTvSeriesFeedAdapter relatedAdapter;
    CommentAdapter commentAdapter;

    /**
     * Index into seasons; starts at the first season and changes only when a season is picked in
     * the season dialog.
     */
    private int selectedSeason = 0;
    /**
     * Index into episodes for the playing item. playEpisode reads the entry at this index before
     * moving it, so it must stay inside the current list; it is reset to 0 whenever a new season
     * is picked.
     */
    private int selectedEpisode = 0;

    /**
     * Read from the intent in onCreate and sent with every request, favourite, report and history
     * entry for this screen.
     */
    String seriesId;
    /**
     * These lists are created empty in onCreate and filled by the response handlers. loadDetails
     * only appends to them, so a second details load would duplicate entries.
     */
    ArrayList<Channel> relatedList;
    ArrayList<Comment> commentList;
    ArrayList<KeyValue> seasons;
    ArrayList<Account> episodes;
    /**
     * The series reuses Channel; cover holds the placeholder image shown when there is nothing to
     * play.
     */
    Channel series;
    /**
     * Created in onCreate before any call to showLoading, which relies on it being non-null.
     */
    ProgressDialog progressDialog;
    MainApplication userSession;
    /**
     * Backs both the favourite toggle and the recent-history record.
     */
    FavouriteDatabase favouriteDb;
    Toolbar toolbar;
    TextView titleView;
    TextView categoryView;
    TextView rateView;
    TextView reportView;
    TextView relatedViewAll;
    TextView commentViewAll;
    TextView noCommentView;
    TextView seasonView;
    TextView seasonDropView;
    TextView viewsCountView;
    TextView noEpisodeView;
    ImageView editRateImage;
    ImageView favImage;
    LinearLayout relatedLayout;
    LinearLayout episodeLayout;
    LinearLayout seasonLayout;
    LinearLayout adContainer;
    LinearLayout notFoundLayout;
    RelativeLayout rootLayout;
    ProgressBar loadingBar;
    ProgressBar episodeLoading;
    NestedScrollView scrollView;
    WebView descriptionWeb;
    RatingView ratingView;
    EditText commentInput;
    FrameLayout playerContainer;
    RecyclerView relatedRecycler;
    RecyclerView commentRecycler;
    RecyclerView episodeRecycler;

    /**
     * When true, back posts an ExitEvent with exit set to false instead of leaving the screen.
     */
    boolean pendingExit = false;
    /**
     * Set once a YouTube episode is played; it switches onBackPressed to the branch that first
     * closes a fullscreen YouTube player.
     */
    boolean playingYoutube = false;
    /**
     * Written by the YouTube fullscreen listener and read by onBackPressed.
     */
    public boolean fullscreen = false;

    /**
     * Set when the launching intent carries the notification extra. Back then restarts the main
     * screen instead of returning to whatever lies below.
     */
    boolean openedFromNotification = false;

    @Override
    public void onRated(String rate) {
        // Float.parseFloat throws NumberFormatException if the dialog reports a non-numeric
        // rating. The bar and the text label are updated together so they stay in step.
        ratingView.setRating(Float.parseFloat(rate));
        rateView.setText(rate);
    }

    @Override
    public void onClosed() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelable, so the user can dismiss the dialog while a comment is still posting; the request
     * keeps running either way.
     */
    public void showLoading() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideLoading() {
        // Guarded so a failure callback arriving after the dialog was cancelled, or before it was
        // shown, does no harm.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {

        Intent intent;

        // In YouTube mode a fullscreen YouTube player takes the back press first; fullscreen is only
        // true after a YouTube player has reported it.
        if (playingYoutube) {
            if (fullscreen && youTubePlayer != null) {
                youTubePlayer.setFullscreen(false);
            } else if (openedFromNotification) {
                // A screen opened from a notification may have nothing beneath it. It therefore
                // restarts MainActivity2 with FLAG_ACTIVITY_CLEAR_TOP and finishes itself.
                intent = new Intent(this, MainActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            // Outside YouTube mode a pending exit takes priority: it is reported on the event bus
            // and the screen stays open.
            if (pendingExit) {
                ExitEvent event = new ExitEvent();
                event.setExit(false);
                EventBus.getInstance().post(event);
            } else {
                if (openedFromNotification) {
                    intent = new Intent(this, MainActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_details);
        // Applied after setContentView so the theme helper works on the inflated views.
        ThemeHelper.apply(this);

        // Registered here and unregistered in onDestroy, so events are only delivered while the
        // activity exists.
        EventBus.getInstance().register(this);

        FadingEdgeLayout feRecent = (FadingEdgeLayout) findViewById(R.id.feRecent);
        FadingEdgeLayout feEpisode = (FadingEdgeLayout) findViewById(R.id.feEpisode);

        ThemeHelper.applyFadingEdge(this, feRecent);
        ThemeHelper.applyFadingEdge(this, feEpisode);

        adContainer = (LinearLayout) findViewById(R.id.adView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Initialized before the menu is built, because onCreateOptionsMenu queries the cast
        // state.
        castManager = CastManager.getInstance(this).init();

        //and then you can get the intent
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent. That null id would then be sent
        // with the details request.
        seriesId = intent.getStringExtra(Placeholders.decode(758));
        // Only the presence of this extra matters; its value is not read.
        if (intent.hasExtra(Placeholders.decode(759))) {
            openedFromNotification = true;
        }

        // The lists, the empty series and the helpers must exist before loadDetails runs, because
        // its callbacks write into them.
        relatedList = new ArrayList<>();
        commentList = new ArrayList<>();
        seasons = new ArrayList<>();
        episodes = new ArrayList<>();
        series = new Channel();
        progressDialog = new ProgressDialog(this);
        userSession = MainApplication.getInstance();
        favouriteDb = new FavouriteDatabase(this);
        fragmentManager = getSupportFragmentManager();

        relatedLayout = (LinearLayout) findViewById(R.id.lytRelated);
        episodeLayout = (LinearLayout) findViewById(R.id.lytEpisode);

        seasonLayout = (LinearLayout) findViewById(R.id.lytSeason);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        episodeLoading = (ProgressBar) findViewById(R.id.progressBar);
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        rootLayout = (RelativeLayout) findViewById(R.id.lytParent);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        descriptionWeb = (WebView) findViewById(R.id.webView);
        ratingView = (RatingView) findViewById(R.id.ratingView);
        commentInput = (EditText) findViewById(R.id.editText_comment_md);
        titleView = (TextView) findViewById(R.id.textTitle);
        categoryView = (TextView) findViewById(R.id.textCategory);
        rateView = (TextView) findViewById(R.id.textRate);
        reportView = (TextView) findViewById(R.id.textReport);
        relatedViewAll = (TextView) findViewById(R.id.textRelViewAll);
        commentViewAll = (TextView) findViewById(R.id.textComViewAll);
        noCommentView = (TextView) findViewById(R.id.textView_noComment_md);
        seasonView = (TextView) findViewById(R.id.textSeason);
        noEpisodeView = (TextView) findViewById(R.id.textNoEpisode);
        seasonDropView = (TextView) findViewById(R.id.textSeasonDrop);
        viewsCountView = (TextView) findViewById(R.id.textViews);

        playerContainer = (FrameLayout) findViewById(R.id.playerSection);
        int screenWidth = NetworkUtil.getScreenWidth(this);
        // The player section is sized to a 2:1 box across the full width. For example, a
        // 1080-pixel-wide screen gives 1080 by 540.
        playerContainer.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 2));
        playerHeight = playerContainer.getLayoutParams().height;

        // Clickable but not focusable, so a tap fires the click listener that opens the comment
        // dialog or sign-in, and the keyboard is not brought up on this field.
        commentInput.setClickable(true);
        commentInput.setFocusable(false);
        // A TextView only runs a marquee while it is selected, so this lets a long title scroll.
        titleView.setSelected(true);

        relatedRecycler = (RecyclerView) findViewById(R.id.rv_related);
        commentRecycler = (RecyclerView) findViewById(R.id.rv_comment);
        episodeRecycler = (RecyclerView) findViewById(R.id.rv_episode);

        editRateImage = (ImageView) findViewById(R.id.imageEditRate);
        favImage = (ImageView) findViewById(R.id.imageFav);

        descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
        relatedRecycler.setHasFixedSize(true);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setFocusable(false);

        // With nested scrolling off, each list scrolls with the outer NestedScrollView instead of
        // intercepting vertical drags. The same is done for the episode and comment lists below.
        relatedRecycler.setNestedScrollingEnabled(false);

        episodeRecycler.setHasFixedSize(true);
        episodeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        episodeRecycler.setFocusable(false);
        episodeRecycler.setNestedScrollingEnabled(false);

        commentRecycler.setHasFixedSize(true);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentRecycler.setFocusable(false);
        commentRecycler.setNestedScrollingEnabled(false);
        AdHelper.showBanner(this, adContainer);
        // Without a connection nothing is requested; the screen keeps its inflated defaults and
        // shows only a toast.
        if (NetworkUtil.isConnected(this)) {
            loadDetails();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast button is set up before inflating the screen's own menu. The cast-play item is
        // shown only if a session is connected when the menu is created.
        castManager.setupMenu(menu);
        getMenuInflater().inflate(R.menu.menu_details, menu);

        if (castManager.isConnected()) {
            menu.findItem(R.id.menu_cast_play).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cast_play).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow goes through onBackPressed, so it gets the same
                // YouTube-fullscreen and notification handling as the back key.
                onBackPressed();
                return true;
            case R.id.menu_cast_play:
                castCurrent();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives focus to the view_fake placeholder on every resume, so focus starts there rather
        // than on another focusable view.
        View fake = findViewById(R.id.view_fake);
        fake.requestFocus();
    }

    /**
     * Builds cast media as a buffered movie, with the app name as title, the episode title as
     * subtitle, and a content type chosen from the URL suffix by mimeTypeOf.
     */
    private CastMedia buildCastMedia(String mediaUrl, String subTitle, String imageUrl) {

        CastMedia media = new CastMedia.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeTypeOf(mediaUrl))
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setSubtitle(subTitle)
                .setTitle(getString(R.string.app_name))
                .setImageUrl(imageUrl)
                .build();
        return media;
    }

    /**
     * index must be a valid position in seasons. Both season labels show the name, and episodes
     * are requested by the season's id only when online.
     */
    private void showSeason(int index) {

        KeyValue season = seasons.get(index);
        seasonView.setText(season.getName());
        seasonDropView.setText(season.getName());

        if (NetworkUtil.isConnected(this)) {
            loadEpisodes(season.getId());
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    /**
     * Does nothing but toast when the episode has an empty URL, leaving the current selection and
     * player untouched. getUrl must not return null here.
     */
    private void playEpisode(int idx) {
        Account episode = episodes.get(idx);

        if (!episode.getUrl().isEmpty()) {
            // The previous selection is cleared before selectedEpisode moves, and the adapter is
            // told about each change. On the first call both indexes are 0, so the same item is
            // cleared and then set again.
            Account prevEpisode = episodes.get(selectedEpisode);
            prevEpisode.setSelected(false);
            episodeAdapter.updateSelection(selectedEpisode, episodes);
            selectedEpisode = idx;
            episodes.get(selectedEpisode).setSelected(true);
            episodeAdapter.updateSelection(selectedEpisode, episodes);
            Fragment fragment;

            String type = episode.getType();
            // Two stream types are played directly. With a cast session connected, only the cast
            // screen is shown here; loading media onto the receiver happens in castCurrent.
            if (type.equals(Placeholders.decode(777)) || type.equals(Placeholders.decode(778))) {
                if (castManager.isConnected()) {
                    fragment = new ChromecastScreenFragment();
                } else {
                    fragment = ExoPlayerFragment.newInstance(episode.getUrl());
                }
            } else if (type.equals(Placeholders.decode(779))) {
                // The YouTube branch returns early because playYouTube runs its own fragment
                // transaction.
                playingYoutube = true;
                playYouTube(NetworkUtil.getYoutubeId(episode.getUrl()));
                return;
            } else {
                // Any other type gets the embedded image fragment with its third argument set to
                // true, unlike showEmbeddedImage, which passes false.
                fragment = EmbeddedImageFragment.newInstance(episode.getUrl(), episode.getImage(), true);
            }
            // commitAllowingStateLoss lets this run from network and cast callbacks that may
            // arrive after the activity state has been saved, without throwing.
            fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
        } else {
            showToast(getString(R.string.stream_not_found));
        }
    }

    /**
     * Opens a translucent dialog listing all seasons under the series title. currentSeason is
     * handed to the adapter with the list.
     */
    private void showSeasonDialog(int currentSeason) {

        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_season);
        TextView seriesName = (TextView) dialog.findViewById(R.id.textSeasonName);
        RecyclerView seasonRecycler = (RecyclerView) dialog.findViewById(R.id.rv_season);
        seasonRecycler.setHasFixedSize(true);
        seasonRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        seasonRecycler.setFocusable(false);
        seasonRecycler.setNestedScrollingEnabled(false);
        seriesName.setText(series.getTitle());

        SeasonAdapter adapter = new SeasonAdapter(this, seasons, currentSeason);
        seasonRecycler.setAdapter(adapter);

        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int idx) {

                selectedSeason = idx;
                dialog.dismiss();
                // The old season's episodes are cleared and the list refreshed before the new
                // request. This hides the stale items and lets the new reply be appended into an
                // empty list.
                episodes.clear();
                if (episodeAdapter != null) {
                    episodeAdapter.notifyDataSetChanged();
                }
                // Reset to 0 so that playEpisode's lookup of the previous selection stays inside
                // the new, possibly shorter, list.
                selectedEpisode = 0;
                showSeason(selectedSeason);
            }
        });
        dialog.show();
    }

    /**
     * Serializes a JsonBuilder to JSON, adds the action, the series id and the season id, encodes
     * the result into a single form parameter and posts it to the API URL.
     */
    private void loadEpisodes(String seasonId) {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

        JsonObject json = ((JsonObject) new Gson().toJsonTree(new JsonBuilder()));
        json.addProperty(Placeholders.decode(771), Placeholders.decode(772));
        json.addProperty(Placeholders.decode(773), seriesId);
        json.addProperty(Placeholders.decode(774), seasonId);

        params.put(Placeholders.decode(775), JsonBuilder.encode(json.toString()));

        client.post(ApiConfig.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the episode spinner in place of the list until the reply arrives.
                episodeLoading.setVisibility(View.VISIBLE);
                episodeRecycler.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                episodeLoading.setVisibility(View.GONE);
                episodeRecycler.setVisibility(View.VISIBLE);

                // The body is decoded with the platform default charset.
                String responseString = new String(responseBody);
                try {
                    //if success
                    JSONObject response = new JSONObject(responseString);
                    JSONArray episodeArray = response.getJSONArray(Placeholders.decode(728));
                    if (episodeArray.length() > 0) {
                        noEpisodeView.setVisibility(View.GONE);
                        JSONObject object;
                        // Each reply object becomes an unselected Account. All five fields are
                        // required, so one missing key throws and stops the parse, dropping that
                        // object and every object after it.
                        for (int i = 0; i < episodeArray.length(); i++) {
                            object = episodeArray.getJSONObject(i);
                            Account episode = new Account();
                            episode.setId(object.getString(Placeholders.decode(729)));
                            episode.setTitle(object.getString(Placeholders.decode(730)));
                            episode.setImage(object.getString(Placeholders.decode(731)));
                            episode.setUrl(object.getString(Placeholders.decode(732)));
                            episode.setType(object.getString(Placeholders.decode(733)));
                            episode.setSelected(false);
                            episodes.add(episode);
                        }
                        // The adapter is built only after all episodes are added, and
                        // setupEpisodes starts the first one.
                        setupEpisodes();
                    } else {
                        episodeLoading.setVisibility(View.GONE);
                        episodeRecycler.setVisibility(View.GONE);
                        noEpisodeView.setVisibility(View.VISIBLE);
                        // A season with no episodes leaves nothing to play, so the series cover is
                        // shown in the player section.
                        showEmbeddedImage(series.getCover());
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the spinner is already hidden and the list is
                    // left visible.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] response, Throwable error) {
                // On failure, only the episode area switches to its empty state; the player
                // section keeps whatever it showed.
                episodeLoading.setVisibility(View.GONE);
                episodeRecycler.setVisibility(View.GONE);
                noEpisodeView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the player section with a still image. It is used when there is no season or episode
     * to play, and when a cast state change occurs with no episodes loaded.
     */
    private void showEmbeddedImage(String imageUrl) {

        EmbeddedImageFragment fragment = EmbeddedImageFragment.newInstance(Placeholders.decode(776), imageUrl, false);
        fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
    }

    private String mimeTypeOf(String url) {

        // Picks one of three content types by URL suffix. The suffixes are tested in order, and
        // the third type is the fallback when neither matches.
        return Placeholders.decode(url.endsWith(Placeholders.decode(782)) ? 783 : url.endsWith(Placeholders.decode(784)) ? 785 : 786);
    }

    /**
     * Posts the comment with the series id and the signed-in user's name. The reply carries a
     * message, shown as a toast, and a comment list that replaces the one on screen.
     */
    private void postComment(String comment) {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
        JsonObject json;
        json = ((JsonObject) new Gson().toJsonTree(new JsonBuilder()));
        json.addProperty(Placeholders.decode(787), Placeholders.decode(788));
        json.addProperty(Placeholders.decode(789), seriesId);
        json.addProperty(Placeholders.decode(790), userSession.getName());
        json.addProperty(Placeholders.decode(791), comment);
        json.addProperty(Placeholders.decode(792), Placeholders.decode(793));
        json.addProperty(Placeholders.decode(794), Placeholders.decode(795));
        requestParams.put(Placeholders.decode(796), JsonBuilder.encode(json.toString()));

        client.post(ApiConfig.API_URL, requestParams, new com.loopj.android.http.AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                hideLoading();
                String responseString = new String(responseBody);
                try {
                    //if success
                    JSONObject response = new JSONObject(responseString);
                    String msg = response.getString(Placeholders.decode(734));
                    showToast(msg);
                    JSONArray commentArray = response.getJSONArray(Placeholders.decode(735));
                    if (commentArray.length() != 0) {

                        // The list is cleared only when the server returns comments, so an empty
                        // array in the reply keeps the comments already shown.
                        commentList.clear();
                        JSONObject object;
                        for (int i = 0; i < commentArray.length(); i++) {

                            object = commentArray.getJSONObject(i);
                            Comment newComment = new Comment();
                            newComment.setUserName(object.getString(Placeholders.decode(736)));
                            newComment.setText(object.getString(Placeholders.decode(737)));
                            newComment.setDate(object.getString(Placeholders.decode(738)));
                            commentList.add(newComment);
                        }
                    }
                    if (!commentList.isEmpty()) {
                        // A fresh adapter is attached each time rather than notifying the old one,
                        // and the no-comment label is hidden because the list is non-empty.
                        commentAdapter = new CommentAdapter(SeriesDetailsActivity2.this, commentList);
                        commentRecycler.setAdapter(commentAdapter);
                        noCommentView.setVisibility(View.GONE);
                    } else {
                        noCommentView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] response, Throwable error) {
                // A failed post only closes the progress dialog; the user gets no message, and the
                // typed text went with the already-dismissed comment dialog.
                hideLoading();
            }
        });
    }


    /**
     * Puts a new YouTube fragment into the player section and then initializes it with the app's
     * API key. Failures are only logged.
     */
    private void playYouTube(final String videoId) {

        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.playerSection, youTubePlayerFragment).commitAllowingStateLoss();

        youTubePlayerFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

                String errorString = result.toString();
                Log.d(Placeholders.decode(739), errorString);
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player keeps its previous state, so the video is loaded, and the
                // field and fullscreen listener set, only on a fresh initialization.
                if (!wasRestored) {
                    SeriesDetailsActivity2.this.youTubePlayer = player;
                    SeriesDetailsActivity2.this.youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    SeriesDetailsActivity2.this.youTubePlayer.loadVideo(videoId);
                    SeriesDetailsActivity2.this.youTubePlayer.play();

                    SeriesDetailsActivity2.this.youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFullscreen) {
                            // Keeps the activity's fullscreen flag in step with the player, so
                            // back can leave fullscreen before leaving the screen.
                            fullscreen = isFullscreen;
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the details request for seriesId, built the same way as the episode request. The whole
     * layout is hidden behind a spinner until the reply arrives.
     */
    private void loadDetails() {

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        JsonObject json = ((JsonObject) new Gson().toJsonTree(new JsonBuilder()));
        json.addProperty(Placeholders.decode(760), Placeholders.decode(761));
        json.addProperty(Placeholders.decode(762), seriesId);
        params.put(Placeholders.decode(763), JsonBuilder.encode(json.toString()));

        client.post(ApiConfig.API_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingBar.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                loadingBar.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);

                String responseString = new String(responseBody);

                try {
                    //if success
                    JSONObject response = new JSONObject(responseString);
                    // Every object in the array is processed. A later object overwrites the series
                    // fields, while its seasons, related items and comments are appended to the
                    // lists.
                    JSONArray seriesArray = response.getJSONArray(Placeholders.decode(708));
                    if (seriesArray.length() > 0) {
                        for (int i = 0; i < seriesArray.length(); i++) {
                            JSONObject object = seriesArray.getJSONObject(i);
                            if (object.has(Placeholders.decode(709))) {
                                // An object carrying the not-found key shows the not-found layout
                                // but sets no series fields. The root layout is hidden further
                                // down only if no other object set an id.
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Every getString here throws JSONException on a missing key,
                                // which abandons the whole bind, so the reply must contain all
                                // these fields.
                                series.setId(object.getString(Placeholders.decode(710)));
                                series.setTitle(object.getString(Placeholders.decode(711)));
                                series.setDescription(object.getString(Placeholders.decode(712)));
                                series.setImage(object.getString(Placeholders.decode(713)));
                                series.setCover(object.getString(Placeholders.decode(714)));
                                series.setViews(object.getString(Placeholders.decode(715)));
                                series.setRating(object.getString(Placeholders.decode(716)));
                                //show season list
                                JSONArray seasonArray = object.getJSONArray(Placeholders.decode(717));
                                // Seasons are kept in reply order, so selectedSeason 0 is the
                                // first season the server lists.
                                if (seasonArray.length() != 0) {
                                    KeyValue season;
                                    JSONObject seasonObject;
                                    for (int j = 0; j < seasonArray.length(); j++) {
                                        seasonObject = seasonArray.getJSONObject(j);
                                        season = new KeyValue();
                                        season.setId(seasonObject.getString(Placeholders.decode(718)));
                                        season.setName(seasonObject.getString(Placeholders.decode(719)));
                                        seasons.add(season);
                                    }
                                }
                                JSONArray relatedArray = object.getJSONArray(Placeholders.decode(720));
                                if (relatedArray.length() != 0) {

                                    JSONObject relatedObject;
                                    for (int j = 0; j < relatedArray.length(); j++) {

                                        relatedObject = relatedArray.getJSONObject(j);
                                        Channel relatedSeries = new Channel();
                                        relatedSeries.setId(relatedObject.getString(Placeholders.decode(721)));
                                        relatedSeries.setTitle(relatedObject.getString(Placeholders.decode(722)));
                                        relatedSeries.setImage(relatedObject.getString(Placeholders.decode(723)));
                                        relatedList.add(relatedSeries);
                                    }
                                }

                                JSONArray commentArray = object.getJSONArray(Placeholders.decode(724));
                                if (commentArray.length() != 0) {

                                    JSONObject commentObject;
                                    for (int j = 0; j < commentArray.length(); j++) {

                                        commentObject = commentArray.getJSONObject(j);
                                        Comment comment = new Comment();
                                        comment.setUserName(commentObject.getString(Placeholders.decode(725)));
                                        comment.setText(commentObject.getString(Placeholders.decode(726)));
                                        comment.setDate(commentObject.getString(Placeholders.decode(727)));
                                        commentList.add(comment);
                                    }
                                }
                            }
                        }
                        // bindDetails runs if any object set the series, and parses its fields.
                        if (series.getId() != null) {
                            bindDetails();
                        } else {
                            rootLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty array is treated as not found, the same as a failed request.
                        loadingBar.setVisibility(View.GONE);
                        rootLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged. The root layout was already made visible in
                    // this callback, so a partly built screen can remain.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] response, Throwable error) {
                // A network or HTTP failure hides the content and shows the not-found layout.
                loadingBar.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the screen from series and the loaded lists and wires every click handler. The rating
     * field must be a numeric rating and views an integer view count, or the parses below throw.
     */
    private void bindDetails() {

        setTitle(series.getTitle());
        titleView.setText(series.getTitle());
        rateView.setText(series.getRating());
        // The same rating string drives both the text label and the bar.
        ratingView.setRating(Float.parseFloat(series.getRating()));
        // The view count is parsed as an int, formatted by NetworkUtil.formatCount, and passed
        // into the count string resource.
        viewsCountView.setText(getString(R.string.count, NetworkUtil.formatCount(Integer.parseInt(series.getViews()))));
        String mimeType = Placeholders.decode(764);
        String encoding = Placeholders.decode(765);
        String description = series.getDescription();

        // Boolean.parseBoolean yields true only for the text true, ignoring case; any other
        // resource value gives the left-to-right branch.
        boolean rtl = Boolean.parseBoolean(getResources().getString(R.string.isRTL));

        String direction = Placeholders.decode(rtl ? 766 : 767);

        // The description page wraps the series description text, with the text direction chosen
        // from the isRTL resource.
        String htmlContent = Placeholders.decode(768)
                + direction + Placeholders.decode(769)
                + description + Placeholders.decode(770);

        // The page is loaded with no base URL and no history URL, using the mime type and encoding
        // chosen above.
        descriptionWeb.loadDataWithBaseURL(null, htmlContent, mimeType, encoding, null);

        // The category label shows the season count, and the selected season, the first one on a
        // first load, is loaded straight away. Without seasons, the episode and season sections
        // are hidden and the cover fills the player.
        if (!seasons.isEmpty()) {
            categoryView.setText(getString(R.string.total_num_season, seasons.size()));
            showSeason(selectedSeason);
        } else {
            episodeLayout.setVisibility(View.GONE);
            seasonLayout.setVisibility(View.GONE);
            categoryView.setVisibility(View.GONE);
            showEmbeddedImage(series.getCover());
        }

        if (!relatedList.isEmpty()) {
            relatedAdapter = new HomeTvSeriesFeedAdapter(SeriesDetailsActivity2.this, relatedList);
            relatedRecycler.setAdapter(relatedAdapter);
            relatedAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String relatedId = relatedList.get(position).getId();

                    // A related item opens another instance of this screen for that id, launched
                    // with FLAG_ACTIVITY_CLEAR_TOP.
                    Intent intent = new Intent(SeriesDetailsActivity2.this, SeriesDetailsActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Placeholders.decode(740), relatedId);
                    startActivity(intent);
                }
            });
        } else {
            relatedLayout.setVisibility(View.GONE);
        }

        if (!commentList.isEmpty()) {
            commentAdapter = new CommentAdapter(this, commentList);
            commentRecycler.setAdapter(commentAdapter);
        } else {
            noCommentView.setVisibility(View.VISIBLE);
        }

        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The login check runs at click time, so signing in after the screen was built
                // takes effect without a reload.
                if (userSession.isLoggedIn()) {
                    showCommentDialog();
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_comment));
                    showToast(message);

                    Intent i = new Intent(SeriesDetailsActivity2.this, SignInActivity.class);
                    i.putExtra(Placeholders.decode(741), true);
                    startActivity(i);
                }
            }
        });
        commentViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent;
                intent = new Intent(SeriesDetailsActivity2.this, AllCommentActivity.class);
                // All-comments view is opened for this series id with a fixed type extra.
                intent.putExtra(Placeholders.decode(742), seriesId);
                intent.putExtra(Placeholders.decode(743), Placeholders.decode(744));
                startActivity(intent);
            }
        });

        relatedViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeriesDetailsActivity2.this, RelatedSeriesActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Placeholders.decode(745), seriesId);
                startActivity(intent);
            }
        });

        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userSession.isLoggedIn()) {
                    // This activity is passed as the RatingListener, so a submitted rating comes
                    // back through onRated.
                    RatingDialogHelper.show(SeriesDetailsActivity2.this, SeriesDetailsActivity2.this, seriesId, Placeholders.decode(746));
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_rate));
                    showToast(message);
                    Intent intent = new Intent(SeriesDetailsActivity2.this, SignInActivity.class);
                    intent.putExtra(Placeholders.decode(747), true);
                    startActivity(intent);
                }
            }
        });

        seasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current season is passed so the dialog's adapter knows which entry is
                // active.
                showSeasonDialog(selectedSeason);
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userSession.isLoggedIn()) {
                    // The report dialog gets the series id and a fixed type through its arguments
                    // bundle.
                    Bundle bundle = new Bundle();
                    bundle.putString(Placeholders.decode(748), seriesId);
                    bundle.putString(Placeholders.decode(749), Placeholders.decode(750));
                    ReportFragment fragment = new ReportFragment();
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_report));
                    showToast(message);
                    Intent intent = new Intent(SeriesDetailsActivity2.this, SignInActivity.class);
                    intent.putExtra(Placeholders.decode(751), true);
                    startActivity(intent);
                }
            }
        });
        // Sets the initial favourite icon from the database before the toggle listener is
        // attached.
        updateFavIcon();

        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                int message;
                // The state is read from the database on every click rather than cached, so the
                // icon and the stored row cannot drift apart across taps.
                if (favouriteDb.isFavourite(seriesId, Placeholders.decode(752))) {
                    favouriteDb.removeFavourite(seriesId, Placeholders.decode(753));

                    favImage.setImageResource(R.drawable.ic_fav);
                    message = R.string.favourite_remove;
                } else {
                    values.put(Placeholders.decode(754), seriesId);
                    values.put(Placeholders.decode(755), series.getTitle());
                    values.put(Placeholders.decode(756), series.getImage());
                    favouriteDb.addFavourite(Placeholders.decode(757), values, null);

                    favImage.setImageResource(R.drawable.ic_fav_hover);
                    message = R.string.favourite_add;
                }
                showToast(getString(message));
            }
        });

        // Runs after the series fields are bound so the history row gets the loaded title and
        // image.
        saveHistory();

        // After a cast connection change, the current episode is replayed so playEpisode chooses
        // between the cast screen and the local player for the new state. With no episodes, the
        // cover is shown instead.
        castManager.setCastListener(
                new CastManager.CastListener() {
                    @Override
                    public void onConnecting() {

                    }

                    @Override
                    public void onConnectionChanged() {
                        if (!episodes.isEmpty()) {
                            playEpisode(selectedEpisode);
                        } else {
                            showEmbeddedImage(series.getCover());
                        }
                    }
                }
        );
    }

    /**
     * A new adapter is built for each loaded season and the first episode is started
     * automatically. Later taps go through playEpisode, which updates the selection.
     */
    private void setupEpisodes() {

        episodeAdapter = new EpisodeAdapter(this, episodes);
        episodeRecycler.setAdapter(episodeAdapter);
        if (!episodes.isEmpty()) {
            playEpisode(0);
        }
        episodeAdapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playEpisode(position);
            }
        });
    }

    /**
     * Sends the selected episode to the cast receiver and swaps in the cast screen. Only the two
     * direct stream types can be cast; other types show a cast_youtube toast, and an empty episode
     * list shows a stream-not-found toast.
     */
    private void castCurrent() {
        String msg;
        if (!episodes.isEmpty()) {
            Account episode = episodes.get(selectedEpisode);
            if (episode.getType().equals(Placeholders.decode(780)) || episode.getType().equals(Placeholders.decode(781))) {
                String subTitle = episode.getTitle();
                String imageUrl = episode.getImage();

                // The menu item that triggers this is shown only when a session was connected at
                // menu creation, which is what getPlayer().load here relies on.
                castManager.getPlayer().load(buildCastMedia(episode.getUrl(), subTitle, imageUrl));
                Fragment chromeFragment = new ChromecastScreenFragment();
                fragmentManager.beginTransaction().replace(R.id.playerSection, chromeFragment).commitAllowingStateLoss();
                return;
            } else {
                msg = getResources().getString(R.string.cast_youtube);
            }
        } else {
            msg = getString(R.string.stream_not_found);
        }
        showToast(msg);
    }

    private void showCommentDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_comment);
        final EditText commentEditText = (EditText) dialog.findViewById(R.id.edt_comment);
        ImageView commentSend = (ImageView) dialog.findViewById(R.id.image_sent);

        // The keyboard is forced open with the dialog, and the window resizes so the send button
        // stays above it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        commentSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comment = commentEditText.getText().toString();
                // Empty text is ignored without feedback. When offline, the dialog stays open so
                // the typed comment is not lost.
                if (!comment.isEmpty()) {
                    if (NetworkUtil.isConnected(SeriesDetailsActivity2.this)) {
                        postComment(comment);
                        dialog.dismiss();
                    } else {
                        showToast(getString(R.string.conne_msg1));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Chooses the filled or outline heart according to whether this series id is stored as a
     * favourite.
     */
    private void updateFavIcon() {

        if (favouriteDb.isFavourite(seriesId, Placeholders.decode(798))) {
            favImage.setImageResource(R.drawable.ic_fav_hover);
        } else {
            favImage.setImageResource(R.drawable.ic_fav);
        }
    }

    private void saveHistory() {

        // A history row is written only when this id is not already recorded as recent, so
        // revisits leave the existing row untouched.
        if (!favouriteDb.isRecent(seriesId, Placeholders.decode(799))) {
            ContentValues values = new ContentValues();
            values.put(Placeholders.decode(800), seriesId);
            values.put(Placeholders.decode(801), series.getTitle());
            values.put(Placeholders.decode(802), series.getImage());
            values.put(Placeholders.decode(803), Placeholders.decode(804));
            favouriteDb.addRecent(Placeholders.decode(805), values, null);
        }
    }
}
