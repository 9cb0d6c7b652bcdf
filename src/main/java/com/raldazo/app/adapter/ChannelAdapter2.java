/*
 * Shows a list of TvShow entries in a RecyclerView, one card per entry with its title and a poster
 * loaded by Picasso. The framework calls onCreateViewHolder, which inflates a row through
 * createHolder, and then onBindViewHolder, which casts the holder and fills it through bindHolder.
 * There is only one row type, so that cast always matches. The list given to the constructor is
 * kept by reference and read at bind time. Taps go through ClickNavigator together with the
 * listener set by setClickListener.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelAdapter2 extends RecyclerView.Adapter {

    /**
     * Keeps the poster, title and card views of one row, so binding does not search the layout
     * again.
     */
    class ChannelHolder extends RecyclerView.ViewHolder {

        ImageView poster;
        TextView title;
        CardView card;

        ChannelHolder(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }


    private Context context;
    private ArrayList<TvShow> channels;
    private OnItemClickListener clickListener;

    public ChannelAdapter2(Context context, ArrayList<TvShow> channels) {
        this.channels = channels;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        if (channels != null)
            return channels.size();
        return 0;
    }

    public ChannelAdapter2.ChannelHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_tv_item, parent, false);
        return new ChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChannelAdapter2.ChannelHolder) holder, position);
    }

    public void bindHolder(final ChannelAdapter2.ChannelHolder holder, int position) {
        // position comes from the framework and is below getItemCount, so it is a valid index into
        // channels.
        final TvShow item = channels.get(position);

        holder.title.setText(item.getTitle());

        Picasso.get()
                .load(item.getImage())
                .placeholder(R.drawable.place_holder_channel)
                .into(holder.poster);

        // A new handler is set on every bind, so a recycled card never keeps the handler of an
        // earlier entry.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition and clickListener are both read when the tap happens. The
                // position is therefore current even if rows moved after this bind, and
                // setClickListener may be called after the rows are bound.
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
