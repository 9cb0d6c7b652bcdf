/*
 * Lists the saved favourite channels in a two-column grid and opens the details screen for a
 * tapped one. onCreateView opens the FavouriteDatabase and sets up the grid, and onResume reloads
 * the favourites and rebuilds the adapter each time, so changes made elsewhere show on return.
 */
package com.raldazo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldazo.app.adapter.SimpleTvShowAdapter;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.albboxl00kale36.TVDetailsActivity;
import com.raldazo.app.database.FavouriteDatabase;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.util.OnItemClickListener;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

public class FavoriteChannelFragment extends Fragment {

    ArrayList<TvShow> channels;
    FavouriteDatabase favoriteStore;

    public RecyclerView recyclerView;
    SimpleTvShowAdapter adapter;
    TextView emptyText;

    /**
     * Builds a new adapter over the current list on every call; the empty text is shown when that
     * adapter has no items.
     */
    private void showChannels() {

        adapter = new SimpleTvShowAdapter(getActivity(), channels);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Only the channel id is passed on, under a fixed extra key, for TVDetailsActivity
                // to load.
                String id = channels.get(position).getId();

                Intent intent = new Intent(getActivity(), TVDetailsActivity.class);
                intent.putExtra(Placeholders.decode(1159), id);
                startActivity(intent);
            }
        });

        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favourite, container, false);

        favoriteStore = new FavouriteDatabase(getActivity());
        channels = new ArrayList<>();

        emptyText = (TextView) view.findViewById(R.id.text_no);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replaces the list with the store's current result on every resume, before building the
        // adapter.
        channels = favoriteStore.getFavourites();
        showChannels();
    }
}
