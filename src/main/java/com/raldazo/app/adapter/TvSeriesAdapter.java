/*
 * Lists TV series as wide cards with a poster and a title, sizing each poster and its container
 * from the screen width. The constructor reads that width once from NetworkUtil. bindTvSeries
 * applies it, sets the title, loads the poster with Picasso, and wires a tap that passes the
 * context, the row's current adapter position and the listener to ClickNavigator.navigate. The
 * adapter has no footer, and a null list gives zero rows.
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
import com.raldazo.app.model.Series;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TvSeriesAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<Series> items;
    private OnItemClickListener listener;
    private int screenWidth;


    public TvSeriesAdapter(Context context, ArrayList<Series> items) {
        this.items = items;
        this.context = context;
        // Read once at construction, so a later change in screen width does not affect this
        // adapter.
        screenWidth= NetworkUtil.getScreenWidth(context);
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


    /**
     * Every row uses the same series layout, whatever viewType is.
     */
    public TvSeriesHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_tv_series_item, viewGroup, false);
            return new TvSeriesHolder(view);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TvSeriesHolder holder = (TvSeriesHolder) viewHolder;
        bindTvSeries(holder, position);
    }

    public  void bindTvSeries(final TvSeriesHolder holder, int position){
        Series item = items.get(position);
        // The size is applied on every bind. For example, a screen width of 720 px gives a 720 by
        // 320 poster, since 720 / 3 + 80 = 320.
        holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth/3 + 80));
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth/3 + 80));
        holder.title.setText(item.getTitle());
        Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_movie).into(holder.poster);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from getAdapterPosition when the tap happens, so it follows
                // the row's current place.
                ClickNavigator.navigate(context,holder.getAdapterPosition(),listener);
                
            }
        });
    }

    /**
     * Caches the poster, title, card and container views, which bindTvSeries reuses on each bind.
     */
    class TvSeriesHolder extends RecyclerView.ViewHolder {

        RoundedImageView poster;
        TextView title;
        CardView cardView;
        View container;


        TvSeriesHolder(View itemView) {
            super(itemView);

            this.container=itemView.findViewById(R.id.view_movie_adapter);
            poster = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }

    }


}
