/*
 * Shows season names as rows, highlights the row at the index passed to the constructor, and
 * reports a tapped row's position to the listener. onCreateViewHolder and onBindViewHolder forward
 * to createHolder and bindViewHolder, and bindViewHolder picks the background by comparing each
 * position with selectedPosition. Unlike the card adapters, taps call the listener's onItemClick
 * directly.
 */
package com.velbeto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeto.model.KeyValue;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;

/**
 * Season labels taken from each KeyValue's name, with one row highlighted.
 */
public class SeasonAdapter extends RecyclerView.Adapter {

    private ArrayList<KeyValue> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Set only in the constructor. A tap does not move the highlight in this class, so showing a
     * new selection needs a new adapter or a new value passed in.
     */
    private int selectedPosition;

    public SeasonAdapter(Context context, ArrayList<KeyValue> items,int selectedPosition) {
        this.items = items;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    class SeasonViewHolder extends RecyclerView.ViewHolder{
        TextView seasonName;
        LinearLayout container;

        SeasonViewHolder(View itemView) {
            super(itemView);
            seasonName = itemView.findViewById(R.id.textSeasonName);
            container = itemView.findViewById(R.id.rootLytSeason);
        }
    }

    public SeasonViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_season_item, parent, false);
        return new SeasonViewHolder(v);
    }

    public void bindViewHolder(final SeasonViewHolder holder, final int position) {
        KeyValue season = items.get(position);
        holder.seasonName.setText(season.getName());
        // Both branches set a color, so a recycled row that was highlighted goes back to
        // transparent. For example, with selectedPosition 2, only the row at position 2 is yellow.
        if (selectedPosition == position)
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.yellow));
        else
            holder.container.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must have been called before a row is tapped, since the listener is
                // used here without a null check. The position is read at tap time.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder only returns SeasonViewHolder.
        bindViewHolder((SeasonViewHolder) viewHolder,i);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
