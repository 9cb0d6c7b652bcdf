/*
 * Shows Series entries in screen-width cards and always adds one loading row after them.
 * getItemViewType marks the position equal to the list size as the footer. onCreateViewHolder
 * inflates either a series card or the loading layout, keeping the newest loading holder for
 * hideLoading. onBindViewHolder fills only series rows: it sizes the poster and container from the
 * width measured in the constructor, sets the title, loads the poster with Picasso, and wires the
 * tap to ClickNavigator with the listener from setClickListener.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

public class TvSeriesLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one series card's views. Its poster and container are resized on every bind.
     */
    class TvSeriesLoadingHolder extends RecyclerView.ViewHolder {

        View container;
        RoundedImageView poster;
        TextView title;
        CardView card;

        TvSeriesLoadingHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.view_movie_adapter);
            poster = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Holds the footer's progress bar. It is static because it uses nothing from the adapter.
     */
    static class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    private Context context;
    private ArrayList<Series> items;
    private OnItemClickListener clickListener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingHolder loadingHolder;
    /**
     * The footer type is 0 and the series type is 1. onCreateViewHolder treats any type other than
     * 1 as the footer.
     */
    private final int typeLoading = 0, typeItem = 1;

    /**
     * Read once in the constructor with NetworkUtil.getScreenWidth and used for every card's size.
     */
    private int screenWidth;

    public TvSeriesLoadingAdapter(Context context, ArrayList<Series> items) {
        this.items = items;
        this.context = context;
        this.screenWidth = NetworkUtil.getScreenWidth(this.context);
    }

    /**
     * With 2 series, positions 0 and 1 are cards and position 2 is the footer.
     */
    private boolean isLoadingPosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // The footer always takes one extra slot, so an empty list shows only the loading row. A
        // null list shows nothing, so isLoadingPosition is never called with a null list.
        if (items != null)
            return items.size() + 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows are skipped, so a bar that hideLoading set to GONE stays hidden when that
        // holder is bound again.
        if (holder.getItemViewType() == typeItem) {
            final TvSeriesLoadingHolder h = (TvSeriesLoadingHolder) holder;

            final Series item = items.get(position);

            // The width is the screen width and the height is a third of it plus 80, using integer
            // division. For example, 1080 gives 360 + 80 = 440.
            h.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
            // The container gets its own params object with the same size as the poster.
            h.container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

            h.title.setText(item.getTitle());

            // Picasso shows the movie placeholder until the series image loads.
            Picasso.get()
                    .load(item.getImage())
                    .placeholder(R.drawable.place_holder_movie)
                    .into(h.poster);

            h.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position and listener are read at tap time, so the position is current
                    // even if rows moved after binding.
                    ClickNavigator.navigate(context, holder.getAdapterPosition(), clickListener);
                }
            });
        }
    }


    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingPosition(position) ? typeLoading : typeItem;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tv_series_item,
                    parent, false);
            return new TvSeriesLoadingHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item,
                    parent, false);
            // The assignment stores and returns the holder. If the footer is inflated more than
            // once, only the latest holder is kept.
            return loadingHolder = new LoadingHolder(v);
        }
    }

    public void hideLoading() {
        // Does nothing before a loading row exists, since there is no bar to hide yet.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }
}
