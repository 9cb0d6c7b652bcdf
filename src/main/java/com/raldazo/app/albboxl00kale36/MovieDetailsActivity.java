/*
 * Shows the details screen for one movie. onCreate reads the movie id from the intent, sizes the
 * player area and, only when online, calls loadMovieDetails. That method posts an encoded request
 * and fills the shared movie, relatedMovies and comments fields from the response, then calls
 * bindMovie. bindMovie must run after those fields are filled, because it builds the adapters from
 * them, wires the comment, rating, report and favourite actions, and records the visit. The
 * comment list can be replaced later by postComment's response or by a CommentEvent from the event
 * hub, which the activity joins in onCreate and leaves in onDestroy.
 */
package com.raldazo.app.albboxl00kale36;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.adapter.CommentAdapter;
import com.raldazo.app.adapter.MovieAdapter2;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.dialog.RatingDialogHelper;
import com.raldazo.app.fragment.EmbeddedImageFragment;
import com.velbeto.fragment.ReportFragment;
import com.raldazo.app.model.Comment;
import com.raldazo.app.model.Movie;
import com.raldazo.app.storage.FavouriteDatabase;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.ApiConstants;
import com.raldazo.app.util.ApiRequest;
import com.raldazo.app.util.EventHub;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.raldazo.app.util.events.CommentEvent;
import com.squareup.otto.Subscribe;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the RatingListener for the rating dialog, so a new rating reaches onRatingUpdated and
 * updates the stars and text shown here.
 */
public class MovieDetailsActivity extends AppCompatActivity implements RatingDialog.RatingListener {
    Toolbar toolbar;
    LinearLayout adView;
    MyApplication application;
    FavouriteDatabase favouriteDb;
    ProgressDialog progressDialog;
    boolean isYouTube = false, openComments = false;
    ArrayList<Comment> comments;
    ArrayList<Movie> relatedMovies;
    /**
     * Read once from the intent in onCreate. It keys the details request, comment posts, favourite
     * and recent rows, and the extras passed to the other screens.
     */
    String movieId;
    /**
     * Created empty in onCreate and filled in place by loadMovieDetails. bindMovie, the favourite
     * click and recordView read from it, so their values only make sense after a successful load.
     */
    Movie movie;
    private YouTubePlayer youTubePlayer;
    private FragmentManager fragmentManager;
    /**
     * Holds the player height taken from the layout params set in onCreate, which is half the
     * screen width.
     */
    private int playerHeight;
    NestedScrollView nestedScrollView;
    LinearLayout relatedLayout, notFoundLayout;
    CommentAdapter commentAdapter;
    MovieAdapter2 relatedAdapter;
    TextView titleView, categoryView, rateView, viewsView, reportView,
            commentViewAllView, relatedViewAllView, noCommentView;
    ImageView favImage, editRateImage;
    RatingView ratingView;
    RecyclerView relatedRecycler, commentRecycler;
    ProgressBar progressBar;
    RelativeLayout parentLayout;
    WebView webView;
    FrameLayout playerSection;
    EditText commentEdit;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; the Android framework throws if a
        // window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_movie_details);
        // Registration lets the @Subscribe method onCommentEvent receive posted CommentEvents
        // while this activity exists; onDestroy undoes it.
        EventHub.getInstance().register(this);

        adView = (LinearLayout) findViewById(R.id.adView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        application = MyApplication.getInstance();
        favouriteDb = new FavouriteDatabase(this);
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        movieId = intent.getStringExtra(Placeholders.decode(1159));

        // Only the presence of this extra matters; its value is never read.
        if (intent.hasExtra(Placeholders.decode(1160))) {
            openComments = true;
        }

        relatedMovies = new ArrayList<>();
        comments = new ArrayList<>();
        movie = new Movie();
        progressDialog = new ProgressDialog(this);
        relatedLayout = (LinearLayout) findViewById(R.id.lytRelated);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        parentLayout = (RelativeLayout) findViewById(R.id.lytParent);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        webView = (WebView) findViewById(R.id.webView);
        ratingView = (RatingView) findViewById(R.id.ratingView);
        commentEdit = (EditText) findViewById(R.id.editText_comment_md);
        titleView = (TextView) findViewById(R.id.textTitle);
        categoryView = (TextView) findViewById(R.id.textCategory);
        rateView = (TextView) findViewById(R.id.textRate);
        reportView = (TextView) findViewById(R.id.textReport);
        relatedViewAllView = (TextView) findViewById(R.id.textRelViewAll);
        commentViewAllView = (TextView) findViewById(R.id.textComViewAll);
        noCommentView = (TextView) findViewById(R.id.textView_noComment_md);
        viewsView = (TextView) findViewById(R.id.textViews);
        playerSection = (FrameLayout) findViewById(R.id.playerSection);

        int deviceWidth = NetworkUtil.getScreenWidth(this);
        // The player area is as wide as the screen and half as tall. A 1080 px wide screen gives
        // 1080 x 540. The RelativeLayout params type matches the section's parent layout.
        playerSection.setLayoutParams(new RelativeLayout.LayoutParams(deviceWidth, (deviceWidth / 2)));
        // Reads back the height that was just set, 540 in the example above.
        playerHeight = playerSection.getLayoutParams().height;

        // The comment box takes clicks but cannot take focus. A tap runs the listener set in
        // bindMovie, which opens the comment dialog or the sign-in screen, instead of raising the
        // keyboard here.
        commentEdit.setClickable(true);
        commentEdit.setFocusable(false);
        // A TextView has to be selected for a marquee ellipsize to scroll, so long titles can move
        // inside the single line.
        titleView.setSelected(true);
        relatedRecycler = (RecyclerView) findViewById(R.id.rv_related);
        commentRecycler = (RecyclerView) findViewById(R.id.rv_comment);
        editRateImage = (ImageView) findViewById(R.id.imageEditRate);
        favImage = (ImageView) findViewById(R.id.imageFav);

        // A transparent background lets the description HTML sit on the layout's own background
        // instead of a white page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        relatedRecycler.setHasFixedSize(true);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setFocusable(false);
        // With nested scrolling off, this horizontal list and the comment list scroll as part of
        // the NestedScrollView page instead of taking the gesture themselves.
        relatedRecycler.setNestedScrollingEnabled(false);

        commentRecycler.setHasFixedSize(true);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentRecycler.setFocusable(false);
        commentRecycler.setNestedScrollingEnabled(false);
        AdHelper.showBanner(this,adView);
        // When offline, only a toast is shown. No request is queued or retried, so the screen
        // stays as inflated until it is opened again.
        if (NetworkUtil.isConnected(this)) {
            loadMovieDetails();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    private void playTrailer(String videoKey) {
        YouTubePlayerSupportFragment playerSupportFragment = YouTubePlayerSupportFragment.newInstance();
        // commitAllowingStateLoss lets the fragment swap go through even after the activity state
        // has been saved, for example when the response arrives in the background, instead of
        // throwing IllegalStateException.
        fragmentManager.beginTransaction().replace(R.id.playerSection, playerSupportFragment).commitAllowingStateLoss();

        // Initialization is asynchronous: the player is handed over only in
        // onInitializationSuccess, so youTubePlayer stays unset until then.
        playerSupportFragment.initialize(getString(R.string.youtube_api_key),
                new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                  YouTubeInitializationResult youTubeInitializationResult) {
                        // Only one failure result, matched by its toString text, shows a toast.
                        // Every other failure is silent.
                        if (youTubeInitializationResult.toString().equals(Placeholders.decode(1088))) {
                            Toast.makeText(MovieDetailsActivity.this, Placeholders.decode(1089), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        // A restored player keeps its own video and position. Only a fresh
                        // initialization stores the player and loads videoKey, so a restore does
                        // not restart the trailer.
                        if (!wasRestored) {
                            youTubePlayer = player;

                            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

                            youTubePlayer.loadVideo(videoKey);
                            // The trailer starts in fullscreen right away, and the fullscreen
                            // button lets the user leave it.
                            youTubePlayer.setFullscreen(true);
                            youTubePlayer.play();
                            player.setShowFullscreenButton(true);
                            youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                @Override
                                public void onFullscreen(boolean isFullscreen) {
                                }
                            });
                        }
                    }
                });
    }

    private void loadMovieDetails() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // The request body starts as the Gson tree of a new ApiRequest, so its fields are
        // included. Then the action and movie id are added, and the whole JSON string is encoded
        // by ApiRequest.encode and sent as a single form parameter.
        JsonObject object = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        object.addProperty(Placeholders.decode(1113), Placeholders.decode(1114));
        object.addProperty(Placeholders.decode(1115), movieId);
        requestParams.put(Placeholders.decode(1116), ApiRequest.encode(object.toString()));
        client.post(ApiConstants.API_URL, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The content stays hidden behind the progress bar until onSuccess or onFailure
                // swaps them back.
                progressBar.setVisibility(View.VISIBLE);
                parentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
                // The body bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray mainArray = mainObject.getJSONArray(Placeholders.decode(1059));
                    // Every element of the array writes into the same movie object, so the last
                    // element without the not-found key sets the shown fields. Related movies and
                    // comments from all elements add up in one list each. bindMovie runs once,
                    // after the whole array has been read, if any element set the fields.
                    if (mainArray.length() > 0) {
                        for (int i = 0; i < mainArray.length(); i++) {
                            JSONObject object = mainArray.getJSONObject(i);
                            // An element with the not-found key shows the not-found layout but
                            // leaves parentLayout visible. Hiding it depends on the movie id check
                            // after the loop.
                            if (object.has(Placeholders.decode(1060))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                            } else {
                                // getString throws JSONException when a key is missing. That skips
                                // to the catch, so bindMovie never runs, although the progress bar
                                // is already hidden and the content shown.
                                movie.setId(object.getString(Placeholders.decode(1061)));
                                movie.setTitle(object.getString(Placeholders.decode(1062)));
                                movie.setDescription(object.getString(Placeholders.decode(1063)));
                                movie.setImage(object.getString(Placeholders.decode(1064)));
                                movie.setCoverImage(object.getString(Placeholders.decode(1065)));
                                movie.setLanguage(object.getString(Placeholders.decode(1066)));
                                movie.setLanguageColor(object.getString(Placeholders.decode(1067)));
                                movie.setCategoryId(object.getString(Placeholders.decode(1068)));
                                movie.setRate(object.getString(Placeholders.decode(1069)));
                                movie.setVideoUrl(object.getString(Placeholders.decode(1070)));
                                movie.setVideoType(object.getString(Placeholders.decode(1071)));
                                movie.setViews(object.getString(Placeholders.decode(1072)));

                                // Each element that is not a not-found marker must carry both the
                                // related and comments arrays, because getJSONArray throws if
                                // either is absent.
                                JSONArray relatedArray = object.getJSONArray(Placeholders.decode(1073));
                                if (relatedArray.length() != 0) {
                                    for (int j = 0; j < relatedArray.length(); j++) {
                                        JSONObject relatedObject = relatedArray.getJSONObject(j);
                                        Movie relatedMovie = new Movie();
                                        relatedMovie.setId(relatedObject.getString(Placeholders.decode(1074)));
                                        relatedMovie.setTitle(relatedObject.getString(Placeholders.decode(1075)));
                                        relatedMovie.setImage(relatedObject.getString(Placeholders.decode(1076)));
                                        relatedMovie.setLanguage(relatedObject.getString(Placeholders.decode(1077)));
                                        relatedMovie.setLanguageColor(relatedObject.getString(Placeholders.decode(1078)));
                                        relatedMovies.add(relatedMovie);
                                    }
                                }
                                JSONArray commentsArray = object.getJSONArray(Placeholders.decode(1079));
                                if (commentsArray.length() != 0) {
                                    for (int k = 0; k < commentsArray.length(); k++) {
                                        JSONObject commentObject = commentsArray.getJSONObject(k);
                                        Comment comment = new Comment();
                                        comment.setUserName(commentObject.getString(Placeholders.decode(1080)));
                                        comment.setText(commentObject.getString(Placeholders.decode(1081)));
                                        comment.setDate(commentObject.getString(Placeholders.decode(1082)));
                                        comments.add(comment);
                                    }
                                }
                            }
                        }
                        // A non-null id means at least one element was read into movie. Otherwise
                        // every element was a not-found marker, and the content is hidden.
                        if (movie.getId() != null) {
                            bindMovie();
                        } else {
                            parentLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Any empty result array gives the same screen as a request failure: no
                        // spinner, no content, and the not-found layout.
                        progressBar.setVisibility(View.GONE);
                        parentLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Runs for a non-2xx status or a network error, and shows the same not-found state
                // as an empty result.
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindMovie() {
        setTitle(movie.getTitle());
        titleView.setText(movie.getTitle());
        categoryView.setText(movie.getLanguage());
        rateView.setText(movie.getRate());
        // The rate has to parse as a float and the view count as an int. A NumberFormatException
        // from either is not handled by the JSONException catch around this call.
        ratingView.setRating(Float.parseFloat(movie.getRate()));
        // The parsed count is formatted by NetworkUtil.formatCount and put into the count string
        // resource.
        viewsView.setText(getString(R.string.count, NetworkUtil.formatCount(Integer.parseInt(movie.getViews()))));

        final String mimeType = Placeholders.decode(1117);
        final String encoding = Placeholders.decode(1118);
        final String htmlText = movie.getDescription();
        // The isRTL resource is a boolean in text form. parseBoolean gives true only for "true" in
        // any case, so any other text picks the second alignment.
        boolean isRTL = Boolean.parseBoolean(getResources().getString(R.string.isRTL));
        final String align = isRTL ? Placeholders.decode(1119) : Placeholders.decode(1120);
        // The description HTML is placed between a fixed prefix and suffix, with the alignment
        // value inserted into the prefix, so the WebView renders it as one page.
        final String text = Placeholders.decode(1121) + align + Placeholders.decode(1122)
                + htmlText
                + Placeholders.decode(1123);
        // A null base URL and a null history URL are passed, so relative links in the description
        // have no base to resolve against.
        webView.loadDataWithBaseURL(null, text, mimeType, encoding, null);

        // Two of the video types leave the player section untouched
        String videoType = movie.getVideoType();
        // One video type gets the YouTube player with an id taken from the video URL. Any type
        // other than the three compared here gets an EmbeddedImageFragment built from the video
        // URL and cover image.
        if (videoType.equals(Placeholders.decode(1126))) {
            isYouTube = true;
            playTrailer(NetworkUtil.getYoutubeId(movie.getVideoUrl()));
        } else if (!videoType.equals(Placeholders.decode(1124)) && !videoType.equals(Placeholders.decode(1125))) {
            EmbeddedImageFragment imageFragment = EmbeddedImageFragment.newInstance(movie.getVideoUrl(), movie.getCoverImage(), true);
            fragmentManager.beginTransaction().replace(R.id.playerSection, imageFragment).commitAllowingStateLoss();
        }

        // With no related movies, the whole related section is hidden and no adapter or click
        // listener is set.
        if (!relatedMovies.isEmpty()) {
            relatedAdapter = new MovieAdapter2(MovieDetailsActivity.this, relatedMovies);
            relatedRecycler.setAdapter(relatedAdapter);
            relatedAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // pos indexes relatedMovies, the same list the adapter was given, so the id
                    // matches the tapped card.
                    String id = relatedMovies.get(pos).getId();
                    Intent intent = new Intent(MovieDetailsActivity.this, MovieDetailsActivity.class);
                    // CLEAR_TOP, under the default launch mode, finishes an existing details
                    // screen and anything above it before the new one starts, so following related
                    // movies does not pile up details screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Placeholders.decode(1159), id);
                    startActivity(intent);
                }
            });
        } else {
            relatedLayout.setVisibility(View.GONE);
        }

        // With no comments, the placeholder text is shown and the recycler gets no adapter.
        if (!comments.isEmpty()) {
            commentAdapter = new CommentAdapter(this, comments);
            commentRecycler.setAdapter(commentAdapter);
        } else {
            noCommentView.setVisibility(View.VISIBLE);
        }

        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked on every tap, so signing in on another screen takes effect on
                // the next tap without reloading.
                if (application.isLoggedIn()) {
                    showCommentDialog();
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_comment));
                    showToast(message);
                    Intent intent = new Intent(MovieDetailsActivity.this, SignInActivity.class);
                    // All three sign-in redirects on this screen pass the same boolean extra.
                    intent.putExtra(Placeholders.decode(1468), true);
                    startActivity(intent);
                }
            }
        });

        commentViewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent commentIntent = new Intent(MovieDetailsActivity.this, AllCommentActivity.class);
                // The content type sent to AllCommentActivity is the same one onCommentEvent
                // filters on, so comments posted there can flow back to this screen.
                commentIntent.putExtra(Placeholders.decode(1014), movieId);
                commentIntent.putExtra(Placeholders.decode(1015), Placeholders.decode(1094));
                startActivity(commentIntent);
            }
        });

        relatedViewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent allIntent = new Intent(MovieDetailsActivity.this, RelatedAllMovieActivity.class);
                allIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                allIntent.putExtra(Placeholders.decode(1234), movieId);
                // The category id comes from the loaded movie, so this link only carries a real
                // category after a successful load.
                allIntent.putExtra(Placeholders.decode(1235), movie.getCategoryId());
                startActivity(allIntent);
            }
        });

        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.isLoggedIn()) {
                    // This activity is passed both as context and as the listener, so a submitted
                    // rating comes back through onRatingUpdated.
                    RatingDialogHelper.show(MovieDetailsActivity.this, MovieDetailsActivity.this, movieId, Placeholders.decode(1097));
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_rate));
                    showToast(message);
                    Intent intent = new Intent(MovieDetailsActivity.this, SignInActivity.class);
                    intent.putExtra(Placeholders.decode(1468), true);
                    startActivity(intent);
                }
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.isLoggedIn()) {
                    Bundle args = new Bundle();
                    // The movie id and a fixed content type reach ReportFragment through its
                    // arguments bundle, not through constructor parameters.
                    args.putString(Placeholders.decode(256), movieId);
                    args.putString(Placeholders.decode(257), Placeholders.decode(1101));
                    ReportFragment reportFragment = new ReportFragment();
                    reportFragment.setArguments(args);
                    reportFragment.show(getSupportFragmentManager(), reportFragment.getTag());
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_report));
                    showToast(message);
                    Intent intent = new Intent(MovieDetailsActivity.this, SignInActivity.class);
                    intent.putExtra(Placeholders.decode(1468), true);
                    startActivity(intent);
                }
            }
        });

        // The icon is synced with the database before the click listener is set, so the first tap
        // toggles from the state shown.
        updateFavIcon();
        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues fav = new ContentValues();
                // Each tap checks the database instead of a cached flag, so the toggle follows the
                // stored state even if another screen changed it.
                if (favouriteDb.isFavourite(movieId, Placeholders.decode(1110))) {
                    favouriteDb.removeFavourite(movieId, Placeholders.decode(1110));
                    favImage.setImageResource(R.drawable.ic_fav);
                    showToast(getString(R.string.favourite_remove));
                } else {
                    fav.put(Placeholders.decode(1105), movieId);
                    fav.put(Placeholders.decode(1106), movie.getTitle());
                    fav.put(Placeholders.decode(1107), movie.getImage());
                    fav.put(Placeholders.decode(1108), movie.getLanguage());
                    fav.put(Placeholders.decode(1109), movie.getLanguageColor());
                    // The favourite row is built from the loaded movie's title, image and language
                    // fields, with movieId as its key column.
                    favouriteDb.addFavourite(Placeholders.decode(1110), fav, null);
                    favImage.setImageResource(R.drawable.ic_fav_hover);
                    showToast(getString(R.string.favourite_add));
                }
            }
        });

        // The visit is recorded from bindMovie, so only a load that reached bindMovie adds a
        // recent entry.
        recordView();
    }

    private void showCommentDialog() {
        // A new dialog is built on every tap; nothing typed earlier is kept.
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_comment);
        final EditText commentText = (EditText) dialog.findViewById(R.id.edt_comment);
        ImageView sendImage = (ImageView) dialog.findViewById(R.id.image_sent);
        // The keyboard is forced open and the window resizes, so the input stays above the
        // keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = commentText.getText().toString();
                // An empty entry is ignored with no message. Text made only of spaces is not empty
                // and is sent.
                if (!text.isEmpty()) {
                    if (NetworkUtil.isConnected(MovieDetailsActivity.this)) {
                        // The dialog closes as soon as the request starts, not when it finishes.
                        // When offline it stays open and only a toast is shown.
                        postComment(text);
                        dialog.dismiss();
                    } else {
                        showToast(getString(R.string.conne_msg1));
                    }
                }
            }
        });
        dialog.show();
    }

    private void postComment(String commentText) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JsonObject object = (JsonObject) new Gson().toJsonTree(new ApiRequest());
        object.addProperty(Placeholders.decode(1132), Placeholders.decode(1133));
        object.addProperty(Placeholders.decode(1134), movieId);
        // Besides the movie id and text, the post carries the country code kept by the application
        // object.
        object.addProperty(Placeholders.decode(1135), application.getCountryCode());
        object.addProperty(Placeholders.decode(1136), commentText);
        object.addProperty(Placeholders.decode(1137), Placeholders.decode(1138));
        object.addProperty(Placeholders.decode(1139), Placeholders.decode(1140));
        params.put(Placeholders.decode(1141), ApiRequest.encode(object.toString()));
        client.post(ApiConstants.API_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The cancelable ProgressDialog stays up until hideProgress runs in onSuccess or
                // onFailure.
                showProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgress();
                String response = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(response);
                    // The toast shows the server's own message, and a response without that key
                    // goes straight to the catch.
                    String msg = object.getString(Placeholders.decode(1083));
                    showToast(msg);
                    JSONArray commentsArray = object.getJSONArray(Placeholders.decode(1084));
                    // The existing list is cleared and replaced only when the returned array has
                    // entries. An empty array keeps the comments already shown.
                    if (commentsArray.length() != 0) {
                        comments.clear();
                        for (int k = 0; k < commentsArray.length(); k++) {
                            JSONObject commentObject = commentsArray.getJSONObject(k);
                            Comment comment = new Comment();
                            comment.setUserName(commentObject.getString(Placeholders.decode(1085)));
                            comment.setText(commentObject.getString(Placeholders.decode(1086)));
                            comment.setDate(commentObject.getString(Placeholders.decode(1087)));
                            comments.add(comment);
                        }
                    }

                    if (!comments.isEmpty()) {
                        // A new adapter is built over the refreshed list each time, instead of
                        // notifying the existing one.
                        commentAdapter = new CommentAdapter(MovieDetailsActivity.this, comments);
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
                // A failure only closes the progress dialog, with no message. The comment dialog
                // has already closed, so the typed text is gone.
                hideProgress();
            }
        });
    }

    @Override
    public void onRatingUpdated(String rating) {
        // The rating string from the dialog is parsed for the stars but shown unchanged in
        // rateView. A value like "4.5" appears as 4.5 in both.
        ratingView.setRating(Float.parseFloat(rating));
        rateView.setText(rating);
    }

    @Override
    public void onRateCancelled() {

    }

    private void updateFavIcon() {
        // The same table name is used here as in the favourite click handler, so both read the
        // same rows.
        if (favouriteDb.isFavourite(movieId, Placeholders.decode(1110))) {
            favImage.setImageResource(R.drawable.ic_fav_hover);
        } else {
            favImage.setImageResource(R.drawable.ic_fav);
        }
    }

    private void recordView() {
        // A movie is added to recents only the first time it is viewed. Later views leave the
        // existing row as it is.
        boolean isRecentAvailable = favouriteDb.isRecent(movieId, Placeholders.decode(1150));
        if (!isRecentAvailable) {
            ContentValues recent = new ContentValues();
            recent.put(Placeholders.decode(1145), movieId);
            recent.put(Placeholders.decode(1146), movie.getTitle());
            recent.put(Placeholders.decode(1147), movie.getImage());
            // The fourth column always gets the same fixed value, whatever the movie.
            recent.put(Placeholders.decode(1148), Placeholders.decode(1838));
            favouriteDb.addRecent(Placeholders.decode(1150), recent, null);
        }
    }

    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgress() {
        // The isShowing check makes the call harmless when no request is in progress, for example
        // if the user cancelled the dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops CommentEvents from reaching a destroyed activity and its views.
        EventHub.getInstance().unregister(this);
    }

    /** Comments posted on All comments for movies replace the page's list. */
    @Subscribe
    public void onCommentEvent(CommentEvent event) {
        // The constant is on the left, so an event with a null content type just fails the check
        // instead of throwing.
        if (Placeholders.decode(1094).equals(event.getContentType())) {
            comments.clear();
            // The event's list replaces the contents of the existing comments list, which
            // postComment and the adapters also use.
            comments.addAll(event.getCommentList());
            commentAdapter = new CommentAdapter(this, comments);
            commentRecycler.setAdapter(commentAdapter);
            noCommentView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button instead of building a new parent
            // screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_cast_play:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, focus moves to a placeholder view, so it does not rest on the comment
        // box or the lists.
        View view = findViewById(R.id.view_fake);
        view.requestFocus();
    }
}
