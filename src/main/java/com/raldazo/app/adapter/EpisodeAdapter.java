/*
 * Lists episodes as cards with a title, a Picasso-loaded poster and a "now playing" label that is
 * visible only for episodes whose flag is set. The RecyclerView overrides pass the work to
 * createHolder and bindEpisode. A tap calls the listener from setListener directly with the row's
 * current adapter position. updateSelection replaces the list and redraws the one given row, so
 * any other row whose flag changed keeps its old label until it is bound again.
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
import com.raldazo.app.model.Episode;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EpisodeAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<Episode> items;
    private OnItemClickListener listener;


    public EpisodeAdapter(Context context, ArrayList<Episode> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Only a null list gives zero; there is no footer row, so the count equals the list size.
     */
    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public EpisodeHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_episode_item, viewGroup, false);
                // Every row uses the same layout, so viewType is not consulted.
                return new EpisodeHolder(view);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EpisodeHolder holder = (EpisodeHolder) viewHolder;
        bindEpisode(holder, position);
    }

    public  void bindEpisode(final EpisodeHolder holder, int position){
            Episode item = items.get(position);
            holder.title.setText(item.getTitle());
            Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.poster);
            // Both branches are needed because holders are recycled. Without the GONE branch, a
            // reused row would keep an earlier episode's label.
            if(item.isNowPlaying()){
                holder.nowPlayingLabel.setVisibility(View.VISIBLE);
            }else{
                holder.nowPlayingLabel.setVisibility(View.GONE);
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setListener must be called
                    // before any card can be tapped.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
    }

    /**
     * Holds the row's views. The poster is a RoundedImageView, and the label's visibility is
     * switched on each bind.
     */
    class EpisodeHolder extends RecyclerView.ViewHolder {

        RoundedImageView poster;
        TextView title;
        CardView cardView;
        TextView nowPlayingLabel;
        View container;




        EpisodeHolder(View itemView) {
            super(itemView);

            this.container=itemView.findViewById(R.id.view_movie_adapter);
            poster = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            nowPlayingLabel = (TextView) itemView.findViewById(R.id.textNowPlay);
            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }

    }

    /** Takes the list with its selection flags and redraws the row at position. */
    public void updateSelection(int position, ArrayList<Episode> items) {
        // Only the reference is swapped and only the row at position is notified. Other rows show
        // the new list's data when they are next bound.
        this.items = items;
        notifyItemChanged(position);
    }
}
