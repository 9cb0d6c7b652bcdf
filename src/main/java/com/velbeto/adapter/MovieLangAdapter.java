package com.velbeto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbeto.model.Banner;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;

/**
 * Banner cards followed by exactly one loading footer at index items.size(). hideLoading hides
 * that footer's spinner.
 */
public class MovieLangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Banner> items;
    private Context context;
    private OnItemClickListener listener;
    // This adapter's newest footer, whose bar hideLoading() hides.
    private LoadingViewHolder loadingHolder;

    /**
     * The footer is type 0 and regular rows are type 1. getItemViewType and onCreateViewHolder
     * must agree on these values.
     */
    private final int loadingType = 0, itemType = 1;

    public MovieLangAdapter(Context context, ArrayList<Banner> items) {
        this.items = items;
        this.context = context;
    }

    class LangViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        CardView card;

         LangViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    private boolean isLoadingPosition(int position){
        // With 3 items the footer sits at position 3, the first index past the list.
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
        // Only holders whose getItemViewType() matches itemType are bound. The footer is left exactly as
        // inflated.
        if (viewHolder.getItemViewType() == itemType) {
            final LangViewHolder holder = (LangViewHolder)viewHolder;

            Banner language = items.get(i);
            holder.title.setText(language.getTitle());
            // getColor() must be a color string that Color.parseColor accepts, such as "#RRGGBB".
            // There is no catch here, so any other value throws while binding.
            holder.card.setCardBackgroundColor(Color.parseColor(language.getColor()));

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
                    .inflate(R.layout.row_movie_lang_item, parent, false);
            return new LangViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            return loadingHolder = new LoadingViewHolder(v);
        }
    }

    public void hideLoading(){
        // Does nothing before a footer exists, since there is no bar to hide yet. The footer row
        // stays counted; only its bar is hidden.
        if (loadingHolder != null) loadingHolder.progressBar.setVisibility(View.GONE);
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
