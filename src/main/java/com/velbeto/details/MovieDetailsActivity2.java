/*
 * Shows one movie's details page. onCreate reads the movie id from the launching Intent and binds
 * the views; when the device is connected it calls loadMovieDetails, which posts a request to
 * ApiConfig.API_URL and fills the shared Movie, relatedMovies and comments fields from the JSON
 * reply. bindMovieDetails then pushes those fields into the views, picks a YouTube player or an
 * EmbeddedImageFragment for the playerSection container, and wires the handlers for commenting,
 * rating, reporting, favouriting and opening the related or all-comment screens. A comment goes
 * from showCommentDialog to postComment, whose reply can replace the comment list.
 * FavouriteDatabase keeps the favourite and recent-view entries keyed by the movie id.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.velbeto.adapter.CommentAdapter;
import com.velbeto.adapter.HomeMovieAdapter;
import com.velbeto.db.FavouriteDatabase;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.dialog.RatingDialogHelper;
import com.velbeto.fragment.EmbeddedImageFragment;
import com.velbeto.fragment.ReportFragment;
import com.velbeto.model.Comment;
import com.velbeto.model.Movie;
import com.velbeto.util.AdHelper;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.EventBus;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.github.ornolfr.ratingview.RatingView;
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

import static io.a.placeholders.Placeholders.decode;

/**
 * The activity passes itself to RatingDialogHelper.show, and onRated and onClosed are its
 * RatingDialog.RatingListener callbacks.
 */
public class MovieDetailsActivity2 extends AppCompatActivity implements RatingDialog.RatingListener {

    NestedScrollView scrollView;

    LinearLayout relatedLayout, adContainer, notFoundLayout;
    RelativeLayout parentLayout;
    ProgressBar progressBar;

    WebView webView;

    TextView titleView, categoryView, rateView, reportView, relatedViewAll, commentViewAll, noCommentView, viewCountView;

    RatingView ratingView;

    ImageView editRateImage, favImage;

    RecyclerView relatedRecycler, commentRecycler;

    ProgressDialog progressDialog;

    EditText commentInput;

    /**
     * Read from an Intent extra in onCreate. It is sent with both network requests, keys the
     * favourite and recent entries, and is passed on to the report, rating, related and
     * all-comment screens.
     */
    String movieId;

    /**
     * Both lists are created empty in onCreate and filled by loadMovieDetails. postComment clears
     * and refills comments only when its reply carries a non-empty array.
     */
    ArrayList<Movie> relatedMovies;
    ArrayList<Comment> comments;

    HomeMovieAdapter relatedAdapter;
    CommentAdapter commentAdapter;

    /**
     * A single instance is created in onCreate and its setters are called while the reply is
     * parsed. getId() stays null until an entry without the not-found key is read, and
     * loadMovieDetails relies on that to decide whether to bind.
     */
    Movie movie;

    /**
     * The MainApplication singleton. It supplies isLoggedIn for the comment, rate and report
     * gates, and getUserPhone for postComment.
     */
    MainApplication loginManager;
    FavouriteDatabase favourites;

    Toolbar toolbar;
    FrameLayout playerContainer;
    /**
     * Set to true only in bindMovieDetails, when the video type selects the YouTube branch.
     */
    boolean usingYoutube = false;
    /**
     * Set in onCreate when the Intent carries a given extra. Only the extra's presence is checked,
     * not its value.
     */
    boolean autoOpenComments = false;

    /**
     * Cached in onCreate. Both player branches replace the playerSection container through it, so
     * it must be set before bindMovieDetails runs.
     */
    private FragmentManager fragmentManager;
    private int playerHeight;
    /**
     * Assigned only when a fresh player, not a restored one, finishes initializing.
     */
    private YouTubePlayer youTubePlayer;

    /**
     * Adds the movie id, the user's phone and the comment text to a JSON object built from
     * JsonBuilder, together with fixed decoded pairs. On success it shows the server's message and
     * may rebuild the comment list from the returned array.
     */
    private void postComment(String comment) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        final String url = ApiConfig.API_URL;

        JsonBuilder builder = new JsonBuilder();
        Gson gson = new Gson();

        // Gson serializes the builder into a tree whose fields form the base object, and the cast
        // assumes that tree is a JSON object. The properties below are then added on top of it.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(builder);
        jsonObject.addProperty(decode(477), decode(478));
        jsonObject.addProperty(decode(479), movieId);
        jsonObject.addProperty(decode(480), loginManager.getUserPhone());
        jsonObject.addProperty(decode(481), comment);
        jsonObject.addProperty(decode(482), decode(483));
        jsonObject.addProperty(decode(484), decode(485));

        // The whole JSON text is encoded by JsonBuilder.encode and sent as the value of one form
        // parameter, not as a raw JSON body.
        params.put(decode(486), JsonBuilder.encode(jsonObject.toString()));

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // showLoading needs the progressDialog created in onCreate. Both onSuccess and
                // onFailure call hideLoading, so the dialog closes either way.
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoading();

                // new String(byte[]) decodes the reply with the platform's default charset.
                String response = new String(responseBody);

                try {
                    JSONObject object = new JSONObject(response);
                    // If this key is missing, getString throws and control jumps to the catch, so
                    // neither the toast nor the list update happens. If only the array key is
                    // missing, the toast still appears but the list is left as it was.
                    String result = object.getString(decode(428));
                    showToast(result);

                    JSONArray array = object.getJSONArray(decode(429));
                    // An empty array leaves comments untouched. For example, a reply with zero
                    // comments after three were loaded keeps all three on screen.
                    if (array.length() != 0) {
                        comments.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject commentObject = array.getJSONObject(i);

                            Comment c = new Comment();
                            c.setUserName(commentObject.getString(decode(430)));
                            c.setText(commentObject.getString(decode(431)));
                            c.setDate(commentObject.getString(decode(432)));

                            comments.add(c);
                        }
                    }

                    // A new CommentAdapter is made each time instead of notifying the old one, and
                    // the empty-state text is hidden or shown to match.
                    if (!comments.isEmpty()) {
                        commentAdapter = new CommentAdapter(MovieDetailsActivity2.this, comments);
                        commentRecycler.setAdapter(commentAdapter);
                        noCommentView.setVisibility(View.GONE);
                    } else {
                        noCommentView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The loading dialog has already been hidden
                    // by this point.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the loading dialog is closed. No message is shown and the list
                // is not touched.
                hideLoading();
            }
        });
    }

    /**
     * Puts a new YouTubePlayerSupportFragment into playerSection and initializes it with the API
     * key from string resources. The videoKey is kept final because the listener reads it later.
     */
    private void loadYoutubePlayer(final String videoKey) {

        YouTubePlayerSupportFragment frag = YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the replace go through even after the activity's state has
        // been saved, which can happen when this runs from a network callback. The cost is that
        // the change may be lost if the state is restored.
        transaction.replace(R.id.playerSection, frag).commitAllowingStateLoss();

        frag.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult
                    error) {

                String errorMessage = error.toString();
                // The error's text is compared with one decoded value. Only that case shows a
                // toast, and every other initialization failure is silent.
                if (errorMessage.equals(decode(433)))
                    Toast.makeText(MovieDetailsActivity2.this, decode(434), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean
                    wasRestored) {
                // A restored player keeps its earlier state, so this block runs only for a fresh
                // player. youTubePlayer stays null when wasRestored is true.
                if (!wasRestored) {
                    youTubePlayer = player;
                    youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    // The video is loaded by its key, the player is switched to fullscreen, and
                    // playback is started. The fullscreen button stays enabled so the user can
                    // leave fullscreen.
                    youTubePlayer.loadVideo(videoKey);
                    youTubePlayer.setFullscreen(true);
                    youTubePlayer.play();
                    player.setShowFullscreenButton(true);

                    youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean fullscreen) {
                        }

                    });
                }
            }
        });

    }

    /**
     * Posts the movie id in the same encoded single-parameter form that postComment uses. It then
     * parses the returned array into movie, relatedMovies and comments, and either calls
     * bindMovieDetails or shows the not-found state.
     */
    private void loadMovieDetails() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        final String url = ApiConfig.API_URL;

        JsonBuilder builder = new JsonBuilder();
        Gson gson = new Gson();

        JsonObject jsonObject = (JsonObject) gson.toJsonTree(builder);
        jsonObject.addProperty(decode(458), decode(459));
        jsonObject.addProperty(decode(460), movieId);

        params.put(decode(461), JsonBuilder.encode(jsonObject.toString()));

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The content layout stays hidden behind the progress bar until a reply arrives.
                progressBar.setVisibility(View.VISIBLE);
                parentLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The content is made visible before parsing starts. If a JSONException aborts the
                // parse, parentLayout stays visible with unbound views.
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);

                String response = new String(responseBody);

                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray mainArray = object.getJSONArray(decode(404));
                    // An empty array takes the else branch: the progress bar and the content are
                    // hidden and the not-found layout is shown.
                    if (mainArray.length() > 0) {
                        for (int i = 0; i < mainArray.length(); i++) {
                            JSONObject entry = mainArray.getJSONObject(i);

                            // An entry carrying this key shows notFoundLayout and is skipped.
                            // bindMovieDetails runs after the loop only if an entry was read.
                            if (entry.has(decode(405))) {
                                notFoundLayout.setVisibility(View.VISIBLE);
                                continue;
                            }

                            // This is the same object as entry, read again by the same index.
                            JSONObject details = mainArray.getJSONObject(i);

                            movie.setId(details.getString(decode(406)));
                            movie.setTitle(details.getString(decode(407)));
                            movie.setDescription(details.getString(decode(408)));
                            movie.setImage(details.getString(decode(409)));
                            movie.setCoverImage(details.getString(decode(410)));
                            movie.setLanguage(details.getString(decode(411)));
                            movie.setLanguageColor(details.getString(decode(412)));
                            movie.setCategoryId(details.getString(decode(413)));
                            // Rate and view count are stored as strings. They are parsed as
                            // numbers only later, in bindMovieDetails.
                            movie.setRate(details.getString(decode(414)));
                            movie.setVideoUrl(details.getString(decode(415)));
                            movie.setVideoType(details.getString(decode(416)));
                            movie.setViews(details.getString(decode(417)));

                            //related movies
                            JSONArray relatedArray = details.getJSONArray(decode(418));
                            // The related and comment lists are appended to for each entry, while
                            // the movie fields are overwritten each time. For example, two entries
                            // with three related movies each give six related movies and the
                            // second entry's details.
                            if (relatedArray.length() != 0) {
                                for (int j = 0; j < relatedArray.length(); j++) {
                                    JSONObject relatedObject = relatedArray.getJSONObject(j);

                                    Movie m = new Movie();
                                    m.setId(relatedObject.getString(decode(419)));
                                    m.setTitle(relatedObject.getString(decode(420)));
                                    m.setImage(relatedObject.getString(decode(421)));
                                    m.setLanguage(relatedObject.getString(decode(422)));
                                    m.setLanguageColor(relatedObject.getString(decode(423)));

                                    relatedMovies.add(m);
                                }
                            }

                            //movie comments
                            JSONArray commentArray = details.getJSONArray(decode(424));
                            if (commentArray.length() != 0) {
                                for (int k = 0; k < commentArray.length(); k++) {
                                    JSONObject commentObject = commentArray.getJSONObject(k);

                                    Comment c = new Comment();
                                    c.setUserName(commentObject.getString(decode(425)));
                                    c.setText(commentObject.getString(decode(426)));
                                    c.setDate(commentObject.getString(decode(427)));

                                    comments.add(c);
                                }
                            }
                        }

                        // With a single entry that carries the not-found key, the id stays null.
                        // The content is then hidden while the loop has already shown
                        // notFoundLayout.
                        if (movie.getId() != null) {
                            bindMovieDetails();
                        } else {
                            parentLayout.setVisibility(View.GONE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        parentLayout.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A key missing from any entry stops parsing at that point. bindMovieDetails
                    // is then never called for this reply.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure leaves the screen in the same state as an empty reply array.
                progressBar.setVisibility(View.GONE);
                parentLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindMovieDetails() {
        // Fills the header and the rating views from the Movie fields that loadMovieDetails set.
        // getRate() must be a numeric string, such as "7.5", because parseFloat throws
        // NumberFormatException. That exception is not a JSONException, so the caller's catch
        // block does not handle it.
        setTitle(movie.getTitle());

        titleView.setText(movie.getTitle());
        categoryView.setText(movie.getLanguage());
        rateView.setText(movie.getRate());
        ratingView.setRating(Float.parseFloat(movie.getRate()));
        // getViews() must parse as an int, or NumberFormatException escapes here in the same
        // way.
        viewCountView.setText(getString(R.string.count, NetworkUtil.formatCount(Integer.parseInt(movie.getViews()))));

        // The mime type and encoding are passed unchanged to loadDataWithBaseURL along with the
        // built HTML.
        final String mimeType = decode(462);
        final String encoding = decode(463);

        String data = movie.getDescription();
        boolean rtl = Boolean.parseBoolean(getResources().getString(R.string.isRTL));

        // The description text is placed unchanged between the fixed prefix and suffix. Only isRTL equal
        // to "true" (in any case) selects the first direction fragment, because parseBoolean
        // returns false for anything else.
        final String html = decode(466) + ((rtl) ? decode(464) : decode(465)) + decode(467) + data + decode(468);

        // With a null base URL and a null history URL, the built HTML loads as a standalone page.
        webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);

        String playerType = movie.getVideoType();
        // This is a three-way choice on the video type. One decoded value selects YouTube, two
        // others leave playerSection empty, and every other value gets the EmbeddedImageFragment.
        // getVideoType() must be non-null here, or equals throws.
        if (playerType.equals(decode(471))) {
            usingYoutube = true;
            // Whatever NetworkUtil.getYoutubeId returns for the video URL is passed to
            // loadYoutubePlayer as the video key.
            String videoKey = NetworkUtil.getYoutubeId(movie.getVideoUrl());
            loadYoutubePlayer(videoKey);
        } else if (!playerType.equals(decode(469)) && !playerType.equals(decode(470))) {
            // any other type shows the embedded image
            EmbeddedImageFragment fragment = EmbeddedImageFragment.newInstance(
                    movie.getVideoUrl(), movie.getCoverImage(), true);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.playerSection, fragment).commitAllowingStateLoss();
        }

        // The related adapter is created only when there is something to show. Otherwise the whole
        // related section is hidden.
        if (!relatedMovies.isEmpty()) {
            relatedAdapter = new HomeMovieAdapter(this, relatedMovies);
            relatedRecycler.setAdapter(relatedAdapter);

            relatedAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The target class is this activity, so FLAG_ACTIVITY_CLEAR_TOP finds the
                    // current instance in the task. Under the standard launch mode, and without
                    // FLAG_ACTIVITY_SINGLE_TOP, that instance is finished and a new one starts
                    // with the related id, so the stack does not grow with each click.
                    String name = relatedMovies.get(position).getId();
                    Intent intent = new Intent(MovieDetailsActivity2.this, MovieDetailsActivity2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(decode(435), name);
                    startActivity(intent);
                }
            });
        } else {
            relatedLayout.setVisibility(View.GONE);
        }

        // Unlike postComment, this does not hide noCommentView when comments exist. It relies on
        // the layout's initial state.
        if (!comments.isEmpty()) {
            commentAdapter = new CommentAdapter(this, comments);
            commentRecycler.setAdapter(commentAdapter);
        } else {
            noCommentView.setVisibility(View.VISIBLE);
        }

        // onCreate makes commentInput clickable but not focusable. It therefore never takes typing
        // itself and acts as a button that opens the comment dialog.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commenting, rating and reporting are all gated on isLoggedIn(). When it is
                // false, the user gets a toast and is sent to SignInActivity with a boolean extra.
                if (loginManager.isLoggedIn()) {
                    showCommentDialog();
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_comment));
                    showToast(message);
                    Intent intent = new Intent(MovieDetailsActivity2.this, SignInActivity.class);
                    intent.putExtra(decode(436), true);
                    startActivity(intent);
                }
            }
        });

        // The all-comments screen gets the movie id plus one fixed decoded extra.
        commentViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MovieDetailsActivity2.this, AllCommentActivity.class);
                intent.putExtra(decode(437), movieId);
                intent.putExtra(decode(438),decode(439));
                startActivity(intent);
            }
        });

        relatedViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The related screen gets both the movie id and the category id that
                // loadMovieDetails stored in movie.
                Intent intent = new Intent(MovieDetailsActivity2.this, RelatedSeriesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(decode(440), movieId);
                intent.putExtra(decode(441), movie.getCategoryId());
                startActivity(intent);
            }
        });

        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginManager.isLoggedIn()) {
                    // The activity is passed in twice, once as the context and once as the
                    // listener. A submitted rating therefore comes back through onRated.
                    RatingDialogHelper.show(MovieDetailsActivity2.this, MovieDetailsActivity2.this, movieId, decode(442));
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_rate));
                    showToast(message);
                    Intent intent = new Intent(MovieDetailsActivity2.this, SignInActivity.class);
                    intent.putExtra(decode(443), true);
                    startActivity(intent);
                }
            }
        });

        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginManager.isLoggedIn()) {
                    // The movie id and a fixed decoded value are passed as fragment arguments. The
                    // report fragment is shown through the support fragment manager.
                    Bundle bundle = new Bundle();
                    bundle.putString(decode(444), movieId);
                    bundle.putString(decode(445),decode(446));

                    ReportFragment reportFragment = new ReportFragment();
                    reportFragment.setArguments(bundle);
                    reportFragment.show(getSupportFragmentManager(), reportFragment.getTag());
                } else {
                    String message = getString(R.string.login_first, getString(R.string.login_first_report));
                    showToast(message);
                    Intent intent = new Intent(MovieDetailsActivity2.this, SignInActivity.class);
                    intent.putExtra(decode(447), true);
                    startActivity(intent);
                }
            }
        });

        // The icon is set once from the database before the click handler exists. After that the
        // handler keeps the icon in step.
        refreshFavouriteIcon();

        favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click checks the database again, so repeated taps alternate between add and
                // remove. Adding stores the id, title, image, language and language colour, while
                // removing needs only the id and a decoded value.
                ContentValues cv = new ContentValues();

                if (favourites.isFavourite(movieId, decode(448))) {
                    favourites.removeFavourite(movieId,decode(449));
                    favImage.setImageResource(R.drawable.ic_fav);
                    showToast(getString(R.string.favourite_remove));
                } else {
                    cv.put(decode(450), movieId);
                    cv.put(decode(451), movie.getTitle());
                    cv.put(decode(452), movie.getImage());
                    cv.put(decode(453), movie.getLanguage());
                    cv.put(decode(454), movie.getLanguageColor());

                    favourites.addFavourite(decode(455), cv, null);
                    favImage.setImageResource(R.drawable.ic_fav_hover);
                    showToast( getString(R.string.favourite_add));
                }
            }
        });

        // recordView runs last because it stores the title and image, which loadMovieDetails has
        // already set on movie by this point.
        recordView();
    }

    /**
     * Opens a translucent dialog holding one comment field and a send image. Sending needs a
     * non-empty text and a connection.
     */
    private void showCommentDialog() {
        final Dialog dialog = new Dialog(this, R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.dialog_comment);

        final EditText input = (EditText) dialog.findViewById(R.id.edt_comment);
        ImageView send = (ImageView) dialog.findViewById(R.id.image_sent);

        // SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard with the dialog. ADJUST_RESIZE
        // shrinks the dialog window so the field stays above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = input.getText().toString();
                // Empty text does nothing and the dialog stays open. A text made only of spaces is
                // not empty and is sent.
                if (!text.isEmpty()) {
                    if (NetworkUtil.isConnected(MovieDetailsActivity2.this)) {
                        postComment(text);
                        // The dialog closes only after the request has been started. When offline
                        // it stays open with a toast, so the typed text remains.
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
     * The hover drawable marks a movie that is already a favourite, and the plain drawable marks
     * one that is not.
     */
    private void refreshFavouriteIcon() {
        if (favourites.isFavourite(movieId, decode(488))) {
            favImage.setImageResource(R.drawable.ic_fav_hover);
        } else {
            favImage.setImageResource(R.drawable.ic_fav);
        }
    }

    /**
     * A recent entry is added only when none exists for this id, so revisiting the same movie does
     * not add duplicates.
     */
    private void recordView() {
        if (!favourites.isRecent(movieId,decode(489))) {
            ContentValues cv = new ContentValues();
            cv.put(decode(490), movieId);
            cv.put(decode(491), movie.getTitle());
            cv.put(decode(492), movie.getImage());
            cv.put(decode(493), decode(494));

            favourites.addRecent(decode(495), cv, null);
        }
    }

    @Override
    public void onRated(String value) {
        // value must parse as a float, or NumberFormatException is thrown. Only the on-screen
        // rating views are updated here.
        ratingView.setRating(Float.parseFloat(value));
        rateView.setText(value);
    }

    @Override
    public void onClosed() {
        //Do nothing.
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with CalligraphyContextWrapper lets Calligraphy apply its
        // fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //utils
    public void showToast(String message) {
        Toast.makeText(MovieDetailsActivity2.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is cancelable, so the user can dismiss it while the request continues.
     * hideLoading's isShowing check covers that case.
     */
    public void showLoading() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException. The fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_movie_details);

        adContainer = (LinearLayout) findViewById(R.id.adView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up-button settings are applied only when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loginManager = MainApplication.getInstance();
        favourites = new FavouriteDatabase(this);
        fragmentManager = getSupportFragmentManager();
        Intent intent = getIntent();
        // If the extra is absent, movieId is null, and that null is what both requests and the
        // database calls receive.
        movieId = intent.getStringExtra(decode(456));
        if (intent.hasExtra(decode(457))) {
            autoOpenComments = true;
        }

        // The lists and movie must exist before loadMovieDetails is called, because its callback
        // writes into them.
        relatedMovies = new ArrayList<>();
        comments = new ArrayList<>();
        movie = new Movie();

        progressDialog = new ProgressDialog(this);

        relatedLayout = (LinearLayout) findViewById(R.id.lytRelated);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        notFoundLayout = (LinearLayout) findViewById(R.id.lyt_not_found);
        parentLayout = (RelativeLayout) findViewById(R.id.lytParent);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        webView = (WebView) findViewById(R.id.webView);

        ratingView = (RatingView) findViewById(R.id.ratingView);

        commentInput = (EditText) findViewById(R.id.editText_comment_md);

        titleView = (TextView) findViewById(R.id.textTitle);
        categoryView = (TextView) findViewById(R.id.textCategory);
        rateView = (TextView) findViewById(R.id.textRate);
        reportView = (TextView) findViewById(R.id.textReport);
        relatedViewAll = (TextView) findViewById(R.id.textRelViewAll);
        commentViewAll = (TextView) findViewById(R.id.textComViewAll);
        noCommentView = (TextView) findViewById(R.id.textView_noComment_md);
        viewCountView = (TextView) findViewById(R.id.textViews);

        playerContainer = (FrameLayout) findViewById(R.id.playerSection);
        int screenWidth = NetworkUtil.getScreenWidth(this);
        // The player area is made as wide as the screen and half as tall. For example, a
        // 1080-pixel-wide screen gives 1080 by 540, and playerHeight records the 540.
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth / 2);
        playerContainer.setLayoutParams(containerParams);
        playerHeight = playerContainer.getLayoutParams().height;

        commentInput.setClickable(true);
        commentInput.setFocusable(false);
        titleView.setSelected(true);

        relatedRecycler = (RecyclerView) findViewById(R.id.rv_related);
        commentRecycler = (RecyclerView) findViewById(R.id.rv_comment);

        editRateImage = (ImageView) findViewById(R.id.imageEditRate);

        favImage = (ImageView) findViewById(R.id.imageFav);

        //load content settings
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Related movies scroll horizontally and comments vertically. Nested scrolling is turned
        // off on both so that the outer NestedScrollView does the vertical scrolling.
        relatedRecycler.setHasFixedSize(true);
        relatedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedRecycler.setFocusable(false);
        relatedRecycler.setNestedScrollingEnabled(false);

        commentRecycler.setHasFixedSize(true);
        commentRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commentRecycler.setFocusable(false);
        commentRecycler.setNestedScrollingEnabled(false);

        AdHelper.showBanner(this, adContainer);

        // When offline, only a toast is shown. The progress bar and layouts keep the state they
        // were inflated with.
        if (NetworkUtil.isConnected(this)) {
            loadMovieDetails();
        } else {
            showToast(getString(R.string.conne_msg1));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The cast item is consumed without any action. The home (up) button acts like the back
        // button.
        switch (id) {
            case R.id.menu_cast_play:
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus moves to view_fake on every resume. The layout must contain that id, or
        // requestFocus throws a NullPointerException.
        View fakeView = findViewById(R.id.view_fake);
        fakeView.requestFocus();
    }
}
