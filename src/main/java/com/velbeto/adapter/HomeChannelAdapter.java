/*
 * Shows Post categories as home-screen cards in a RecyclerView, each with a title and an image
 * that Picasso loads over the channel placeholder. createHolder inflates home_row_tv_item and
 * bindChannel fills it. A tap sends the row's current position, together with the click listener,
 * to ItemClickHelper.navigate.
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

import com.velbeto.model.Post;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One row per category, with no loading footer, using the home_row_tv_item layout. A null list shows
 * no rows.
 */
public class HomeChannelAdapter extends RecyclerView.Adapter {


    /**
     * The list is held by reference, so changes to it show only after a notify call on this
     * adapter.
     */
    private  ArrayList<Post> categories;
    private  Context context;
    /**
     * Stays null until setClickListener is called. It is passed unchanged to
     * ItemClickHelper.navigate on each tap.
     */
    private OnItemClickListener clickListener;

    public HomeChannelAdapter(Context context, ArrayList<Post> categories) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (categories != null) {
            return categories.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    public HomeChannelViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_tv_item, parent, false);
        return new HomeChannelViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds every holder this adapter receives, and it
        // only builds HomeChannelViewHolder.
        bindChannel((HomeChannelViewHolder) holder,position);
    }

    public void bindChannel(final HomeChannelViewHolder holder, int position){
        Post category = categories.get(position);
        holder.title.setText(category.getTitle());

        // Setting the placeholder also clears a recycled row's previous category image at once,
        // before the new load finishes.
        Picasso.get().load(category.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.image);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of using the bound position, so moved
                // rows report their current index.
                ItemClickHelper.navigate(context,holder.getAdapterPosition(),clickListener);
            }
        });
    }

    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener=clickListener;
    }


    /**
     * Looks up the image, title and card views once per inflated row, so binding only updates
     * them.
     */
    class HomeChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        CardView card;

        HomeChannelViewHolder(View itemView) {
            super(itemView);
            image= itemView.findViewById(R.id.image);
            title= itemView.findViewById(R.id.text);
            card= itemView.findViewById(R.id.cardView);
        }
    }

}
