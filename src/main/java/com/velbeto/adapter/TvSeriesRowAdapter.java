/*
 * Shows Category entries as full-width rows with a title and a Picasso-loaded poster, and passes
 * row taps to ItemClickHelper.navigate. The screen width is read once in the constructor and used
 * on every bind to size both the poster and the row root. RecyclerView's callbacks forward to
 * createHolder and bindViewHolder, which fixes the holder type to TvSeriesRowViewHolder. There is
 * no footer row, so the row count equals the list size.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbeto.model.Category;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.NetworkUtil;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TvSeriesRowAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> items;
    private Context context;
    private OnItemClickListener listener;
    private int screenWidth;

    public TvSeriesRowAdapter(Context context, ArrayList<Category> items) {
        this.items = items;
        this.context = context;
        // Stored once. Every bind reuses this value, so rows keep the width measured when the
        // adapter was built.
        screenWidth = NetworkUtil.getScreenWidth(this.context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, and bindViewHolder is never called on it.
        if (items != null)
            return items.size();
        return 0;
    }

    class TvSeriesRowViewHolder extends RecyclerView.ViewHolder {
        View root;
        RoundedImageView poster;
        TextView title;
        CardView card;

        TvSeriesRowViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.view_movie_adapter);
            poster = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    public TvSeriesRowViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tv_series_item, parent, false);
        return new TvSeriesRowViewHolder(v);
    }

    public void bindViewHolder(final TvSeriesRowViewHolder holder, int position) {
        Category item = items.get(position);

        // if height is only 1/3 of width
        holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
        // The root gets the same size as the poster. With a width of 720, integer division gives
        // 240 + 80 = 320 for the height. These params override the XML ones on every bind.
        holder.root.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

        holder.title.setText(item.getTitle());

        // The placeholder stays until the category image loads, and Picasso replaces an older
        // request on this recycled view.
        Picasso.get().load(item.getImageUrl())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken when the row is tapped, so it stays correct after inserts
                // or removals.
                ItemClickHelper.navigate(context, holder.getAdapterPosition(), listener);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder builds only TvSeriesRowViewHolder.
        bindViewHolder((TvSeriesRowViewHolder) viewHolder,i);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
