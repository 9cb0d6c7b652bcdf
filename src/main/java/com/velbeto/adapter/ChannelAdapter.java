/*
 * Shows a list of Product items as cards in a RecyclerView, each with a title and an image that
 * Picasso loads. onCreateViewHolder inflates row_tv_item through createHolder, and
 * onBindViewHolder casts the holder and fills it through bindChannel. A card tap passes the row's
 * current position, together with the listener given to setClickListener, to
 * ItemClickHelper.navigate.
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

public class ChannelAdapter extends RecyclerView.Adapter {


    /**
     * The list is held by reference. A null list shows no rows, and changes made to the list
     * appear only after a notify call on this adapter.
     */
    private ArrayList<Product> channels;
    private Context context;
    /**
     * Stays null until setClickListener is called. It is passed unchanged to
     * ItemClickHelper.navigate on each tap.
     */
    private OnItemClickListener clickListener;

    public ChannelAdapter(Context context, ArrayList<Product> channels) {
        this.channels = channels;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        if (channels != null) {
            return channels.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    public ChannelItemViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tv_item, parent, false);
        return new ChannelItemViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder makes every holder this adapter uses, and it only
        // builds ChannelItemViewHolder.
        bindChannel((ChannelItemViewHolder) holder,position);
    }

    public void bindChannel(final ChannelItemViewHolder holder, int position){
        Product channel = channels.get(position);
        holder.title.setText(channel.getTitle());

        // The placeholder is set at once, so a recycled row never shows the previous channel's
        // picture while the new one loads.
        Picasso.get().load(channel.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.image);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the card is tapped rather than taken from the bound
                // position, so rows that have moved since binding report where they are now.
                ItemClickHelper.navigate(context,holder.getAdapterPosition(),clickListener);
            }
        });
    }

    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener=clickListener;
    }


    class ChannelItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        CardView card;

        ChannelItemViewHolder(View itemView) {
            super(itemView);
            image= itemView.findViewById(R.id.image);
            title= itemView.findViewById(R.id.text);
            card= itemView.findViewById(R.id.cardView);
        }
    }
}
