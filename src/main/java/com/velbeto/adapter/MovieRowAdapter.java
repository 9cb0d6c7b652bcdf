/*
 * Shows Movie entries as full-width rows followed by one loading-footer row whose progress bar can
 * be hidden. getItemCount adds one to the list size, and getItemViewType marks the last index as
 * the footer. onCreateViewHolder then inflates either a movie row or the footer, and
 * onBindViewHolder fills only movie rows. Screen width and layout direction are read once in the
 * constructor and reused on every bind to size the poster and shape the language badge. Taps go to
 * ItemClickHelper.navigate with the listener from setListener.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeto.model.Movie;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MovieRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Movie> items;
    private Context context;
    private OnItemClickListener listener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private MovieLoadingViewHolder loadingHolder;
    private int screenWidth;
    private final int loadingType = 0, itemType = 1;
    private boolean isRtl;

    public MovieRowAdapter(Context context, ArrayList<Movie> items) {
        this.items = items;
        this.context = context;
        // The width is fetched once here, so rows keep this size even if the screen width later
        // changes while the adapter lives.
        screenWidth = NetworkUtil.getScreenWidth(this.context);
        // Only the text "true", in any case, selects the right-to-left badge shape.
        isRtl = Boolean.parseBoolean(this.context.getString(R.string.isRTL));
    }

    class MovieRowViewHolder extends RecyclerView.ViewHolder {
        View root;
        RoundedImageView poster;
        TextView title, lang;
        CardView card;

        MovieRowViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.view_movie_adapter);
            poster = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            lang = itemView.findViewById(R.id.textLang);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    private boolean isLoadingPosition(int position){
        // The footer sits one past the last movie. With 4 movies, positions 0 to 3 are movies and
        // 4 is the footer. An empty list shows only the footer, at 0.
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // one extra row for the loading footer
        if (items != null)
            return items.size() + 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only holders whose getItemViewType() matches itemType are bound. The footer is left as inflated.
        if (viewHolder.getItemViewType() == itemType) {
            // The cast holds because onCreateViewHolder builds MovieRowViewHolder for itemType and
            // nothing else.
            final MovieRowViewHolder holder = (MovieRowViewHolder)viewHolder;

            // if height is only 1/3 of width
            Movie movie = items.get(i);
            // Integer division rounds down. A width of 1080 gives 360 + 80 = 440 for the height,
            // and a width of 1000 gives 333 + 80 = 413. These params replace the ones from the XML
            // layout.
            holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
            holder.root.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

            holder.title.setText(movie.getTitle());
            holder.lang.setText(movie.getLanguage());

            Picasso.get().load(movie.getImage())
                    .placeholder(R.drawable.place_holder_movie)
                    .into(holder.poster);

            // parseColor throws IllegalArgumentException on an unreadable color. The catch then
            // clears lang's background, and the rest of the row still binds.
            try {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(Color.parseColor(movie.getLanguageColor()));
                // round the corners that face away from the reading direction
                if (isRtl)
                    drawable.setCornerRadii(new float[]{40.f, 40.f, 0.f, 0.f, 0.f, 0.f, 40.f, 40.f});
                else
                    drawable.setCornerRadii(new float[]{0.0f, 0.0f, 40.0f, 40.0f, 40.0f, 40.0f, 0.0f, 0.0f});
                // Setting a fresh drawable on each bind keeps a recycled row from showing the
                // previous movie's badge color.
                holder.lang.setBackground(drawable);
            } catch (Exception e) {
                Log.d("error_show", e.toString());
                holder.lang.setBackground(null);
            }

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so rows moved by later inserts still
                    // report the right index.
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
        // The footer must be the last position. Any other index is a movie row that
        // onBindViewHolder will look up in items.
        return isLoadingPosition(position) ? loadingType : itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == itemType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_movie_item, parent, false);
            return new MovieRowViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            // The assignment keeps the most recently created footer holder, which is the one
            // hideLoading acts on.
            return loadingHolder = new MovieLoadingViewHolder(v);
        }
    }

    /**
     * The footer row stays counted in getItemCount after this call; only its progress bar
     * disappears.
     */
    public void hideLoading(){
        // Does nothing before a footer row has been created, since there is no bar to hide yet.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }

    static class MovieLoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        MovieLoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
