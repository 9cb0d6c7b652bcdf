/*
 * Shows category items as cards with a title and a Picasso-loaded image, using a row layout
 * separate from the other adapters. The RecyclerView overrides pass the work to createHolder and
 * bindTv. A tap passes the context, the row's current adapter position and the listener set
 * through setListener to ClickNavigator.navigate. There is no footer, so the row count is the list
 * size, and a null list gives zero.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.CategoryItem;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeTvAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<CategoryItem> items;
    private OnItemClickListener listener;


    /**
     * The list is held by reference, not copied.
     */
    public HomeTvAdapter(Context context, ArrayList<CategoryItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public HomeTvHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.home_row_tv_item, viewGroup, false);
                // viewType is not used; every row is a HomeTvHolder.
                return new HomeTvHolder(view);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createHolder only ever builds HomeTvHolder instances.
        HomeTvHolder holder = (HomeTvHolder) viewHolder;
        bindTv(holder, position);
    }

    public  void bindTv(final HomeTvHolder holder, int position){
            CategoryItem item = items.get(position);
            holder.title.setText(item.getTitle());
            // The placeholder shows until the image loads, so a recycled row does not keep showing
            // an earlier item's picture.
            Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_channel).into(holder.image);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows the row if items shift
                    // without a rebind.
                    ClickNavigator.navigate(context,holder.getAdapterPosition(),listener);
                }
            });
    }

    /**
     * Caches the image, title and card views of one inflated row.
     */
    class HomeTvHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        CardView cardView;



        HomeTvHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }

    }

}
