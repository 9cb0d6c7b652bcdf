/*
 * Shows the saved favourite channels in a two-column grid and opens TvDetailsActivity for a tapped
 * one. onCreateView only sets up the views and the database; the list is read from
 * FavouriteDatabase in every onResume, and setupList builds a new ChannelAdapter over it, so
 * coming back to the screen picks up favourites added or removed elsewhere. The empty text is
 * shown whenever the adapter has no items.
 */
package com.velbeto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeto.adapter.ChannelAdapter;
import com.velbeto.database.FavouriteDatabase;
import com.velbeto.details.TvDetailsActivity;
import com.velbeto.model.Product;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

public class FavoriteChannelFragment extends Fragment {

    ArrayList<Product> favouriteList;
    public RecyclerView recyclerView;
    ChannelAdapter adapter;

    TextView emptyText;
    FavouriteDatabase database;


    /**
     * Builds a new adapter on each call instead of updating the old one; the click listener reads
     * from favouriteList, the same list the adapter was given.
     */
    private void setupList() {
        adapter = new ChannelAdapter(getActivity(), favouriteList);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String id = favouriteList.get(position).getId();
                Intent intent = new Intent(getActivity(), TvDetailsActivity.class);
                // Only the channel id is passed to the details screen.
                intent.putExtra(Placeholders.decode(132), id);
                startActivity(intent);
            }
        });
        if (adapter.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favourite, container, false);

        database = new FavouriteDatabase(getActivity());

        // Starting list only; onResume replaces it with the database result before any adapter is
        // made.
        favouriteList = new ArrayList<>();
        emptyText = (TextView) rootView.findViewById(R.id.text_no);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Fixed at two columns, unlike the configurable span count used for the channel grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        favouriteList = database.getFavourites();
        setupList();
    }

}
