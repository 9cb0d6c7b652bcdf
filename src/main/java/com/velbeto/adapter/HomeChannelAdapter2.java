/*
 * Shows a list of Product entries as cards, each with a title and a Picasso-loaded poster, and
 * passes card taps to ItemClickHelper.navigate. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which forward to createHolder and bindViewHolder. The cast in onBindViewHolder
 * holds because createHolder only ever builds a ChannelViewHolder. The listener is read when a
 * card is tapped, not when it is bound, so setListener can be called after the list is shown.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeto.model.Product;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeChannelAdapter2 extends RecyclerView.Adapter {

    private ArrayList<Product> items;
    private Context context;
    private OnItemClickListener listener;

    public HomeChannelAdapter2(Context context, ArrayList<Product> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so bindViewHolder is never asked to index into it.
        if (items != null)
            return items.size();
        return 0;
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView poster;
        TextView title;
        CardView card;

         ChannelViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    public ChannelViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves adding
        // the view to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_tv_item, parent, false);
        return new ChannelViewHolder(v);
    }

    public void bindViewHolder(final ChannelViewHolder holder, int position) {
        Product channel = items.get(position);
        holder.title.setText(channel.getTitle());

        // The placeholder shows until the image arrives. On a recycled holder, Picasso replaces
        // any earlier request for the same ImageView, so an old poster does not land on the new
        // row.
        Picasso.get().load(channel.getImage())
                .placeholder(R.drawable.place_holder_channel)
                .into(holder.poster);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the card is tapped, not captured at bind time, so it
                // follows rows inserted or removed since then.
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
        bindViewHolder((ChannelViewHolder) viewHolder,i);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
