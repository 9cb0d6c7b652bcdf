/*
 * Lists Product items as channel cards with one extra footer row holding a progress bar.
 * getItemViewType marks the position equal to the list size as the loading type and every other
 * position as an item, so onCreateViewHolder inflates either row_tv_item or layout_loading_item.
 * Only item rows are bound, with a title, an image loaded over the channel placeholder and a tap
 * that passes the current position to ItemClickHelper.navigate. The footer's bar stays visible
 * until hideLoading hides it.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbeto.model.Product;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TvItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null list gives zero rows, with no footer either.
     */
    private ArrayList<Product> items;
    private Context context;
    private OnItemClickListener clickListener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingViewHolder loadingHolder;
    /**
     * These are the view type ids: the footer is 0 and each item row is 1. getItemViewType and
     * onCreateViewHolder must use the same values.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;

    public TvItemAdapter(Context context, ArrayList<Product> items) {
        this.items = items;
        this.context = context;
    }

    private boolean isLoadingPosition(int position) {
        // With 6 items, position 6 is the footer and positions 0 to 5 are items. This is reached
        // only when getItemCount has reported rows, so the list is non-null here.
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // one extra row for the loading footer
        if (items != null) {
            return items.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer needs no binding. Item positions stay below items.size(), so get stays in
        // range.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            final TvItemViewHolder itemHolder = ((TvItemViewHolder) holder);
            final Product channel = items.get(position);
            itemHolder.title.setText(channel.getTitle());

            // The placeholder replaces a recycled row's old image at once while Picasso loads the
            // new one.
            Picasso.get().load(channel.getImage()).placeholder(R.drawable.place_holder_channel).into(itemHolder.image);

            itemHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects the row's place after any
                    // moves.
                    ItemClickHelper.navigate(context, itemHolder.getAdapterPosition(), clickListener);
                }
            });
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 2 items, positions 0 and 1 give VIEW_TYPE_ITEM and position 2 gives
        // VIEW_TYPE_LOADING.
        return isLoadingPosition(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_tv_item, parent, false);
            return new TvItemViewHolder(itemView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            // The assignment stores the newest footer holder so that hideLoading can reach its
            // bar. Any earlier footer holder is replaced in this field.
            return loadingHolder = new LoadingViewHolder(view);
        }
    }

    /**
     * Only the bar is hidden. The footer row stays, because getItemCount still adds one for it.
     */
    public void hideLoading() {
        // Does nothing before a footer row has been created, since there is no bar to hide yet.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }

    class TvItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        CardView card;

        TvItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Static because it needs nothing from the adapter instance.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
