/*
 * Shows Movie entries as full-width cards and always adds one loading row after them.
 * getItemViewType marks the position equal to the list size as the footer, and onCreateViewHolder
 * inflates either a movie card or the loading layout. It keeps the newest loading holder so
 * hideLoading can hide its bar. onBindViewHolder fills only movie rows: it sizes the poster and
 * container from the screen width read in the constructor, sets the title and language, loads the
 * poster, gives the language label a coloured background with rounded corners on the side set by
 * isRTL, and wires the tap to ClickNavigator.
 */
package com.raldazo.app.adapter;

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

import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Movie;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MovieLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of one movie card, including the container whose size is set on bind.
     */
    class MovieLoadingHolder extends RecyclerView.ViewHolder {

        View container;
        RoundedImageView poster;
        TextView title;
        TextView language;
        CardView card;

        MovieLoadingHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.view_movie_adapter);
            poster = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            language = (TextView) itemView.findViewById(R.id.textLang);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Holds the footer's progress bar. It is static because it needs nothing from the adapter.
     */
    static class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    private Context context;
    private ArrayList<Movie> items;
    private OnItemClickListener clickListener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingHolder loadingHolder;
    /**
     * The footer type is 0 and the movie type is 1. onCreateViewHolder treats any type other than
     * 1 as the footer.
     */
    private final int typeLoading = 0, typeItem = 1;
    /**
     * Parsed from R.string.isRTL in the constructor. Only the text "true", in any letter case,
     * selects the right-to-left corner shape.
     */
    private boolean rtl;

    /**
     * Measured once in the constructor with NetworkUtil.getScreenWidth, so later size changes are
     * not picked up until a new adapter is built.
     */
    private int screenWidth;

    public MovieLoadingAdapter(Context context, ArrayList<Movie> items) {
        this.items = items;
        this.context = context;
        this.screenWidth = NetworkUtil.getScreenWidth(this.context);
        this.rtl = Boolean.parseBoolean(context.getString(R.string.isRTL));
    }

    /**
     * With 4 movies, positions 0 to 3 are cards and position 4 is the footer.
     */
    private boolean isLoadingPosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // The footer takes one extra slot, so an empty list shows only the loading row. A null
        // list shows nothing, and isLoadingPosition is then never reached.
        if (items != null)
            return items.size() + 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows are not bound, so a bar hidden by hideLoading stays hidden when that holder
        // is reused.
        if (holder.getItemViewType() == typeItem) {
            final MovieLoadingHolder h = (MovieLoadingHolder) holder;

            final Movie item = items.get(position);

            // The width is the full screen width and the height is a third of it plus 80, using
            // integer division. For a width of 1080 the height is 360 + 80 = 440. For a width of
            // 1000 the third is truncated to 333, so the height is 413.
            h.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
            // The container gets its own params object of the same size, so the poster and
            // container always match.
            h.container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

            h.title.setText(item.getTitle());

            h.language.setText(item.getLanguage());

            Picasso.get()
                    .load(item.getImage())
                    .placeholder(R.drawable.place_holder_movie)
                    .into(h.poster);

            // Color.parseColor throws on null or unrecognised text. The catch logs it and clears
            // the label's background, so it does not keep an earlier item's colour.
            try {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setColor(Color.parseColor(item.getLanguageColor()));
                // The radii run top-left, top-right, bottom-right, bottom-left as x and y pairs.
                // When rtl is true the left corners are rounded to 40; otherwise the right corners
                // are.
                drawable.setCornerRadii(rtl ?
                        new float[]{40, 40, 0, 0, 0, 0, 40, 40} :
                        new float[]{0, 0, 40, 40, 40, 40, 0, 0});
                h.language.setBackground(drawable);
            } catch (Exception e) {
                Log.d("error_show", e.toString());
                h.language.setBackground(null);
            }

            h.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position and listener are read when the tap happens, not when the row is
                    // bound.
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_movie_item, parent, false);
            return new MovieLoadingHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            // The assignment stores and returns the holder. If the footer is inflated again, only
            // the latest holder is kept for hideLoading.
            return loadingHolder = new LoadingHolder(v);
        }
    }

    public void hideLoading() {
        // Does nothing before a loading row has been created, since there is no bar to hide yet.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }
}
