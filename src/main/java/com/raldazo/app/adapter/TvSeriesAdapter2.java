/*
 * Shows RecentItem entries as cards with a title and a poster that Picasso loads from the item's
 * image URL. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, and
 * with one row type the cast in onBindViewHolder always matches. The constructor's list is kept by
 * reference and read at bind time. A tap hands the row position and the listener set by
 * setClickListener to ClickNavigator.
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
import com.raldazo.app.model.RecentItem;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TvSeriesAdapter2 extends RecyclerView.Adapter {

    /**
     * Holds one card's views. container is looked up but not used when binding.
     */
    class TvSeriesHolder extends RecyclerView.ViewHolder {

        View container;
        RoundedImageView poster;
        TextView title;
        CardView card;

        TvSeriesHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.view_movie_adapter);
            poster = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    private Context context;
    private ArrayList<RecentItem> items;
    private OnItemClickListener clickListener;

    public TvSeriesAdapter2(Context context, ArrayList<RecentItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (items != null)
            return items.size();
        return 0;
    }

    public TvSeriesAdapter2.TvSeriesHolder createHolder(ViewGroup parent, int viewType) {
        // Uses the same series row layout as SeriesCardAdapter, but fills it from RecentItem
        // instead of Series.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_tv_series_item, parent, false);
        return new TvSeriesHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TvSeriesAdapter2.TvSeriesHolder) holder, position);
    }

    public void bindHolder(final TvSeriesAdapter2.TvSeriesHolder holder, int position) {
        // position is below getItemCount, so it indexes items safely.
        final RecentItem item = items.get(position);

        holder.title.setText(item.getTitle());

        // Uses getImageUrl from RecentItem. Picasso shows the movie placeholder until the image
        // arrives.
        Picasso.get()
                .load(item.getImageUrl())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        // The handler is replaced on every bind, so a reused card never opens an earlier item.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and listener are both read when the tap happens, so rows that moved
                // after binding still report their current place.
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
