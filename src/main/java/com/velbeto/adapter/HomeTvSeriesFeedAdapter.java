/*
 * Shows Channel entries as title-and-poster cards, using the same row layout as the Category-based
 * series list, and passes card taps to ItemClickHelper.navigate. RecyclerView's callbacks forward
 * to createHolder and bindViewHolder. The holder type is therefore always TvSeriesFeedViewHolder.
 * The listener field is read only when a card is tapped, so it can be set at any time before the
 * first tap.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeto.model.Channel;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTvSeriesFeedAdapter extends RecyclerView.Adapter {

    private ArrayList<Channel> items;
    private Context context;
    private OnItemClickListener listener;

    public HomeTvSeriesFeedAdapter(Context context, ArrayList<Channel> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so bindViewHolder is never called on it.
        if (items != null)
            return items.size();
        return 0;
    }

    class TvSeriesFeedViewHolder extends RecyclerView.ViewHolder {
        View root;
        RoundedImageView poster;
        TextView title;
        CardView card;

         TvSeriesFeedViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.view_movie_adapter);
            poster = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    public TvSeriesFeedViewHolder createHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot keeps the parent's layout params while RecyclerView does
        // the attaching.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_tv_series_item, parent, false);
        return new TvSeriesFeedViewHolder(v);
    }

    public void bindViewHolder(final TvSeriesFeedViewHolder holder, int position) {
        Channel series = items.get(position);
        holder.title.setText(series.getTitle());

        // The placeholder covers the poster until the Channel image loads, and Picasso drops an
        // earlier request still aimed at this recycled view.
        Picasso.get().load(series.getImage())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap uses the holder's current adapter position, not the bind-time position,
                // so later list changes are reflected.
                ItemClickHelper.navigate(context, holder.getAdapterPosition(), listener);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast relies on createHolder returning only TvSeriesFeedViewHolder.
        bindViewHolder((TvSeriesFeedViewHolder) viewHolder,i);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
