/*
 * Shows Channel items as series poster cards sized from the screen width, each with a title and an
 * image. The constructor reads the screen width once from NetworkUtil. createHolder inflates
 * row_tv_series_item, and bindSeries sizes the poster and container, sets the title and loads the
 * image over the movie placeholder. Taps send the row's current position and the listener to
 * ItemClickHelper.navigate.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeto.model.Channel;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SeriesAdapter extends RecyclerView.Adapter {


    private ArrayList<Channel> series;
    private Context context;
    private OnItemClickListener clickListener;
    /**
     * Cached in the constructor, so a later change in width is not picked up by this adapter.
     */
    private int screenWidth;

    public SeriesAdapter(Context context, ArrayList<Channel> series) {
        this.series = series;
        this.context = context;
        screenWidth= NetworkUtil.getScreenWidth(this.context);
    }

    @Override
    public int getItemCount() {
        if (series != null) {
            return series.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    public SeriesViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tv_series_item, parent, false);
        return new SeriesViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder here comes from createHolder, which only builds
        // SeriesViewHolder.
        bindSeries((SeriesViewHolder)holder,position);
    }

    public void bindSeries(final SeriesViewHolder holder, int position){
        Channel item = series.get(position);

        // The poster and the container get the screen width and a height of width/3 + 80 px, using
        // integer division. For example, 720 px gives 240 + 80 = 320.
        holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

        holder.title.setText(item.getTitle());


        // The placeholder replaces a recycled row's previous poster at once while the new image
        // loads.
        Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_movie).into(holder.poster);


        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not taken from binding, so shifted rows report
                // their current index.
                ItemClickHelper.navigate(context,holder.getAdapterPosition(),clickListener);
            }
        });
    }

    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener=clickListener;
    }


    /**
     * Looks up the views once per inflated row, so binding only updates their contents.
     */
    class SeriesViewHolder extends RecyclerView.ViewHolder {
        View container;
        RoundedImageView poster;
        TextView title;
        CardView card;

        SeriesViewHolder(View itemView) {
            super(itemView);
            container= itemView.findViewById(R.id.view_movie_adapter);
            poster= itemView.findViewById(R.id.image);
            title= itemView.findViewById(R.id.text);
            card= itemView.findViewById(R.id.cardView);
        }
    }
}
