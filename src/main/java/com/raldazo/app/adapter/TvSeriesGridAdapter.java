/*
 * Shows RecentItem entries in cards sized from the screen width, each with a title and a poster
 * loaded by Picasso. The constructor measures the width once through NetworkUtil.getScreenWidth.
 * bindHolder then gives the poster and its container the same full width and a height of one third
 * of it plus 80. The framework's create and bind callbacks delegate to createHolder and
 * bindHolder, and with a single row type the cast always matches. Taps go through ClickNavigator
 * with the listener from setClickListener.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.RecentItem;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TvSeriesGridAdapter extends RecyclerView.Adapter {

    /**
     * Holds one card's views. Both container and poster are resized on every bind.
     */
    class TvSeriesGridHolder extends RecyclerView.ViewHolder {

        View container;
        RoundedImageView poster;
        TextView title;
        CardView card;

        TvSeriesGridHolder(View itemView) {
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

    /**
     * Measured once in the constructor, so a later change in width is not seen until a new adapter
     * is built.
     */
    private int screenWidth;

    public TvSeriesGridAdapter(Context context, ArrayList<RecentItem> items) {
        this.items = items;
        this.context = context;
        this.screenWidth = NetworkUtil.getScreenWidth(this.context);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (items != null)
            return items.size();
        return 0;
    }

    public TvSeriesGridAdapter.TvSeriesGridHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tv_series_item, parent, false);
        return new TvSeriesGridHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TvSeriesGridAdapter.TvSeriesGridHolder) holder, position);
    }

    public void bindHolder(final TvSeriesGridAdapter.TvSeriesGridHolder holder, int position) {
        // position is below getItemCount, so it indexes items safely.
        final RecentItem item = items.get(position);

        // The width is the whole screen width and the height is a third of it plus 80, using
        // integer division. A width of 720 gives 240 + 80 = 320. A width of 1000 truncates to 333,
        // giving 413.
        holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
        // The container gets a separate params object of the same size, so the poster and
        // container stay the same size.
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

        holder.title.setText(item.getTitle());

        // Uses the RecentItem image URL. Picasso shows the movie placeholder until it loads.
        Picasso.get()
                .load(item.getImageUrl())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and listener are read at tap time, so a listener set after binding
                // still applies.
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
