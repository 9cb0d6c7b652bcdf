package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

/**
 * Full-width Channel rows followed by exactly one loading footer.
 */
public class TvSeriesLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Channel> items;
    private Context context;
    private OnItemClickListener listener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private TvSeriesLoadingFooterViewHolder loadingHolder;
    private int screenWidth;
    /**
     * The footer is type 0 and series rows are type 1. getItemViewType and onCreateViewHolder
     * must agree on these values.
     */
    private final int loadingType = 0, itemType = 1;

    public TvSeriesLoadingAdapter(Context context, ArrayList<Channel> items) {
        this.items = items;
        this.context = context;
        // Measured once, here. A rotation or resize keeps the old width until a new adapter is
        // built.
        screenWidth = NetworkUtil.getScreenWidth(this.context);
    }

    class TvSeriesLoadingViewHolder extends RecyclerView.ViewHolder {
        View root;
        RoundedImageView poster;
        TextView title;
        CardView card;

        TvSeriesLoadingViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.view_movie_adapter);
            poster = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    private boolean isLoadingPosition(int position){
        // The footer index is one past the last series. With 5 items it is position 5, and an
        // empty list yields only the footer at 0.
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // one extra row for the loading footer
        if (items != null)
            return items.size() + 1;
        // A null list shows nothing at all, not even the footer.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only holders whose getItemViewType() matches itemType are bound. The footer is left as inflated.
        if (viewHolder.getItemViewType() == itemType) {
            final TvSeriesLoadingViewHolder holder = (TvSeriesLoadingViewHolder)viewHolder;

            // if height is only 1/3 of width
            Channel series = items.get(i);
            holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
            // Poster and root share one size. A 1080 px screen gives 1080/3 + 80 = 440 px tall.
            // New params drop XML rules and margins.
            holder.root.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

            holder.title.setText(series.getTitle());

            Picasso.get().load(series.getImage())
                    .placeholder(R.drawable.place_holder_movie)
                    .into(holder.poster);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemClickHelper.navigate(context, holder.getAdapterPosition(), listener);
                }
            });
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingPosition(position) ? loadingType : itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_tv_series_item, parent, false);
            return new TvSeriesLoadingViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            return loadingHolder = new TvSeriesLoadingFooterViewHolder(v);
        }
    }

    public void hideLoading(){
        // Does nothing before a footer row has been created, since there is no bar to hide yet.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }

    static class TvSeriesLoadingFooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        TvSeriesLoadingFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
