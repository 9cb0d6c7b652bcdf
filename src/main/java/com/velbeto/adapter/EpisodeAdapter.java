/*
 * Lists Account entries as episode cards in a RecyclerView, each with a title, an image and a
 * now-playing label. Rows are inflated from row_episode_item and filled in bindEpisode. A tap
 * calls the listener given to setClickListener directly, with the row's current position.
 * updateSelection swaps in a new list and redraws only the row at the given position.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeto.model.Account;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EpisodeAdapter extends RecyclerView.Adapter {


    private ArrayList<Account> episodes;
    private Context context;
    /**
     * Must be set before any card is tapped, because the tap calls onItemClick on it with no null
     * check.
     */
    private OnItemClickListener clickListener;

    public EpisodeAdapter(Context context, ArrayList<Account> episodes) {
        this.episodes = episodes;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        if (episodes != null) {
            return episodes.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    public EpisodeViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_episode_item, parent, false);
        return new EpisodeViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders here, and it returns
        // EpisodeViewHolder.
        bindEpisode((EpisodeViewHolder)holder,position);
    }

    public void bindEpisode(final EpisodeViewHolder holder, int position){
        Account episode = episodes.get(position);
        holder.title.setText(episode.getTitle());
        // The channel placeholder replaces a recycled row's old image right away while the new
        // image loads.
        Picasso.get().load(episode.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.image);
        // Visibility is set in both branches, because a recycled row keeps the last value. Only
        // the episode now playing shows the now-playing label.
        holder.nowPlaying.setVisibility(episode.isNowPlaying()? View.VISIBLE: View.GONE);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it matches the row's current place even if
                // items moved after binding.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    /** Takes the list with its selection flags and redraws the row at position. */
    public void updateSelection(int position, ArrayList<Account> episodes) {
        // The whole list reference is replaced. Rows other than position keep their old
        // now-playing label until RecyclerView binds them again, so every row whose flag changed
        // needs its own redraw.
        this.episodes = episodes;
        notifyItemChanged(position);
    }

    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener=clickListener;
    }


    class EpisodeViewHolder extends RecyclerView.ViewHolder {
        View container;
        RoundedImageView image;
        TextView title;
        TextView nowPlaying;
        CardView card;

        EpisodeViewHolder(View itemView) {
            super(itemView);
            container= itemView.findViewById(R.id.view_movie_adapter);
            image= itemView.findViewById(R.id.image);
            title= itemView.findViewById(R.id.text);
            nowPlaying= itemView.findViewById(R.id.textNowPlay);
            card= itemView.findViewById(R.id.cardView);
        }
    }
}
