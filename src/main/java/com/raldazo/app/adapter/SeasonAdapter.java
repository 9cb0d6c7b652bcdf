/*
 * Lists SeasonItem names in a RecyclerView and highlights in yellow the row whose position was
 * given to the constructor. The framework's create and bind callbacks delegate to createHolder and
 * bindHolder. There is one row type, so the cast in onBindViewHolder always matches. A tap passes
 * the row's current position straight to the listener set with setClickListener.
 */
package com.raldazo.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.SeasonItem;
import com.raldazo.app.util.OnItemClickListener;

import java.util.ArrayList;

public class SeasonAdapter extends RecyclerView.Adapter {

    class SeasonHolder extends RecyclerView.ViewHolder {

        TextView seasonName;
        LinearLayout root;

        SeasonHolder(View itemView) {
            super(itemView);

            seasonName = (TextView) itemView.findViewById(R.id.textSeasonName);
            root = (LinearLayout) itemView.findViewById(R.id.rootLytSeason);
        }
    }


    private Context context;
    private ArrayList<SeasonItem> items;
    private OnItemClickListener clickListener;
    /**
     * This is set only in the constructor, so the highlight moves only when a new adapter is
     * built. A value outside 0 to size−1, such as −1, highlights no row.
     */
    private int selectedPosition;

    public SeasonAdapter(Context context, ArrayList<SeasonItem> items, int selectedPosition) {
        this.items = items;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (items != null)
            return items.size();
        return 0;
    }

    public SeasonAdapter.SeasonHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_season_item, parent, false);
        return new SeasonHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SeasonAdapter.SeasonHolder) holder, position);
    }

    public void bindHolder(final SeasonAdapter.SeasonHolder holder, int position) {
        // position is below getItemCount, so it indexes items safely.
        SeasonItem item = items.get(position);

        holder.seasonName.setText(item.getName());

        // Both branches set a colour, so a recycled row never keeps an earlier highlight. The
        // transparent colour is Android's own.
        holder.root.setBackgroundColor(selectedPosition == position ?
                context.getResources().getColor(R.color.yellow) :
                context.getResources().getColor(android.R.color.transparent));

        // The whole row is the tap target, and its handler is replaced on each bind.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other adapters, this calls the listener directly, so setClickListener
                // must have been called before any row is tapped. The position is read at tap
                // time.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });

    }


    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
