/*
 * Shows TV shows as cards with a title and a Picasso image, and adds one footer row holding a
 * progress bar after the last show. getItemCount adds one to the list size, and getItemViewType
 * marks the position equal to that size as the loading type. onCreateViewHolder inflates either a
 * show row or the footer, and stores each footer holder it builds so hideLoading can hide its bar.
 * A tap passes the context, the row's current adapter position and the listener to
 * ClickNavigator.navigate.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.TvShow;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TvShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * These type codes must match across getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private final int viewTypeLoading = 0;
    private final int viewTypeItem = 1;

    private ArrayList<TvShow> items;
    private OnItemClickListener listener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingHolder loadingHolder;


    public TvShowAdapter(Context context, ArrayList<TvShow> items) {
        this.items = items;
        this.context = context;
    }

    // The position after the last item holds the loading footer.
    private boolean isFooter(int position) {
        // For example, with ten shows, position 10 is the footer.
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, so no footer is shown; an empty list gives 1, which is just the
        // footer.
        if (items != null)
            return items.size() +1;
        else
            return 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return !isFooter(position) ? viewTypeItem : viewTypeLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == viewTypeItem) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_tv_item, viewGroup, false);
            return new ShowHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_loading_item, viewGroup, false);
            // Only the latest footer holder is stored here, and the same object is returned to
            // RecyclerView.
            return loadingHolder = new LoadingHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows are skipped; show rows read the list at positions below its size.
        if (viewHolder.getItemViewType() == viewTypeItem) {
            final ShowHolder holder = (ShowHolder) viewHolder;

            final TvShow item = items.get(position);
            holder.title.setText(item.getTitle());
            Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.image);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the position at tap time keeps it tied to the row's current place in
                    // the adapter.
                    ClickNavigator.navigate(context,holder.getAdapterPosition(),listener);
                }
            });
        }
    }

    /**
     * Holds one show row's image, title and card views, found once at inflation.
     */
    class ShowHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        CardView cardView;

        ShowHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LoadingHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
    /**
     * Does nothing before a footer has been inflated, since there is no bar to hide yet.
     */
    public void hideLoading() {
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }
}
