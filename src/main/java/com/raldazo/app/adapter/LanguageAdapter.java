/*
 * Lists Language entries as coloured cards and always adds one loading row after them.
 * getItemViewType marks the position equal to the list size as that footer. onCreateViewHolder
 * then inflates either a card or the loading layout, and keeps the newest loading holder so that
 * hideLoading can hide its bar. onBindViewHolder fills only card rows: it sets the title, a card
 * colour parsed from the entry, and a tap handler that passes the row position and listener to
 * ClickNavigator.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Language;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the title and card views of one language row.
     */
    class LanguageHolder extends RecyclerView.ViewHolder {

        TextView title;
        CardView card;

        LanguageHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Holds the progress bar of the footer row. It is static because it needs nothing from the
     * adapter.
     */
    static class LoadingHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    private Context context;
    private ArrayList<Language> items;
    private OnItemClickListener clickListener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingHolder loadingHolder;
    /**
     * The footer type is 0 and the card type is 1. onCreateViewHolder treats any type other than 1
     * as the footer.
     */
    private final int typeLoading = 0, typeItem = 1;

    public LanguageAdapter(Context context, ArrayList<Language> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * With 3 languages, positions 0 to 2 are cards and position 3 is the footer.
     */
    private boolean isLoadingPosition(int position) {
        return position == items.size();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still shows the loading row. A null list
        // shows nothing, and then isLoadingPosition is never called.
        if (items != null)
            return items.size() + 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is not touched on bind, so a bar hidden by hideLoading stays hidden if that
        // holder is bound again.
        if (holder.getItemViewType() == typeItem) {
            final LanguageHolder h = (LanguageHolder) holder;

            final Language item = items.get(position);

            h.title.setText(item.getTitle());

            // Color.parseColor throws IllegalArgumentException on text it cannot read, so each
            // Language must carry its colour in a form it accepts, such as #RRGGBB.
            h.card.setCardBackgroundColor(Color.parseColor(item.getColor()));

            h.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it is current even if rows moved after
                    // this bind.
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_movie_lang_item, parent,
                    false);
            return new LanguageHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent,
                    false);
            // The assignment both stores and returns the holder. If the footer is inflated more
            // than once, only the latest holder is kept.
            return loadingHolder = new LoadingHolder(v);
        }
    }

    /**
     * Does nothing before a LoadingHolder has been created, since there is no bar to hide yet.
     */
    public void hideLoading() {
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }
}
