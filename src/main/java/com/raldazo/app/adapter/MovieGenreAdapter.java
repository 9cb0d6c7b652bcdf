/*
 * Shows movie genres as cards with a title and a Picasso image, followed by one footer row holding
 * a progress bar. getItemCount adds one to the list size, getItemViewType gives the loading type
 * to the position equal to that size, and onCreateViewHolder inflates the genre row or the footer
 * layout for each type. Each new footer holder is also stored in a field so that hideLoading can
 * hide its bar. A tap passes the context, the row's current adapter position and the listener to
 * ClickNavigator.navigate.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Genre;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MovieGenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Row type codes that getItemViewType, onCreateViewHolder and onBindViewHolder must all agree
     * on.
     */
    private final int viewTypeLoading = 0;
    private final int viewTypeItem = 1;

    private ArrayList<Genre> items;
    private OnItemClickListener listener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingHolder loadingHolder;


    public MovieGenreAdapter(Context context, ArrayList<Genre> items) {
        this.items = items;
        this.context = context;
    }

    // The position after the last item holds the loading footer.
    private boolean isFooter(int position) {
        // For example, with four genres, position 4 is the footer and positions 0 to 3 are genres.
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, with no footer. An empty list gives 1, which is the footer alone.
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
                    .inflate(R.layout.row_movie_genre_item, viewGroup, false);
            return new GenreHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_loading_item, viewGroup, false);
            // Assigning and returning in one step keeps the footer reachable from hideLoading
            // after RecyclerView takes it.
            return loadingHolder = new LoadingHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer has nothing to bind; only genre rows read the list, and only at positions
        // below its size.
        if (viewHolder.getItemViewType() == viewTypeItem) {
            final GenreHolder holder = (GenreHolder) viewHolder;

            final Genre item = items.get(position);
            holder.title.setText(item.getTitle());
            // Unlike the other card adapters, this request sets no placeholder drawable.
            Picasso.get().load(item.getImage()).into(holder.image);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is called at tap time, so the value follows the row's
                    // current place.
                    ClickNavigator.navigate(context,holder.getAdapterPosition(),listener);
                }
            });
        }
    }

    /**
     * Finds the image, title and card once per inflated genre row.
     */
    class GenreHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView title;
        CardView cardView;

        GenreHolder(View itemView) {
            super(itemView);
            image = (RoundedImageView) itemView.findViewById(R.id.image);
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
