/*
 * Shows category items as cards, each with a title and a Picasso-loaded image, followed by one
 * extra footer row that holds a progress bar. getItemCount reports one row more than the list has,
 * and getItemViewType gives that last position the loading type. onCreateViewHolder then inflates
 * either the card layout or the footer layout. Each time it makes a footer it stores it, so
 * hideLoading can hide that footer's bar later. A tap on a card passes the context, the row's
 * current adapter position and the listener from setListener to ClickNavigator.navigate.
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
import com.raldazo.app.model.CategoryItem;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * These codes come from getItemViewType and are tested again in onCreateViewHolder and
     * onBindViewHolder, so the three methods must use the same values.
     */
    private final int viewTypeLoading = 0;
    private final int viewTypeItem = 1;

    private ArrayList<CategoryItem> items;
    private OnItemClickListener listener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingHolder loadingHolder;


    /**
     * The caller's list is kept by reference, so later changes to it appear here once the adapter
     * is notified.
     */
    public ChannelAdapter(Context context, ArrayList<CategoryItem> items) {
        this.items = items;
        this.context = context;
    }

    // The position after the last item holds the loading footer.
    private boolean isFooter(int position) {
        // For example, with three items positions 0 to 2 are cards and position 3 is the footer.
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, so not even the footer is shown. An empty list gives 1, so the
        // footer appears alone.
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
            return new ChannelHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_loading_item, viewGroup, false);
            // The assignment keeps only the most recently created footer holder, which is also the
            // one returned to RecyclerView.
            return loadingHolder = new LoadingHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows bind nothing. For item rows the position is below items.size(), so the get
        // call stays in range.
        if (viewHolder.getItemViewType() == viewTypeItem) {
            final ChannelHolder holder = (ChannelHolder) viewHolder;

            final CategoryItem item = items.get(position);
            holder.title.setText(item.getTitle());
            Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.image);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it reflects the row's current place in the adapter.
                    ClickNavigator.navigate(context,holder.getAdapterPosition(),listener);
                }
            });
        }
    }

    /**
     * Holds the image, title and card views, looked up once per inflated row so that binding does
     * not search the layout again.
     */
    class ChannelHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        CardView cardView;

        ChannelHolder(View itemView) {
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
     * Does nothing before a footer has been created, since there is no bar to hide yet.
     */
    public void hideLoading() {
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }
}
