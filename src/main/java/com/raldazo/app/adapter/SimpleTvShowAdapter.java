/*
 * Shows TV shows as cards with a title and a Picasso-loaded image, with no footer row.
 * createHolder inflates the row layout and bindTvShow fills it, each called from its RecyclerView
 * override. A tap passes the context, the row's current adapter position and the listener set
 * through setListener to ClickNavigator.navigate. A null list gives a count of zero.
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

public class SimpleTvShowAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<TvShow> items;
    private OnItemClickListener listener;


    /**
     * The list is stored by reference, so the caller's later edits show once the adapter is
     * notified.
     */
    public SimpleTvShowAdapter(Context context, ArrayList<TvShow> items) {
        this.items = items;
        this.context = context;
    }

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

    public TvShowHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_tv_item, viewGroup, false);
                // Only one row type exists, so viewType is ignored.
                return new TvShowHolder(view);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast is sound because every holder comes from createHolder.
        TvShowHolder holder = (TvShowHolder) viewHolder;
        bindTvShow(holder, position);
    }

    public  void bindTvShow(final TvShowHolder holder, int position){
            TvShow item = items.get(position);
            holder.title.setText(item.getTitle());
            // The placeholder covers the image while it loads, so a recycled row does not show an
            // earlier show's picture.
            Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.image);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the tap happens, not when the row was bound.
                    ClickNavigator.navigate(context,holder.getAdapterPosition(),listener);
                }
            });
    }

    /**
     * Keeps the image, title and card views of one row.
     */
    class TvShowHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        CardView cardView;

        TvShowHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }

    }

}
