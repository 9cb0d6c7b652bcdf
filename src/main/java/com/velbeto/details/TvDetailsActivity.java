/*
 * Shows the detail page for one item whose id arrives as an intent extra. onCreate sizes the
 * player area and, when the network is up, calls loadDetails. loadDetails posts an encoded JSON
 * request, fills mediaDetails, relatedItems and comments from the reply, and calls bindDetails
 * once. bindDetails renders the page, picks a player fragment by item type, wires the comment,
 * rating, report, favourite and related actions, records a recent view and installs a cast
 * listener that restores local playback on disconnect. onBackPressed reads isYoutube,
 * isFullscreen, returnToHome and fromExternal to decide how leaving the page behaves.
 */
package com.velbeto.details;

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
import com.velbeto.adapter.HomeChannelAdapter2;
import com.raldazo.app.cast.CastManager;
import com.velbeto.cast.CastMedia;
import com.velbeto.db.FavouriteDatabase;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.dialog.RatingDialogHelper;
import com.velbeto.fragment.ChromecastScreenFragment;
import com.velbeto.fragment.EmbeddedImageFragment;
import com.velbeto.fragment.ExoPlayerFragment;
import com.velbeto.fragment.ReportFragment;
import com.velbeto.model.Comment;
import com.velbeto.model.Product;
import com.velbeto.util.AdHelper;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EventBus;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.velbeto.util.ThemeHelper;
import com.velbeto.util.events.ExitEvent;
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
import com.raldazo.app.albboxl00kale36.AllCommentActivity;
import com.raldazo.app.albboxl00kale36.R;
import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements RatingDialog.RatingListener because bindDetails passes this activity to
 * RatingDialogHelper as the listener, so rating results come back through onRated and onClosed.
 */
public class TvDetailsActivity extends AppCompatActivity implements RatingDialog.RatingListener {
    /**
     * Read only in the non-YouTube branch of onBackPressed; when true, back posts an ExitEvent
     * with exit set to false through the EventBus instead of leaving the page.
     */
    boolean returnToHome = false;
    /**
     * Set to true by bindDetails or by the cast disconnect handler when the YouTube branch is
     * taken; onBackPressed then handles fullscreen first.
     */
    boolean isYoutube = false;
    /**
     * Kept in step by the YouTube fullscreen listener so that a back press can leave fullscreen
     * instead of closing the page.
     */
    public boolean isFullscreen = false;
    /**
     * Set in onCreate when the launching intent carries a particular extra, whatever its value;
     * back then opens MainActivity2 with CLEAR_TOP and finishes this page.
     */
    boolean fromExternal = false;
    /**
     * Created empty in onCreate and filled by loadDetails; bindDetails, castMedia, the favourite
     * toggle, recordView and the cast listener all read from it afterwards.
     */
    Product mediaDetails;
    FavouriteDatabase favouriteDb;
    ProgressDialog progressDialog;
    MainApplication sessionManager;
    FragmentManager fragmentManager;
    Toolbar toolbar;
    FrameLayout playerSection;
    LinearLayout adView;
    /**
     * Half the screen width, set in onCreate; for example, a 1080 px wide screen gives a 1080 x
     * 540 player area and a playerHeight of 540.
     */
    private int playerHeight;
    /**
     * Stays null until YouTube initialization succeeds with wasRestored false, which is why
     * onBackPressed checks it for null before leaving fullscreen.
     */
    private YouTubePlayer youTubePlayer;
    private CastManager castManager;
    /**
     * Item id taken from the intent; it is the key for the details and comment requests,
     * favourites, the recent entry, rating, reporting and the view-all screens.
     */
    String channelId;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    LinearLayout notFoundLayout, relatedLayout;
    RelativeLayout parentLayout;
    WebView webView;
    RatingView ratingView;
    TextView titleView, categoryView, rateView, reportView, relViewAllView,
            comViewAllView, noCommentView, viewsCountView;
    EditText commentInput;
    ImageView editRateView, favImage;
    RecyclerView relatedRecycler, commentRecycler;
    /**
     * Both lists are created empty in onCreate; loadDetails appends to them, and a non-empty
     * postComment reply replaces the contents of comments.
     */
    ArrayList<Product> relatedItems;
    ArrayList<Comment> comments;
    HomeChannelAdapter2 relatedAdapter;
    CommentAdapter commentAdapter;

    /**
     * Argument order matters: castMedia passes getUrl() as url, getTitle() as title and getImage()
     * as cover image.
     */
    private CastMedia buildCastInfo(String url, String title, String cover) {
        // Builds a buffered, movie-type cast item whose content type comes from the URL suffix,
        // with the app name as subtitle and the cover as its image.
        return new CastMedia.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getCastMimeType(url))
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setTitle(title)
                .setSubtitle(getString(R.string.app_name))
                .setImageUrl(cover)
                .build();
    }

    private String getCastMimeType(String url) {
        String mimeType;
        // Suffixes are checked in order and the first match wins; a URL matching neither gets the
        // last value. The url must be non-null, since endsWith on null throws
        // NullPointerException.
        if (url.endsWith(Placeholders.decode(910))) {
            mimeType = Placeholders.decode(911);
        } else if (url.endsWith(Placeholders.decode(912))) {
            mimeType = Placeholders.decode(913);
        } else {
            mimeType = Placeholders.decode(914);
        }
        return mimeType;
    }

    /**
     * Sends a new comment for channelId with the signed-in user's phone and the message, then
     * rebuilds the comment list from the server's reply.
     */
    private void postComment(final String msg) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonBuilder jsonBuilder = new JsonBuilder();
        // Starts from the JSON tree of a fresh JsonBuilder, so the builder's serialized fields go
        // along with the properties added below.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(jsonBuilder);
        jsonObject.addProperty(Placeholders.decode(915), Placeholders.decode(916));
        jsonObject.addProperty(Placeholders.decode(917), channelId);
        jsonObject.addProperty(Placeholders.decode(918), sessionManager.getUserPhone());
        jsonObject.addProperty(Placeholders.decode(919), msg);
        jsonObject.addProperty(Placeholders.decode(920), Placeholders.decode(921));
        jsonObject.addProperty(Placeholders.decode(922), Placeholders.decode(923));
        // The whole JSON object is sent as one encoded string under a single form parameter rather
        // than as separate fields.
        params.put(Placeholders.decode(924), JsonBuilder.encode(jsonObject.toString()));
        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog is shown for the length of the request and is hidden in both
                // onSuccess and onFailure.
                showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgress();
                // new String(byte[]) decodes the body with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    // A missing message key throws JSONException before the toast, so nothing is
                    // shown and the list is left as it was; a missing comment array throws only
                    // after the toast.
                    String success = mainJson.getString(Placeholders.decode(867));
                    showToast(success);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(868));
                    // Only a non-empty array replaces the list. An empty array keeps the comments
                    // already loaded. For example, a reply with 3 comments clears the list and
                    // refills it with those 3.
                    if (jsonArray.length() != 0) {
                        comments.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Comment comment = new Comment();
                            comment.setUserName(object.getString(Placeholders.decode(869)));
                            comment.setText(object.getString(Placeholders.decode(870)));
                            comment.setDate(object.getString(Placeholders.decode(871)));
                            comments.add(comment);
                        }
                    }
                    if (!comments.isEmpty()) {
                        // A new adapter is attached on each successful post instead of notifying
                        // the old one, so the recycler redraws the whole list.
                        commentAdapter = new CommentAdapter(TvDetailsActivity.this, comments);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // A failed post only hides the progress dialog. The comment dialog was already
                // dismissed in showCommentDialog, so the typed text is not kept.
                hideProgress();
            }
        });
    }

    /**
     * videoId is the id extracted from the media URL, not the channel id.
     */
    private void playYoutube(final String videoId) {
        // Each call puts a new YouTube fragment in the player section in place of whatever was
        // there; commitAllowingStateLoss lets the commit go through even after the activity state
        // is saved.
        YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
        fragmentManager.beginTransaction().replace(R.id.playerSection, playerFragment).commitAllowingStateLoss();
        // Initialization is asynchronous and uses the API key from string resources; playback
        // starts only in the success callback.
        playerFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // A failure is only logged, which leaves the empty YouTube fragment in the player
                // area.
                String errorMessage = youTubeInitializationResult.toString();
                Log.d(Placeholders.decode(872), errorMessage);
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // When the player is restored, the field and listeners are not set again, so
                // youTubePlayer can stay null in that case.
                if (!wasRestored) {
                    youTubePlayer = player;
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    youTubePlayer.loadVideo(videoId);
                    youTubePlayer.play();
                    youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean fullscreen) {
                            isFullscreen = fullscreen;
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the item for channelId and fills mediaDetails, relatedItems and comments, then binds the
     * page once.
     */
    private void loadDetails() {
        // Requests the details of channelId with a single encoded JSON parameter; the reply
        // carries the item, its related items and its comments in one array.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonBuilder jsonBuilder = new JsonBuilder();
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(jsonBuilder);
        jsonObject.addProperty(Placeholders.decode(896), Placeholders.decode(897));
        jsonObject.addProperty(Placeholders.decode(898), channelId);
        params.put(Placeholders.decode(899), JsonBuilder.encode(jsonObject.toString()));
        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The content is hidden and the spinner shown while the request runs, so
                // half-filled views are never seen.
                progressBar.setVisibility(View.VISIBLE);
                parentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The content is made visible before parsing, so a JSONException below leaves the
                // page visible but unbound.
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
                String response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray(Placeholders.decode(846));
                    // Every element without the not-found key overwrites mediaDetails and appends
                    // its related items and comments, so the last such element decides the bound
                    // details.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Only the presence of this key is tested, not its value; any element
                            // that has it shows the not-found layout.
                            if (object.has(Placeholders.decode(847))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                // getString throws JSONException when any key is missing; the
                                // catch below then prints the trace and bindDetails is never
                                // reached.
                                mediaDetails.setId(object.getString(Placeholders.decode(848)));
                                mediaDetails.setTitle(object.getString(Placeholders.decode(849)));
                                mediaDetails.setDescription(object.getString(Placeholders.decode(850)));
                                mediaDetails.setCategoryName(object.getString(Placeholders.decode(851)));
                                mediaDetails.setCategoryId(object.getString(Placeholders.decode(852)));
                                mediaDetails.setRate(object.getString(Placeholders.decode(853)));
                                mediaDetails.setImage(object.getString(Placeholders.decode(854)));
                                mediaDetails.setUrl(object.getString(Placeholders.decode(855)));
                                mediaDetails.setType(object.getString(Placeholders.decode(856)));
                                mediaDetails.setViews(object.getString(Placeholders.decode(857)));
                                mediaDetails.setThumbnail(object.getString(Placeholders.decode(858)));

                                //related items
                                JSONArray relArray = object.getJSONArray(Placeholders.decode(859));
                                // An empty related array leaves relatedItems empty, which makes
                                // bindDetails hide the related section.
                                if (relArray.length() != 0) {
                                    for (int j = 0; j < relArray.length(); j++) {
                                        JSONObject relObject = relArray.getJSONObject(j);
                                        Product model = new Product();
                                        model.setId(relObject.getString(Placeholders.decode(860)));
                                        model.setTitle(relObject.getString(Placeholders.decode(861)));
                                        model.setImage(relObject.getString(Placeholders.decode(862)));
                                        relatedItems.add(model);
                                    }
                                }
                                //comments
                                JSONArray comArray = object.getJSONArray(Placeholders.decode(863));
                                if (comArray.length() != 0) {
                                    for (int j = 0; j < comArray.length(); j++) {
                                        JSONObject comObject = comArray.getJSONObject(j);
                                        Comment comment = new Comment();
                                        comment.setUserName(comObject.getString(Placeholders.decode(864)));
                                        comment.setText(comObject.getString(Placeholders.decode(865)));
                                        comment.setDate(comObject.getString(Placeholders.decode(866)));
                                        comments.add(comment);
                                    }
                                }
                            }
                        }
                        // Runs once after the loop if any item was read; with only not-found
                        // items the content is hidden.
                        if (mediaDetails.getId() != null) {
                            bindDetails();
                        } else {
                            parentLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty result array means no item, so the spinner and content are
                        // hidden and the not-found layout is shown.
                        progressBar.setVisibility(View.GONE);
                        parentLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // A network or HTTP failure is shown the same way as an empty result: the
                // not-found layout appears and there is no retry.
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads back the fields as loadDetails stored them: the title from getTitle, the category from
     * getCategoryName, the rate from getRate, the view count from getViews.
     */
    private void bindDetails() {
        // setTitle sets the activity and action bar title, while titleView shows the same text in
        // the page, marquee-selected by onCreate.
        setTitle(mediaDetails.getTitle());
        titleView.setText(mediaDetails.getTitle());
        categoryView.setText(mediaDetails.getCategoryName());
        rateView.setText(mediaDetails.getRate());
        // getRate must hold a float string such as "4.5", or parseFloat throws
        // NumberFormatException.
        ratingView.setRating(Float.parseFloat(mediaDetails.getRate()));
        // getViews must parse as an int, for example "1500" gives 1500 for formatCount.
        viewsCountView.setText(getString(R.string.count, NetworkUtil.formatCount(Integer.valueOf(mediaDetails.getViews()))));

        //webView
        final String mimeType = Placeholders.decode(900);
        final String encoding = Placeholders.decode(901);
        String text = mediaDetails.getDescription();
        // Boolean.parseBoolean gives true only for "true", ignoring case, so any other resource
        // value picks the second direction value.
        String direction = Boolean.parseBoolean(getResources().getString(R.string.isRTL)) ? Placeholders.decode(902) : Placeholders.decode(903);
        //noinspection StringBufferReplaceableByString
        StringBuilder builder = new StringBuilder();
        builder.append(Placeholders.decode(904));
        builder.append(direction);
        builder.append(Placeholders.decode(905));
        builder.append(text);
        builder.append(Placeholders.decode(906));
        final String html = builder.toString();
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);

        //load player
        Fragment fragment;
        String type = mediaDetails.getType();
        // The player is chosen by getType(): the first type plays in ExoPlayer, or shows the
        // cast screen when a cast session is already connected.
        if (type.equals(Placeholders.decode(907))) {
            // Connection state is checked only at bind time; later changes are handled by the cast
            // listener set at the end of this method.
            fragment = castManager.isConnected() ? new ChromecastScreenFragment() : ExoPlayerFragment.newInstance(mediaDetails.getUrl());
            fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
        } else if (type.equals(Placeholders.decode(908))) {
            isYoutube = true;
            // Receives the video id that NetworkUtil.getYoutubeId pulls out of the media URL, not
            // the channel id.
            playYoutube(NetworkUtil.getYoutubeId(mediaDetails.getUrl()));
        } else {
            // Any other type shows EmbeddedImageFragment built from the URL and image, with the
            // flag set to true.
            fragment = EmbeddedImageFragment.newInstance(mediaDetails.getUrl(), mediaDetails.getImage(), true);
            fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
        }

        //related
        if (!relatedItems.isEmpty()) {
            // The adapter and listener are set only when related items exist; an empty list hides
            // the whole related section instead.
            relatedAdapter = new HomeChannelAdapter2(TvDetailsActivity.this, relatedItems);
            relatedRecycler.setAdapter(relatedAdapter);
            relatedAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The clicked position indexes relatedItems to get the id for a new details
                    // page. With CLEAR_TOP, any activities above an existing instance in the task
                    // are cleared.
                    String id = relatedItems.get(position).getId();
                    Intent intent = new Intent(TvDetailsActivity.this, TvDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Placeholders.decode(873), id);
                    startActivity(intent);
                }
            });
        } else {
            relatedLayout.setVisibility(View.GONE);
        }

        //comment
        if (!comments.isEmpty()) {
            commentAdapter = new CommentAdapter(TvDetailsActivity.this, comments);
            commentRecycler.setAdapter(commentAdapter);
        } else {
            noCommentView.setVisibility(View.VISIBLE);
        }
        // onCreate makes commentInput clickable but not focusable, so a tap opens the comment
        // dialog instead of the keyboard.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commenting, rating and reporting are all gated on isLoggedIn(); when it is
                // false the user gets a toast and is sent to SignInActivity with a boolean extra.
                if (sessionManager.isLoggedIn()) {
                    showCommentDialog();
                } else {
                    String msg = TvDetailsActivity.this.getString(R.string.login_first, getString(R.string.login_first_comment));
                    showToast(msg);
                    Intent intent = new Intent(TvDetailsActivity.this, SignInActivity.class);
                    intent.putExtra(Placeholders.decode(874), true);
                    startActivity(intent);
                }
            }
        });

        //view all comments
        comViewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent comIntent = new Intent(TvDetailsActivity.this, AllCommentActivity.class);
                comIntent.putExtra(Placeholders.decode(875), channelId);
                comIntent.putExtra(Placeholders.decode(876), Placeholders.decode(877));
                startActivity(comIntent);
            }
        });

        relViewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent relIntent = new Intent(TvDetailsActivity.this, RelatedMovieActivity.class);
                relIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                relIntent.putExtra(Placeholders.decode(878), channelId);
                // Passes getCategoryId() along with the item id to the related list.
                relIntent.putExtra(Placeholders.decode(879), mediaDetails.getCategoryId());
                startActivity(relIntent);
            }
        });

        //rate
        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    // The dialog gets channelId and a fixed type value; a submitted rating comes
                    // back through onRated.
                    RatingDialogHelper.show(TvDetailsActivity.this,
                            TvDetailsActivity.this, channelId, Placeholders.decode(880));
                } else {
                    String msg = TvDetailsActivity.this.getString(R.string.login_first, getString(R.string.login_first_rate));
                    showToast(msg);
                    Intent intent = new Intent(TvDetailsActivity.this, SignInActivity.class);
                    intent.putExtra(Placeholders.decode(881), true);
                    startActivity(intent);
                }
            }
        });

        //report
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sessionManager.isLoggedIn()) {
                    // The report sheet gets the item id and a fixed type value as fragment
                    // arguments.
                    Bundle args = new Bundle();
                    args.putString(Placeholders.decode(882), channelId);
                    args.putString(Placeholders.decode(883), Placeholders.decode(884));
                    ReportFragment reportFragment = new ReportFragment();
                    reportFragment.setArguments(args);
                    reportFragment.show(getSupportFragmentManager(), reportFragment.getTag());
                } else {
                    String msg = TvDetailsActivity.this.getString(R.string.login_first, getString(R.string.login_first_report));
                    showToast(msg);
                    Intent intent = new Intent(TvDetailsActivity.this, SignInActivity.class);
                    intent.putExtra(Placeholders.decode(885), true);
                    startActivity(intent);
                }
            }
        });

        //check fav status
        updateFavIcon();
        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the favourite state keyed by channelId. Removing sets the plain icon;
                // adding stores the id, title and image and sets the highlighted icon, and each
                // case shows a toast.
                ContentValues values = new ContentValues();
                if (favouriteDb.isFavourite(channelId, Placeholders.decode(886))) {
                    favouriteDb.removeFavourite(channelId, Placeholders.decode(887));
                    favImage.setImageResource(R.drawable.ic_fav);
                    showToast(TvDetailsActivity.this.getString(R.string.favourite_remove));
                } else {
                    values.put(Placeholders.decode(888), channelId);
                    values.put(Placeholders.decode(889), mediaDetails.getTitle());
                    values.put(Placeholders.decode(890), mediaDetails.getImage());
                    favouriteDb.addFavourite(Placeholders.decode(891), values, null);
                    favImage.setImageResource(R.drawable.ic_fav_hover);
                    showToast(TvDetailsActivity.this.getString(R.string.favourite_add));
                }
            }
        });

        //record view
        recordView();

        //chrome cast
        castManager.setCastListener(new CastManager.CastListener() {
            @Override
            public void onConnecting() {
            }

            // Rebuilds local playback the way bindDetails does, without the cast check, because
            // the session has just ended.
            @Override
            public void onDisconnected() {
                Fragment fragment;
                String type = mediaDetails.getType();
                if (type.equals(Placeholders.decode(892))) {
                    fragment = ExoPlayerFragment.newInstance(mediaDetails.getUrl());
                    fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
                } else if (type.equals(Placeholders.decode(893))) {
                    isYoutube = true;
                    String videoId = NetworkUtil.getYoutubeId(mediaDetails.getUrl());
                    playYoutube(videoId);
                } else {
                    fragment = EmbeddedImageFragment.newInstance(mediaDetails.getUrl(), mediaDetails.getImage(), true);
                    fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Sends the current item to the cast receiver when its type matches the checked value; any
     * other type only gets a toast.
     */
    private void castMedia() {
        if (mediaDetails.getType().equals(Placeholders.decode(909))) {
            // getPlayer() is used directly; the cast play menu item is shown only when a session
            // was connected at menu creation.
            castManager.getPlayer().load(buildCastInfo(mediaDetails.getUrl(),
                    mediaDetails.getTitle(), mediaDetails.getImage()));
            // After the load, the local player is swapped for ChromecastScreenFragment so the page
            // shows the cast screen instead of playing locally.
            Fragment fragment = new ChromecastScreenFragment();
            fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
        } else {
            showToast(getResources().getString(R.string.cast_youtube));
        }
    }

    /**
     * Opens a translucent comment dialog with the keyboard shown and the window resized around it.
     */
    private void showCommentDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_comment);
        final EditText input = (EditText) dialog.findViewById(R.id.edt_comment);
        final ImageView image = (ImageView) dialog.findViewById(R.id.image_sent);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = input.getText().toString();
                // Empty text is ignored and the dialog stays open; text made only of spaces is not
                // empty, so " " is posted.
                if (!msg.isEmpty()) {
                    if (NetworkUtil.isConnected(TvDetailsActivity.this)) {
                        postComment(msg);
                        // The dialog closes as soon as the request starts; the result arrives
                        // later as a toast and a refreshed list.
                        dialog.dismiss();
                    } else {
                        showToast(TvDetailsActivity.this.getString(R.string.conne_msg1));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Chooses the highlighted icon when channelId is stored as a favourite, and the plain icon
     * otherwise.
     */
    private void updateFavIcon() {
        if (favouriteDb.isFavourite(channelId, Placeholders.decode(926))) {
            favImage.setImageResource(R.drawable.ic_fav_hover);
        } else {
            favImage.setImageResource(R.drawable.ic_fav);
        }
    }

    /**
     * Adds a recent entry only if channelId is not already recent, so reopening an item does not
     * add duplicates; it stores the id, title, thumbnail and a fixed type value.
     */
    private void recordView() {
        if (!favouriteDb.isRecent(channelId, Placeholders.decode(927))) {
            ContentValues values = new ContentValues();
            values.put(Placeholders.decode(928), channelId);
            values.put(Placeholders.decode(929), mediaDetails.getTitle());
            values.put(Placeholders.decode(930), mediaDetails.getThumbnail());
            values.put(Placeholders.decode(931), Placeholders.decode(932));
            favouriteDb.addRecent(Placeholders.decode(933), values, null);
        }
    }

    //OnRated
    @Override
    public void onRated(String newRating) {
        // newRating must parse as a float, or parseFloat throws NumberFormatException; both views
        // are updated locally without reloading the details.
        ratingView.setRating(Float.parseFloat(newRating));
        rateView.setText(newRating);
    }

    //OnCloseClicked
    @Override
    public void onClosed() {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so the library's font handling
        // applies to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void showToast(String msg) {
        Toast.makeText(TvDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is cancelable, so the user can dismiss it while the request keeps running.
     */
    public void showProgress() {
        progressDialog.setMessage(TvDetailsActivity.this.getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgress() {
        // Safe to call when no dialog is showing, since both success and failure paths call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // For YouTube items, a back press first leaves fullscreen and is consumed; only a later
        // press leaves the page.
        if (isYoutube) {
            if (isFullscreen && youTubePlayer != null) {
                youTubePlayer.setFullscreen(false);
            } else if (fromExternal) {
                Intent intent = new Intent(TvDetailsActivity.this, MainActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            if (returnToHome) {
                // Posts the event without finishing, so this activity stays open unless the
                // event's receivers act on it.
                ExitEvent event = new ExitEvent();
                event.setExit(false);
                EventBus.getInstance().post(event);
            } else if (fromExternal) {
                Intent intent = new Intent(TvDetailsActivity.this, MainActivity2.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the theme helper and the view lookups; the EventBus
        // registration here is matched by the unregister in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_details);
        ThemeHelper.apply(this);
        EventBus.getInstance().register(TvDetailsActivity.this);
        ThemeHelper.applyFadingEdge(this, (FadingEdgeLayout) findViewById(R.id.feRecent));


        adView = (LinearLayout) findViewById(R.id.adView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The cast manager is set up before loading, since bindDetails, castMedia and the menu all
        // use it.
        castManager = CastManager.getInstance(this).init();
        Intent intent = getIntent();
        // channelId is null when the extra is missing; it is then sent as is in every request.
        channelId = intent.getStringExtra(Placeholders.decode(894));
        if (intent.hasExtra(Placeholders.decode(895))) {
            fromExternal = true;
        }

        relatedItems = new ArrayList<>();
        comments = new ArrayList<>();
        mediaDetails = new Product();
        progressDialog = new ProgressDialog(this);
        sessionManager = MainApplication.getInstance();
        favouriteDb = new FavouriteDatabase(this);
        fragmentManager = getSupportFragmentManager();

        parentLayout = (RelativeLayout) findViewById(R.id.lytParent);
        relatedLayout = (LinearLayout) findViewById(R.id.lytRelated);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);

        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        webView = (WebView) findViewById(R.id.webView);
        ratingView = (RatingView) findViewById(R.id.ratingView);
        commentInput = (EditText) findViewById(R.id.editText_comment_md);
        titleView = (TextView) findViewById(R.id.textTitle);
        categoryView = (TextView) findViewById(R.id.textCategory);
        rateView = (TextView) findViewById(R.id.textRate);
        reportView = (TextView) findViewById(R.id.textReport);
        relViewAllView = (TextView) findViewById(R.id.textRelViewAll);
        comViewAllView = (TextView) findViewById(R.id.textComViewAll);
        noCommentView = (TextView) findViewById(R.id.textView_noComment_md);
        viewsCountView = (TextView) findViewById(R.id.textViews);
        playerSection = (FrameLayout) findViewById(R.id.playerSection);
        int screenWidth = NetworkUtil.getScreenWidth(this);
        // Sizes the player area to full width and half that height, for example 720 x 360 on a 720
        // px wide screen.
        playerSection.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 2));
        playerHeight = playerSection.getLayoutParams().height;
        relatedRecycler = (RecyclerView) findViewById(R.id.rv_related);
        commentRecycler = (RecyclerView) findViewById(R.id.rv_comment);
        commentInput.setClickable(true);
        // Prevents the comment field from taking focus or opening the keyboard; taps go to the
        // click listener set in bindDetails.
        commentInput.setFocusable(false);
        titleView.setSelected(true);
        editRateView = (ImageView) findViewById(R.id.imageEditRate);
        favImage = (ImageView) findViewById(R.id.imageFav);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Both recyclers sit inside the NestedScrollView with nested scrolling off, so the outer
        // view does all the scrolling.
        relatedRecycler.setHasFixedSize(true);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setFocusable(false);
        relatedRecycler.setNestedScrollingEnabled(false);
        commentRecycler.setHasFixedSize(true);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentRecycler.setFocusable(false);
        commentRecycler.setNestedScrollingEnabled(false);

        AdHelper.showBanner(this, adView);
        // Loads only when a connection is present; otherwise a toast is shown and the page stays
        // as laid out, with no retry.
        if (NetworkUtil.isConnected(TvDetailsActivity.this)) {
            loadDetails();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setupMenu runs before the menu is inflated; the cast play item is shown only if a
        // session was connected when the menu was created.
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
        // Matches the register call in onCreate so the bus drops its reference to this finished
        // activity.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_cast_play:
                // Cast playback is started only from this menu item.
                castMedia();
                break;
            case android.R.id.home:
                // The Up button goes through onBackPressed, so it follows the same fullscreen and
                // external-launch rules as the back key.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume requests focus on the view_fake view, so focus is placed on that view
        // whenever the page returns.
        findViewById(R.id.view_fake).requestFocus();
    }
}
