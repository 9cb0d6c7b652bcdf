/*
 * Shows the detail screen for one TV item. onCreate reads a content id from the launching intent
 * and posts a request for it. loadDetails fills a shared TvShow and the related and comment lists
 * from the JSON reply, then populateViews binds them to the views and picks a player fragment. The
 * player section holds an ExoPlayer, Chromecast screen, YouTube player or embedded image fragment,
 * chosen by the item's type and the CastManager's connection state; cast disconnects and the cast
 * menu item swap it later. Comment, rating, report and favourite listeners are only attached in
 * populateViews, so those controls do nothing until details have loaded.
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
import com.raldazo.app.adapter.ChannelAdapter2;
import com.raldazo.app.adapter.CommentAdapter;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.dialog.RatingDialogHelper;
import com.raldazo.app.cast.CastInfo;
import com.raldazo.app.cast.CastManager;
import com.raldazo.app.fragment.ChromecastScreenFragment;
import com.raldazo.app.fragment.EmbeddedImageFragment;
import com.raldazo.app.fragment.ExoPlayerFragment;
import com.velbeto.fragment.ReportFragment;
import com.raldazo.app.model.Comment;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.storage.FavouriteDatabase;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.GlobalBus;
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

public class TVDetailsActivity extends AppCompatActivity implements RatingDialog.RatingListener {

    /**
     * Shown only while postComment's request runs; loadDetails uses progressBar instead.
     */
    ProgressDialog progressDialog;
    MyApplication myApplication;
    FavouriteDatabase favouriteDb;

    Toolbar toolbar;
    FrameLayout playerSection;
    LinearLayout adView;

    private FragmentManager fragmentManager;
    private int playerHeight;
    private YouTubePlayer youTubePlayer;
    private CastManager castManager;

    ProgressBar progressBar;
    LinearLayout notFoundLayout;
    NestedScrollView scrollView;
    RelativeLayout parentLayout;

    WebView webView;
    RatingView ratingView;
    TextView titleView, categoryView, rateView, reportView, relatedViewAllView, commentViewAllView, noCommentView, viewCountView;
    ImageView editRateImage, favImage;
    RecyclerView relatedRecycler, commentRecycler;
    EditText commentEditText;

    /**
     * Filled in place by loadDetails. Its id stays null until an entry without the
     * Placeholders.decode(1502) key is parsed, and that null check decides whether populateViews
     * runs.
     */
    TvShow video;
    /**
     * Created once in onCreate and only appended to by loadDetails. Each adapter is built over
     * this same list object.
     */
    ArrayList<TvShow> relatedList;
    /**
     * Appended to by loadDetails. It is cleared and refilled by postComment (only when the reply
     * is non-empty) and by onCommentEvent.
     */
    ArrayList<Comment> commentList;
    ChannelAdapter2 relatedAdapter;
    CommentAdapter commentAdapter;

    LinearLayout relatedLayout;

    /**
     * Read from the launching intent and used as the key for the details request, comments,
     * rating, report, favourites and history.
     */
    String contentId;
    boolean exitPromptEnabled = false;
    /**
     * Set when a YouTube player is started. onBackPressed then takes the branch that can leave
     * fullscreen first.
     */
    boolean isYoutube = false;
    /**
     * isFullscreen follows the YouTube player's fullscreen listener. openMainOnBack is set when
     * the launching intent carries the Placeholders.decode(1160) extra.
     */
    public boolean isFullscreen = false, openMainOnBack = false;


    /**
     * Builds a buffered movie CastInfo with the app name as subtitle and the content type from
     * getSourceType. It is only called from startCasting.
     */
    private CastInfo buildCastInfo(String url, String title, String imgUrl) {
        return new CastInfo.CastInfoBuilder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getSourceType(url))
                .setMediaType(MediaMetadata.MEDIA_TYPE_MOVIE)
                .setTitle(title).setSubtitle(getString(R.string.app_name))
                .setImageUrl(imgUrl).build();
    }

    // Picks the cast content type from the URL's ending
    private String getSourceType(String url) {
        // The first matching suffix wins, and any URL matching neither suffix gets the third
        // value.
        return url.endsWith(Placeholders.decode(1565)) ? Placeholders.decode(1566) : (url.endsWith(Placeholders.decode(1567)) ? Placeholders.decode(1568) : Placeholders.decode(1569));
    }

    /**
     * Sends a new comment for contentId with the user's country code. The reply carries a message
     * to toast and the item's full comment list, which replaces the shown comments.
     */
    private void postComment(final String commentText) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        ApiRequest apiRequest = new ApiRequest();
        // Starts from the Gson tree of a fresh ApiRequest, so its serialized fields travel with
        // the properties added below.
        JsonObject object = (JsonObject) gson.toJsonTree(apiRequest);
        object.addProperty(Placeholders.decode(1570), Placeholders.decode(1571));
        object.addProperty(Placeholders.decode(1572), contentId);
        object.addProperty(Placeholders.decode(1573), myApplication.getCountryCode());
        object.addProperty(Placeholders.decode(1574), commentText);
        object.addProperty(Placeholders.decode(1575), Placeholders.decode(1576));
        object.addProperty(Placeholders.decode(1577), Placeholders.decode(1578));

        // The whole object, passed through ApiRequest.encode, goes out as one form parameter.
        params.put(Placeholders.decode(1579), ApiRequest.encode(object.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hides the dialog before parsing, so a malformed reply cannot leave it on screen.
                hideProgress();
                // Decodes with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject object1 = new JSONObject(response);
                    String message = object1.getString(Placeholders.decode(1522));
                    showToast(message);

                    JSONArray array2 = object1.getJSONArray(Placeholders.decode(1523));
                    // An empty array keeps the existing comments. For example, a reply with []
                    // after three loaded comments still shows those three.
                    if (array2.length() != 0) {
                        commentList.clear();
                        for (int j = 0; j < array2.length(); j++) {
                            JSONObject object2 = array2.getJSONObject(j);
                            Comment comment = new Comment();
                            comment.setUserName(object2.getString(Placeholders.decode(1524)));
                            comment.setText(object2.getString(Placeholders.decode(1525)));
                            comment.setDate(object2.getString(Placeholders.decode(1526)));
                            commentList.add(comment);
                        }
                    }

                    if (!commentList.isEmpty()) {
                        // Builds a new adapter over the refilled list rather than notifying the
                        // old one.
                        commentAdapter = new CommentAdapter(TVDetailsActivity.this, commentList);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the dialog is hidden and no message is shown. The input dialog
                // was already dismissed by showCommentDialog, so the typed text is gone.
                hideProgress();
            }
        });
    }

    /**
     * Each call puts a fresh YouTube fragment in the player section, then initializes it with the
     * API key from resources.
     */
    private void playYoutubeVideo(final String videoId) {
        YouTubePlayerSupportFragment playerSupportFragment = YouTubePlayerSupportFragment.newInstance();
        // commitAllowingStateLoss lets this run from async callbacks after state has been saved,
        // at the cost of losing the transaction if the activity is restored.
        fragmentManager.beginTransaction().replace(R.id.playerSection, playerSupportFragment).commitAllowingStateLoss();
        playerSupportFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                String errorMessage = youTubeInitializationResult.toString();
                Log.d(Placeholders.decode(1527), errorMessage);
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // On a restored player, the reference is not stored and the video is not reloaded,
                // so youTubePlayer keeps its earlier value (null if none was set).
                if (!wasRestored) {
                    youTubePlayer = player;
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    youTubePlayer.loadVideo(videoId);
                    youTubePlayer.play();
                    // Keeps isFullscreen current, so onBackPressed can leave fullscreen instead of
                    // closing the screen.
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
     * Requests the item's details for contentId and parses one JSON array whose entries carry the
     * item fields plus arrays of related shows and comments.
     */
    private void loadDetails() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        ApiRequest apiRequest = new ApiRequest();
        JsonObject object = (JsonObject) gson.toJsonTree(apiRequest);
        object.addProperty(Placeholders.decode(1551), Placeholders.decode(1552));
        object.addProperty(Placeholders.decode(1553), contentId);
        params.put(Placeholders.decode(1554), ApiRequest.encode(object.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Hides the content behind the spinner until a reply or failure arrives.
                progressBar.setVisibility(View.VISIBLE);
                parentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);

                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array1 = object.getJSONArray(Placeholders.decode(1501));

                    // Every entry writes into the same video object, so with several entries the
                    // last one's fields win. Related shows and comments from all entries pile up
                    // in their lists. populateViews runs once after the loop if any entry set the
                    // video.
                    if (array1.length() > 0) {
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject object1 = array1.getJSONObject(i);
                            // An entry with this key marks not found, but the loop still goes on
                            // to the remaining entries.
                            if (object1.has(Placeholders.decode(1502))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                video.setId(object1.getString(Placeholders.decode(1503)));
                                video.setTitle(object1.getString(Placeholders.decode(1504)));
                                video.setDescription(object1.getString(Placeholders.decode(1505)));
                                video.setCategoryName(object1.getString(Placeholders.decode(1506)));
                                video.setCategoryId(object1.getString(Placeholders.decode(1507)));
                                video.setRate(object1.getString(Placeholders.decode(1508)));
                                video.setImage(object1.getString(Placeholders.decode(1509)));
                                video.setUrl(object1.getString(Placeholders.decode(1510)));
                                video.setType(object1.getString(Placeholders.decode(1511)));
                                video.setViews(object1.getString(Placeholders.decode(1512)));
                                video.setThumbnail(object1.getString(Placeholders.decode(1513)));

                                JSONArray array2 = object1.getJSONArray(Placeholders.decode(1514));
                                if (array2.length() != 0) {
                                    for (int j = 0; j < array2.length(); j++) {
                                        JSONObject object2 = array2.getJSONObject(j);
                                        TvShow show = new TvShow();
                                        // Related shows get only id, title and image, which is all
                                        // the related adapter and click handler read here.
                                        show.setId(object2.getString(Placeholders.decode(1515)));
                                        show.setTitle(object2.getString(Placeholders.decode(1516)));
                                        show.setImage(object2.getString(Placeholders.decode(1517)));
                                        relatedList.add(show);
                                    }
                                }

                                JSONArray array3 = object1.getJSONArray(Placeholders.decode(1518));
                                if (array3.length() != 0) {
                                    for (int j = 0; j < array3.length(); j++) {
                                        JSONObject object2 = array3.getJSONObject(j);
                                        Comment comment = new Comment();
                                        comment.setUserName(object2.getString(Placeholders.decode(1519)));
                                        comment.setText(object2.getString(Placeholders.decode(1520)));
                                        comment.setDate(object2.getString(Placeholders.decode(1521)));
                                        commentList.add(comment);
                                    }
                                }
                            }
                        }
                        // A null id means no entry set the item, e.g. a single not-found entry, so
                        // the content stays hidden and only the not-found layout shows.
                        if (video.getId() != null) {
                            populateViews();
                        } else {
                            parentLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty array is treated like a failed request.
                        progressBar.setVisibility(View.GONE);
                        parentLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // On a parse error the spinner is already hidden and the content layout
                    // visible, with whatever fields were set before the failure.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure gives the same result as an empty reply.
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binds the loaded item to the views, picks the player and attaches every interactive
     * listener. It runs once per successful loadDetails.
     */
    private void populateViews() {
        setTitle(video.getTitle());
        titleView.setText(video.getTitle());
        categoryView.setText(video.getCategoryName());
        rateView.setText(video.getRate());
        // The rate must parse as a float and the view count as an int, otherwise these lines throw
        // before the rest of the screen is set up.
        ratingView.setRating(Float.parseFloat(video.getRate()));
        viewCountView.setText(getString(R.string.count, NetworkUtil.formatCount(Integer.parseInt(video.getViews()))));

        String mimeType = Placeholders.decode(1555);
        String encoding = Placeholders.decode(1556);
        String description = video.getDescription();
        // The isRTL resource string is parsed as a boolean to choose between two direction values.
        String direction = Boolean.parseBoolean(getResources().getString(R.string.isRTL)) ? Placeholders.decode(1557) : Placeholders.decode(1558);
        // Wraps the description between fixed pieces around the chosen direction value, then loads
        // it with a null base and history URL.
        String webText = Placeholders.decode(1559) + direction + Placeholders.decode(1560) + description + Placeholders.decode(1561);
        webView.loadDataWithBaseURL(null, webText, mimeType, encoding, null);

        Fragment fragment;
        String type = video.getType();
        // Dispatch by type: Placeholders.decode(1562) gets ExoPlayer (or the cast screen if
        // already connected), Placeholders.decode(1563) gets YouTube, and any other type gets the
        // embedded image fragment.
        if (type.equals(Placeholders.decode(1562))) {
            // When already connected only the cast screen is shown; media is sent to the receiver
            // by startCasting.
            fragment = castManager.isConnected() ? new ChromecastScreenFragment() : ExoPlayerFragment.newInstance(video.getUrl());
            fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
        } else if (type.equals(Placeholders.decode(1563))) {
            isYoutube = true;
            playYoutubeVideo(NetworkUtil.getYoutubeId(video.getUrl()));
        } else {
            fragment = EmbeddedImageFragment.newInstance(video.getUrl(), video.getImage(), true);
            fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
        }

        if (!relatedList.isEmpty()) {
            relatedAdapter = new ChannelAdapter2(this, relatedList);
            relatedRecycler.setAdapter(relatedAdapter);
            relatedAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Opens the tapped related show in this same activity under the extra key
                    // onCreate reads. FLAG_ACTIVITY_CLEAR_TOP clears an existing instance in the
                    // task instead of stacking another copy.
                    String id = relatedList.get(position).getId();
                    Intent intent = new Intent(TVDetailsActivity.this, TVDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Placeholders.decode(1159), id);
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

        // The field is not focusable (see onCreate), so a tap reaches this listener instead of
        // opening the keyboard. Guests get a toast and the sign-in screen with the
        // Placeholders.decode(1468) extra set to true.
        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApplication.isLoggedIn()) {
                    showCommentDialog();
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_comment));
                    showToast(message);
                    startActivity(new Intent(TVDetailsActivity.this, SignInActivity.class).putExtra(Placeholders.decode(1468), true));
                }
            }
        });

        // View ALl Comments
        commentViewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same content type, Placeholders.decode(1532), that onCommentEvent
                // filters on, so comment lists posted back from that screen replace this one's.
                startActivity(new Intent(TVDetailsActivity.this, AllCommentActivity.class)
                        .putExtra(Placeholders.decode(1014), contentId)
                        .putExtra(Placeholders.decode(1015), Placeholders.decode(1532)));
            }
        });

        // View ALl Related Channel
        relatedViewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the item's category id, which only exists after loading, so this listener
                // must be attached here.
                startActivity(new Intent(TVDetailsActivity.this, RelatedAllChannelActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra(Placeholders.decode(1216), contentId)
                        .putExtra(Placeholders.decode(1217), video.getCategoryId()));
            }
        });

        // Rating View
        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApplication.isLoggedIn()) {
                    // This activity is passed as the RatingListener, so a submitted rating comes
                    // back through setRatingText.
                    RatingDialogHelper.show(TVDetailsActivity.this, TVDetailsActivity.this, contentId, Placeholders.decode(1535));
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_rate));
                    showToast(message);
                    startActivity(new Intent(TVDetailsActivity.this, SignInActivity.class).putExtra(Placeholders.decode(1468), true));
                }
            }
        });

        // Report
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myApplication.isLoggedIn()) {
                    // The report sheet receives the content id and a fixed type under keys
                    // Placeholders.decode(256) and Placeholders.decode(257).
                    Bundle bundle = new Bundle();
                    bundle.putString(Placeholders.decode(256), contentId);
                    bundle.putString(Placeholders.decode(257), Placeholders.decode(1539));
                    ReportFragment reportFragment = new ReportFragment();
                    reportFragment.setArguments(bundle);
                    reportFragment.show(getSupportFragmentManager(), reportFragment.getTag());
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_report));
                    showToast(message);
                    startActivity(new Intent(TVDetailsActivity.this, SignInActivity.class).putExtra(Placeholders.decode(1468), true));
                }
            }
        });

        // Sets the icon from the database before the listener exists, so it is correct on first
        // show.
        updateFavouriteIcon();
        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rechecks the database instead of a cached flag. Add and remove use the
                // same type key, and values are only filled when adding.
                ContentValues values = new ContentValues();
                if (favouriteDb.isFavourite(contentId, Placeholders.decode(1546))) {
                    favouriteDb.removeFavourite(contentId, Placeholders.decode(1546));
                    favImage.setImageResource(R.drawable.ic_fav);
                    showToast(getString(R.string.favourite_remove));
                } else {
                    values.put(Placeholders.decode(1543), contentId);
                    values.put(Placeholders.decode(1544), video.getTitle());
                    values.put(Placeholders.decode(1545), video.getImage());
                    favouriteDb.addFavourite(Placeholders.decode(1546), values, null);
                    favImage.setImageResource(R.drawable.ic_fav_hover);
                    showToast(getString(R.string.favourite_add));
                }
            }
        });

        // Runs only after a successful load, so items that failed to load are never recorded.
        saveToHistory();
        // Replaces any earlier listener on the shared CastManager. On disconnect it rebuilds the
        // local player by the same type dispatch, without the connection check.
        castManager.setCastListener(new CastManager.CastListener() {
            @Override public void onConnected() { }

            @Override
            public void onDisconnected() {
                Fragment fragment;
                String type = video.getType();
                if (type.equals(Placeholders.decode(1562))) {
                    fragment = ExoPlayerFragment.newInstance(video.getUrl());
                } else if (type.equals(Placeholders.decode(1563))) {
                    isYoutube = true;
                    String videoId = NetworkUtil.getYoutubeId(video.getUrl());
                    // Returns early because playYoutubeVideo commits its own transaction.
                    playYoutubeVideo(videoId);
                    return;
                } else {
                    fragment = EmbeddedImageFragment.newInstance(video.getUrl(), video.getImage(), true);
                }
                fragmentManager.beginTransaction().replace(R.id.playerSection, fragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Only items of type Placeholders.decode(1562) are cast: their CastInfo is loaded on the
     * remote player and the local player is swapped for the cast screen. Any other type only gets
     * a toast.
     */
    private void startCasting() {
        if (video.getType().equals(Placeholders.decode(1562))) {
            CastInfo info = buildCastInfo(video.getUrl(), video.getTitle(), video.getImage());
            castManager.getPlayer().load(info);

            ChromecastScreenFragment chromecastScreenFragment = new ChromecastScreenFragment();
            fragmentManager.beginTransaction().replace(R.id.playerSection, chromecastScreenFragment).commitAllowingStateLoss();
        } else {
            showToast(getResources().getString(R.string.cast_youtube));
        }
    }

    /**
     * Opens a translucent dialog with the keyboard forced open and the window resized around it.
     */
    private void showCommentDialog() {
        final Dialog dialog = new Dialog(TVDetailsActivity.this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_comment);

        final EditText commentInput = dialog.findViewById(R.id.edt_comment);
        ImageView sendImage = dialog.findViewById(R.id.image_sent);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentText = commentInput.getText().toString();

                // Empty input is ignored silently, but whitespace-only text is not empty and is
                // sent. When offline the dialog stays open, so the text is kept.
                if (!commentText.isEmpty()) {
                    if (NetworkUtil.isConnected(TVDetailsActivity.this)) {
                        postComment(commentText);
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
     * ic_fav_hover marks a favourite and ic_fav marks a non-favourite, matching the toggle in
     * populateViews.
     */
    private void updateFavouriteIcon() {
        if (favouriteDb.isFavourite(contentId, Placeholders.decode(1546))) {
            favImage.setImageResource(R.drawable.ic_fav_hover);
        } else {
            favImage.setImageResource(R.drawable.ic_fav);
        }
    }

    /**
     * Inserts only when the id is not already recent, so revisits add no duplicate. It stores the
     * thumbnail, where favourites store the image, plus a fixed value under
     * Placeholders.decode(1586).
     */
    private void saveToHistory() {
        if (!favouriteDb.isRecent(contentId, Placeholders.decode(1588))) {
            ContentValues values = new ContentValues();
            values.put(Placeholders.decode(1583), contentId);
            values.put(Placeholders.decode(1584), video.getTitle());
            values.put(Placeholders.decode(1585), video.getThumbnail());
            values.put(Placeholders.decode(1586), Placeholders.decode(1587));
            favouriteDb.addRecent(Placeholders.decode(1588), values, null);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling covers views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Called back by the rating dialog. The rating string must parse as a float.
     */
    @Override public void setRatingText(String rating) {
        ratingView.setRating(Float.parseFloat(rating));
        rateView.setText(rating);
    }

    /**
     * Cancelable, so the user can dismiss it while the request runs; the response is still handled
     * afterwards.
     */
    public void showProgress() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgress() {
        // Dismisses only a showing dialog, so calling it twice or before showProgress does
        // nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override public void onRatingCancelled() { }

    /**
     * Order matters. A fullscreen YouTube player first leaves fullscreen. Otherwise openMainOnBack
     * relaunches MainActivity with CLEAR_TOP and finishes, and failing both the default back runs.
     */
    @Override
    public void onBackPressed() {
        if (isYoutube) {
            if (isFullscreen && youTubePlayer != null) {
                youTubePlayer.setFullscreen(false);
            } else {
                if (openMainOnBack) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else super.onBackPressed();
            }
        } else {
            if (exitPromptEnabled) {
                // When the exit prompt is on, back does not leave; it posts an ExitEvent with exit
                // set to false on the global bus.
                ExitEvent exitEvent = new ExitEvent();
                exitEvent.setExit(false);
                GlobalBus.getBus().post(exitEvent);
            } else {
                if (openMainOnBack) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else
                    super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_details);
        ThemeHelper.apply(this);
        // Registers before loading so CommentEvents are received; onDestroy unregisters.
        GlobalBus.getBus().register(this);
        ThemeHelper.applyFadingEdge(this, (FadingEdgeLayout) findViewById(R.id.feRecent));
        adView = findViewById(R.id.adView);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The singleton CastManager is initialized here, before onCreateOptionsMenu uses it.
        castManager = CastManager.getInstance(this).init();
        Intent intent = getIntent();
        contentId = intent.getStringExtra(Placeholders.decode(1159));
        // Only the extra's presence matters, not its value.
        if (intent.hasExtra(Placeholders.decode(1160)))
            openMainOnBack = true;

        relatedList = new ArrayList<>();
        commentList = new ArrayList<>();
        // An empty TvShow whose null id tells loadDetails whether any entry filled it.
        video = new TvShow();

        progressDialog = new ProgressDialog(this);
        myApplication = MyApplication.getInstance();
        favouriteDb = new FavouriteDatabase(this);

        fragmentManager = getSupportFragmentManager();

        parentLayout = findViewById(R.id.lytParent);
        relatedLayout = findViewById(R.id.lytRelated);
        progressBar = findViewById(R.id.progressBar1);
        notFoundLayout = findViewById(R.id.lyt_not_found);
        scrollView = findViewById(R.id.nestedScrollView);

        webView = findViewById(R.id.webView);
        ratingView = findViewById(R.id.ratingView);

        commentEditText = findViewById(R.id.editText_comment_md);
        titleView = findViewById(R.id.textTitle);
        categoryView = findViewById(R.id.textCategory);
        rateView = findViewById(R.id.textRate);
        reportView = findViewById(R.id.textReport);
        relatedViewAllView = findViewById(R.id.textRelViewAll);
        commentViewAllView = findViewById(R.id.textComViewAll);
        noCommentView = findViewById(R.id.textView_noComment_md);
        viewCountView = findViewById(R.id.textViews);

        playerSection = findViewById(R.id.playerSection);
        int screenWidth = NetworkUtil.getScreenWidth(this);
        // The player spans the screen width at half that height, e.g. 1080 px wide gives a
        // 1080×540 frame.
        playerSection.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 2));
        playerHeight = playerSection.getLayoutParams().height;

        relatedRecycler = findViewById(R.id.rv_related);
        commentRecycler = findViewById(R.id.rv_comment);

        commentEditText.setClickable(true);
        // Clickable but not focusable, so taps go to the click listener set in populateViews.
        commentEditText.setFocusable(false);

        titleView.setSelected(true);
        editRateImage = findViewById(R.id.imageEditRate);
        favImage = findViewById(R.id.imageFav);

        webView.setBackgroundColor(Color.TRANSPARENT);
        relatedRecycler.setHasFixedSize(true);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setFocusable(false);
        // Nested scrolling is off, so both lists scroll with the surrounding NestedScrollView.
        relatedRecycler.setNestedScrollingEnabled(false);

        commentRecycler.setHasFixedSize(true);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentRecycler.setFocusable(false);
        commentRecycler.setNestedScrollingEnabled(false);

        AdHelper.showBanner(this, adView);

        // Offline, only a toast is shown and nothing retries the load.
        if (NetworkUtil.isConnected(this)) {
            loadDetails();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cast button is set up before the details menu is inflated. The cast-play item shows
        // only if already connected when the menu is built.
        castManager.setupMenu(menu);
        getMenuInflater().inflate(R.menu.menu_details, menu);
        if (castManager.isConnected())
            menu.findItem(R.id.menu_cast_play).setVisible(true);
        else
            menu.findItem(R.id.menu_cast_play).setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalBus.getBus().unregister(this);
    }

    /** Comments posted on All comments for channels replace the page's list. */
    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        // The constant is on the left, so a null content type is simply ignored.
        if (Placeholders.decode(1532).equals(event.getContentType())) {
            commentList.clear();
            commentList.addAll(event.getCommentList());
            commentAdapter = new CommentAdapter(this, commentList);
            commentRecycler.setAdapter(commentAdapter);
            // Unlike postComment, this sets the no-comment label both ways, so an empty list shows
            // it.
            noCommentView.setVisibility(commentList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up goes through onBackPressed, so it follows the same fullscreen and openMainOnBack
            // rules.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_cast_play:
                startCasting();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Each resume gives focus to view_fake, so focus does not stay on another view of the
        // screen.
        findViewById(R.id.view_fake).requestFocus();
    }
}
