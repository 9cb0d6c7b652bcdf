/*
 * Lists Address entries as genre cards, plus one extra footer row holding a progress bar.
 * getItemViewType marks the position equal to the list size as the loading type and every other
 * position as an item, so onCreateViewHolder inflates either row_movie_genre_item or
 * layout_loading_item. Only item rows get bound. The footer keeps its bar until hideLoading hides
 * it. Taps go to ItemClickHelper.navigate with the row's current position and the click listener.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbeto.model.Address;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null list gives zero rows, not even the footer.
     */
    private ArrayList<Address> genres;
    private Context context;
    private OnItemClickListener clickListener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingViewHolder loadingHolder;
    /**
     * These are the view type ids: the footer is 0 and each genre row is 1. getItemViewType and
     * onCreateViewHolder must agree on them.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;

    public GenreAdapter(Context context, ArrayList<Address> genres) {
        this.genres = genres;
        this.context = context;
    }

    private boolean isLoadingPosition(int position) {
        // With 4 genres, position 4 is the footer. This calls size() on the list, so it is reached
        // only when getItemCount has reported rows, which happens only when the list is non-null.
        return position == genres.size();
    }

    @Override
    public int getItemCount() {
        // one extra row for the loading footer
        if (genres != null) {
            return genres.size() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows are skipped. Item positions run from 0 to size minus 1, so get never reads
        // past the end.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            final GenreViewHolder genreHolder = ((GenreViewHolder) holder);
            Address genre = genres.get(position);
            // No placeholder is set for the genre's image.
            genreHolder.title.setText(genre.getTitle());

            Picasso.get().load(genre.getImage()).into(genreHolder.image);

            genreHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemClickHelper.navigate(context, genreHolder.getAdapterPosition(), clickListener);
                }
            });
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 genres, positions 0 to 2 give VIEW_TYPE_ITEM and position 3 gives
        // VIEW_TYPE_LOADING.
        return isLoadingPosition(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_movie_genre_item, parent, false);
            return new GenreViewHolder(itemView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            // The assignment keeps the newest footer holder so that hideLoading can reach its bar.
            // An earlier footer holder is no longer referenced by this field.
            return loadingHolder = new LoadingViewHolder(view);
        }
    }

    /**
     * Only the bar is hidden. getItemCount still counts the footer row, so its space stays in the
     * list.
     */
    public void hideLoading() {
        // Does nothing before a footer row has been created, since there is no bar to hide yet.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }

    class GenreViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        TextView title;
        CardView card;

        GenreViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Static because it uses nothing from the adapter instance.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
