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

import com.velbeto.model.Post;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TvChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Post> categories;
    private Context context;
    private OnItemClickListener clickListener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingViewHolder loadingHolder;
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;

    public TvChannelAdapter(Context context, ArrayList<Post> categories) {
        this.categories = categories;
        this.context = context;
    }

    /**
     * True only for the row just past the last category. With 5 categories, position 5 is the footer.
     */
    private boolean isLoadingPosition(int position) {
        return position == categories.size();
    }

    @Override
    public int getItemCount() {
        // one extra row for the loading footer
        if (categories != null) {
            return categories.size() + 1;
        } else {
            // A null list shows no rows, not even the footer, so isLoadingPosition is never asked
            // about a null list.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no binding. Item rows always have position below categories.size(), so
        // get cannot run past the end.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            final ChannelViewHolder channelHolder = ((ChannelViewHolder) holder);
            Post category = categories.get(position);
            channelHolder.title.setText(category.getTitle());

            // The category's image is loaded with the channel placeholder
            // shown while it loads.
            Picasso.get().load(category.getImage()).placeholder(R.drawable.place_holder_channel).into(channelHolder.image);

            channelHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, since the bound position goes stale after
                    // inserts or removals. It is -1 while the row is being removed.
                    ItemClickHelper.navigate(context, channelHolder.getAdapterPosition(), clickListener);
                }
            });
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingPosition(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_tv_item, parent, false);
            return new ChannelViewHolder(itemView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            return loadingHolder = new LoadingViewHolder(view);
        }
    }

    public void hideLoading() {
        // Does nothing before a footer row has been created, since there is no bar to hide yet.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        CardView card;

        ChannelViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
