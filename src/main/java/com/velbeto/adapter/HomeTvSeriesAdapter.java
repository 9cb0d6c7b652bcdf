/*
 * Shows Category entries as cards, each with a title and a poster loaded by Picasso from the
 * category's image URL, and passes card taps to ItemClickHelper.navigate. onCreateViewHolder and
 * onBindViewHolder forward to createHolder and bindViewHolder, which is why the cast in
 * onBindViewHolder is always to TvSeriesViewHolder. The click listener reads the listener field
 * when tapped, so setListener may come before or after binding.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeto.model.Category;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTvSeriesAdapter extends RecyclerView.Adapter {

    private ArrayList<Category> items;
    private Context context;
    private OnItemClickListener listener;

    public HomeTvSeriesAdapter(Context context, ArrayList<Category> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so items.get is never reached.
        if (items != null)
            return items.size();
        return 0;
    }

    class TvSeriesViewHolder extends RecyclerView.ViewHolder {
        View root;
        RoundedImageView poster;
        TextView title;
        CardView card;

         TvSeriesViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.view_movie_adapter);
            poster = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            card = itemView.findViewById(R.id.cardView);
        }
    }

    public TvSeriesViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView adds the view itself while the parent's layout
        // params still apply.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_tv_series_item, parent, false);
        return new TvSeriesViewHolder(v);
    }

    public void bindViewHolder(final TvSeriesViewHolder holder, int position) {
        Category item = items.get(position);
        holder.title.setText(item.getTitle());

        // Picasso shows the placeholder until loading finishes, and it replaces any pending
        // request on the recycled poster view.
        Picasso.get().load(item.getImageUrl())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects inserts or removals made after
                // this row was bound.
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
        // Safe cast: createHolder builds only this holder type.
        bindViewHolder((TvSeriesViewHolder) viewHolder,i);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
