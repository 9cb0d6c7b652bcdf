/*
 * Shows Series entries as cards with a title and a poster loaded by Picasso. The framework's
 * onCreateViewHolder and onBindViewHolder delegate to createHolder, which inflates the series row
 * layout, and bindHolder, which fills it. There is a single row type, so the cast always matches.
 * The list passed to the constructor is read by reference at bind time, and taps go through
 * ClickNavigator with the listener from setClickListener.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Series;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SeriesCardAdapter extends RecyclerView.Adapter {

    /**
     * Holds one card's views. container is looked up but not used in binding here.
     */
    class SeriesCardHolder extends RecyclerView.ViewHolder {

        View container;
        RoundedImageView poster;
        TextView title;
        CardView card;

        SeriesCardHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.view_movie_adapter);
            poster = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    private Context context;
    private ArrayList<Series> items;
    private OnItemClickListener clickListener;

    public SeriesCardAdapter(Context context, ArrayList<Series> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        if (items != null)
            return items.size();
        return 0;
    }

    public SeriesCardAdapter.SeriesCardHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_tv_series_item, parent, false);
        return new SeriesCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SeriesCardAdapter.SeriesCardHolder) holder, position);
    }

    public void bindHolder(final SeriesCardAdapter.SeriesCardHolder holder, int position) {
        // position comes from the framework and stays below getItemCount, so it indexes items
        // safely.
        final Series item = items.get(position);

        holder.title.setText(item.getTitle());

        // Picasso shows the movie placeholder until the series poster has loaded.
        Picasso.get()
                .load(item.getImage())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        // The handler is set again on every bind, so a recycled card never keeps the handler of an
        // earlier series.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position and listener are read at tap time. The position is
                // therefore current even after items move, and a listener set after binding still
                // takes effect.
                ClickNavigator.navigate(context, holder.getAdapterPosition(), clickListener);
            }
        });
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
