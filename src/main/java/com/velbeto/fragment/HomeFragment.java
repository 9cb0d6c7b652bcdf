/*
 * Builds the home screen from one network reply plus a locally stored recent row. onCreateView
 * finds the views and gives the five horizontal rows their layout managers. When
 * NetworkUtil.isConnected passes, it posts a single request. The success handler parses the
 * slider, category, movie, series and latest-channel arrays in that order into their lists, then
 * calls bindAdapters, which attaches an adapter and click handler to each non-empty list. Clicks
 * either push a fragment over this one through openFragment or start a details activity with the
 * item id, while onResume rebuilds the recent row from FavouriteDatabase.
 */
package com.velbeto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.velbeto.adapter.HomeChannelAdapter;
import com.velbeto.adapter.HomeChannelAdapter2;
import com.velbeto.adapter.HomeMovieAdapter;
import com.velbeto.adapter.HomeTvSeriesAdapter;
import com.velbeto.adapter.HomeTvSeriesFeedAdapter;
import com.velbeto.adapter.SliderAdapter;
import com.velbeto.database.FavouriteDatabase;
import com.velbeto.details.MainActivity2;
import com.velbeto.details.MovieDetailsActivity2;
import com.velbeto.details.SeriesDetailsActivity2;
import com.velbeto.details.TvDetailsActivity;
import com.velbeto.model.Category;
import com.velbeto.model.Channel;
import com.velbeto.model.ChannelGroup;
import com.velbeto.model.Movie;
import com.velbeto.model.Post;
import com.velbeto.model.Product;
import com.velbeto.util.AdHelper;
import com.velbeto.util.ApiConfig;
import com.velbeto.util.JsonBuilder;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.velbeto.util.ThemeHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen that fills up to five sections from one combined payload, plus a row of recent items
 * read locally on every resume. Each list holds the model its section parses into: movies holds Movie,
 * seriesFeed holds Channel, latestChannels holds Product, categories holds Post, recentItems holds
 * Category and sliders holds ChannelGroup. Click handlers index these lists by adapter position.
 */
public class HomeFragment extends Fragment {

    RecyclerView categoryList;
    RecyclerView recentList, movieList, seriesFeedList, channelList;
    RelativeLayout sliderContainer;
    TextView categoryViewAll, tvSeriesViewAll, latestMovieViewAll, latestChannelViewAll;
    ArrayList<Product> latestChannels;
    ArrayList<Post> categories;
    ArrayList<Channel> seriesFeed;
    ArrayList<Movie> movies;
    ArrayList<ChannelGroup> sliders;
    ArrayList<Category> recentItems;
    LinearLayout categoryContainer, seriesContainer, channelContainer, notFoundLayout;
    NestedScrollView nestedScrollView;
    HomeChannelAdapter categoryAdapter;
    HomeTvSeriesAdapter recentAdapter;
    HomeTvSeriesFeedAdapter seriesFeedAdapter;
    HomeChannelAdapter2 latestChannelAdapter;
    HomeMovieAdapter movieAdapter;
    /**
     * Created in onCreateView and first read by loadRecentItems from onResume, which the fragment
     * lifecycle runs after onCreateView, so it is set before use.
     */
    FavouriteDatabase contentRepository;
    SliderAdapter sliderAdapter;
    ViewPager viewPager;
    CircleIndicator indicator;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Each row sits inside its own FadingEdgeLayout, and all five get the same ThemeHelper
        // treatment from the host activity.
        FadingEdgeLayout feRecent = rootView.findViewById(R.id.feRecent);
        FadingEdgeLayout feCategory = rootView.findViewById(R.id.feCategory);
        FadingEdgeLayout feMovie = rootView.findViewById(R.id.feMovie);
        FadingEdgeLayout feSeries = rootView.findViewById(R.id.feSeries);
        FadingEdgeLayout feChannel = rootView.findViewById(R.id.feChannel);

        ThemeHelper.applyFadingEdge(requireActivity(), feRecent);
        ThemeHelper.applyFadingEdge(requireActivity(), feCategory);
        ThemeHelper.applyFadingEdge(requireActivity(), feMovie);
        ThemeHelper.applyFadingEdge(requireActivity(), feSeries);
        ThemeHelper.applyFadingEdge(requireActivity(), feChannel);

        contentRepository = new FavouriteDatabase(getActivity());
        LinearLayout adView = rootView.findViewById(R.id.adView);
        AdHelper.showBanner(getActivity(), adView);
        // The lists are replaced with empty ones each time the view is created, so a new request
        // appends to fresh lists rather than to results parsed for an earlier view.
        recentItems = new ArrayList<>();
        movies = new ArrayList<>();
        categories = new ArrayList<>();
        seriesFeed = new ArrayList<>();
        latestChannels = new ArrayList<>();
        sliders = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.progressBar1);
        notFoundLayout = rootView.findViewById(R.id.lyt_not_found);
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);

        viewPager = rootView.findViewById(R.id.viewPager);
        indicator = rootView.findViewById(R.id.indicator_unselected_background);
        categoryViewAll = rootView.findViewById(R.id.textCategoryViewAll);
        latestMovieViewAll = rootView.findViewById(R.id.textLatestMovieViewAll);
        tvSeriesViewAll = rootView.findViewById(R.id.textTVSeriesViewAll);
        latestChannelViewAll = rootView.findViewById(R.id.textLatestChannelViewAll);
        sliderContainer = rootView.findViewById(R.id.lytSlider);
        categoryContainer = rootView.findViewById(R.id.lytHomeTVCategory);
        seriesContainer = rootView.findViewById(R.id.lytHomeTVSeries);
        channelContainer = rootView.findViewById(R.id.lytHomeLatestChannel);
        recentList = rootView.findViewById(R.id.rv_recent);
        movieList = rootView.findViewById(R.id.rv_latest_movie);
        seriesFeedList = rootView.findViewById(R.id.rv_tv_series);
        channelList = rootView.findViewById(R.id.rv_latest_channel);
        categoryList = rootView.findViewById(R.id.rv_category);
        // Nested scrolling is turned off on the horizontal rows so that vertical drags are handled
        // by the enclosing NestedScrollView.
        categoryList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setFocusable(false);
        categoryList.setNestedScrollingEnabled(false);
        // The recent, movie, series and channel rows are set up the same way.
        for (RecyclerView row : new RecyclerView[]{recentList, movieList, seriesFeedList, channelList}) {
            row.setHasFixedSize(true);
            row.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            row.setFocusable(false);
            row.setNestedScrollingEnabled(false);
        }

        // Offline, only a toast is shown: no request is made, no adapter is bound and the progress
        // bar is never shown, though onResume still fills the recent row.
        if (NetworkUtil.isConnected(getActivity())) {
            loadHomeData();
        } else {
            Toast.makeText(getActivity(), getString(R.string.conne_msg1), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    private void loadHomeData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        // The request body is built by serializing a JsonBuilder with Gson, adding one property,
        // then encoding the whole JSON string with JsonBuilder.encode and sending it as a single
        // form parameter.
        JsonObject object = (JsonObject) gson.toJsonTree(new JsonBuilder());
        object.addProperty(Placeholders.decode(178), Placeholders.decode(179));
        params.put(Placeholders.decode(180), JsonBuilder.encode(object.toString()));

        client.post(ApiConfig.API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The content is hidden behind the progress bar until the request succeeds or
                // fails.
                progressBar.setVisibility(View.VISIBLE);
                nestedScrollView.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The content is made visible before parsing, and the catch branch hides it again
                // if the reply cannot be parsed.
                progressBar.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.VISIBLE);
                // The body is decoded with the platform default charset.
                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    // All section arrays sit under this one object. A missing object, array or
                    // field makes getJSONObject, getJSONArray or getString throw, which ends
                    // parsing at that point. Lists filled so far keep their items, but
                    // bindAdapters is never reached, so only the not-found layout shows.
                    JSONObject object = responseObj.getJSONObject(Placeholders.decode(146));

                    //extracting json array from response string
                    JSONArray sliderArray = object.getJSONArray(Placeholders.decode(147));
                    // Each slider entry needs all five string fields. One missing field aborts the
                    // whole reply, not just that entry.
                    for (int i = 0; i < sliderArray.length(); i++) {
                        JSONObject sliderObject = sliderArray.getJSONObject(i);
                        ChannelGroup slider = new ChannelGroup();
                        slider.setId(sliderObject.getString(Placeholders.decode(148)));
                        slider.setTitle(sliderObject.getString(Placeholders.decode(149)));
                        slider.setSubTitle(sliderObject.getString(Placeholders.decode(150)));
                        slider.setImage(sliderObject.getString(Placeholders.decode(151)));
                        slider.setType(sliderObject.getString(Placeholders.decode(152)));
                        sliders.add(slider);
                    }

                    JSONArray categoryArray = object.getJSONArray(Placeholders.decode(153));
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject categoryObject = categoryArray.getJSONObject(i);
                        Post category = new Post();
                        category.setId(categoryObject.getString(Placeholders.decode(154)));
                        category.setTitle(categoryObject.getString(Placeholders.decode(155)));
                        category.setImage(categoryObject.getString(Placeholders.decode(156)));
                        categories.add(category);
                    }

                    JSONArray movieArray = object.getJSONArray(Placeholders.decode(157));
                    for (int i = 0; i < movieArray.length(); i++) {
                        JSONObject movieObject = movieArray.getJSONObject(i);
                        Movie movie = new Movie();
                        movie.setId(movieObject.getString(Placeholders.decode(158)));
                        movie.setTitle(movieObject.getString(Placeholders.decode(159)));
                        movie.setImage(movieObject.getString(Placeholders.decode(160)));
                        movie.setLanguage(movieObject.getString(Placeholders.decode(161)));
                        movie.setLanguageColor(movieObject.getString(Placeholders.decode(162)));
                        // Movie items go into movies, and HomeMovieAdapter and its click handler
                        // read them from there.
                        movies.add(movie);
                    }

                    JSONArray seriesArray = object.getJSONArray(Placeholders.decode(163));
                    for (int i = 0; i < seriesArray.length(); i++) {
                        JSONObject seriesObject = seriesArray.getJSONObject(i);
                        Channel series = new Channel();
                        series.setId(seriesObject.getString(Placeholders.decode(164)));
                        series.setTitle(seriesObject.getString(Placeholders.decode(165)));
                        series.setImage(seriesObject.getString(Placeholders.decode(166)));
                        // Channel items go into seriesFeed, which feeds HomeTvSeriesFeedAdapter.
                        seriesFeed.add(series);
                    }

                    JSONArray latestArray = object.getJSONArray(Placeholders.decode(167));
                    for (int i = 0; i < latestArray.length(); i++) {
                        JSONObject latestObject = latestArray.getJSONObject(i);
                        Product channel = new Product();
                        channel.setId(latestObject.getString(Placeholders.decode(168)));
                        channel.setTitle(latestObject.getString(Placeholders.decode(169)));
                        channel.setImage(latestObject.getString(Placeholders.decode(170)));
                        latestChannels.add(channel);
                    }

                    // Reached only after all five arrays parsed without error, so every list is
                    // complete before any adapter is created.
                    bindAdapters();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The progress bar was already hidden above, so a parse failure leaves only
                    // the not-found layout visible.
                    nestedScrollView.setVisibility(View.GONE);
                    notFoundLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Called for network errors and for replies the client treats as unsuccessful.
                // Both end in the same not-found state as a parse failure.
                progressBar.setVisibility(View.GONE);
                nestedScrollView.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void openFragment(Fragment fragment, String title) {
        // The new fragment is added over this one, which is hidden rather than replaced, so its
        // views and loaded lists survive. The title serves as the fragment tag, the back-stack
        // name and the action bar text, and Back pops the transaction and shows this fragment
        // again.
        FragmentManager fm = getFragmentManager();

        // Assertions are normally disabled on Android, so a null manager would surface as a
        // NullPointerException on the next line rather than here.
        assert fm != null;
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(this);
        ft.add(R.id.Container, fragment, title);
        ft.addToBackStack(title);
        ft.commit();

        //Change Action Bar Title
        MainActivity2 activity = (MainActivity2) requireActivity();
        activity.setActionBarTitle(title);
    }

    /**
     * Each section is built only when its list has items. The slider, category and latestChannels
     * branches hide their container when the list is empty.
     */
    private void bindAdapters() {
        // The indicator is linked only after the pager has its adapter, so it can read the page
        // count. With no sliders, the whole slider block is removed from the layout.
        if (!sliders.isEmpty()) {
            sliderAdapter = new SliderAdapter(requireActivity(), sliders);
            viewPager.setAdapter(sliderAdapter);
            indicator.setViewPager(viewPager);
        } else {
            sliderContainer.setVisibility(View.GONE);
        }

        if (!categories.isEmpty()) {
            categoryAdapter = new HomeChannelAdapter(getActivity(), categories);
            categoryList.setAdapter(categoryAdapter);
            categoryAdapter.setClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes categories, the same list handed to the adapter, so it
                    // matches the tapped item as long as the list is not changed after binding.
                    String title = categories.get(position).getTitle();
                    String categoryId = categories.get(position).getId();

                    Bundle bundle = new Bundle();
                    // Only the category id is passed to ChannelFragment, and the category title
                    // becomes the pushed fragment's title.
                    bundle.putString(Placeholders.decode(171), categoryId);

                    ChannelFragment fragment = new ChannelFragment();
                    fragment.setArguments(bundle);

                    openFragment(fragment, title);
                }
            });
        } else {
            categoryContainer.setVisibility(View.GONE);
        }

        // Unlike the slider, category and channel branches, the movie and series branches have no
        // else, so their containers stay visible when those lists are empty.
        if (!movies.isEmpty()) {
            movieAdapter = new HomeMovieAdapter(getActivity(), movies);
            movieList.setAdapter(movieAdapter);
            movieAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The movie id is the only extra MovieDetailsActivity2 receives.
                    String id = movies.get(position).getId();
                    Intent intent = new Intent(getActivity(), MovieDetailsActivity2.class);
                    intent.putExtra(Placeholders.decode(172), id);
                    startActivity(intent);
                }
            });
        }

        if (!seriesFeed.isEmpty()) {
            seriesFeedAdapter = new HomeTvSeriesFeedAdapter(getActivity(), seriesFeed);
            seriesFeedList.setAdapter(seriesFeedAdapter);
            seriesFeedAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Series ids open SeriesDetailsActivity2 under their own extra key.
                    String id = seriesFeed.get(position).getId();
                    Intent intent = new Intent(getActivity(), SeriesDetailsActivity2.class);
                    intent.putExtra(Placeholders.decode(173), id);
                    startActivity(intent);
                }
            });
        }

        if (!latestChannels.isEmpty()) {
            latestChannelAdapter = new HomeChannelAdapter2(getActivity(), latestChannels);
            channelList.setAdapter(latestChannelAdapter);
            latestChannelAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Product ids from latestChannels open TvDetailsActivity.
                    String id = latestChannels.get(position).getId();
                    Intent intent = new Intent(getActivity(), TvDetailsActivity.class);
                    intent.putExtra(Placeholders.decode(174), id);
                    startActivity(intent);
                }
            });
        } else {
            channelContainer.setVisibility(View.GONE);
        }

        // This listener is attached only inside bindAdapters, so the category view-all link does
        // nothing until a reply has parsed successfully.
        categoryViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryFragment categoryFragment = new CategoryFragment();
                openFragment(categoryFragment, getString(R.string.home_category));
            }
        });

    }

    private void loadRecentItems() {
        // The list is reread from the database on each call and replaces the previous one. When it
        // is empty, the row is left untouched.
        recentItems = contentRepository.getRecent(true);
        if (!recentItems.isEmpty()) {
            recentAdapter = new HomeTvSeriesAdapter(getActivity(), recentItems);
            recentList.setAdapter(recentAdapter);
            recentAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The item is looked up in recentItems at tap time. Since the adapter and list
                    // are rebuilt together, the position matches what the row shows.
                    Category category = recentItems.get(position);
                    String id = category.getId();
                    String contentType = category.getType();
                    // Pick the details screen from the stored content type
                    Class<?> contentClass;
                    // Two stored type values choose the movie or series screen, and every other
                    // value, known or not, falls through to TvDetailsActivity. For example, a
                    // stored type matching neither constant opens TvDetailsActivity with that id.
                    if (contentType.equals(Placeholders.decode(175))) {
                        contentClass = MovieDetailsActivity2.class;
                    } else if (contentType.equals(Placeholders.decode(176))) {
                        contentClass = SeriesDetailsActivity2.class;
                    } else {
                        contentClass = TvDetailsActivity.class;
                    }

                    Intent intent = new Intent(getActivity(), contentClass);
                    // The stored id is passed on.
                    intent.putExtra(Placeholders.decode(177), id);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hiding this fragment in openFragment does not pause it, so popping a pushed fragment
        // does not rerun this. Returning from a started details activity does resume it and
        // rebuild the recent row.
        loadRecentItems();
    }
}
