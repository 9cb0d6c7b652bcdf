/*
 * Shows Movie entries as cards with a title, a poster and a language badge. The badge's fill comes
 * from the movie's color string, and its rounded side depends on the layout direction.
 * RecyclerView's create and bind callbacks forward to createHolder and bindViewHolder. Taps go to
 * ItemClickHelper.navigate with whatever listener setListener last stored. The direction flag is
 * read once in the constructor, so the badge shape stays fixed for the adapter's lifetime.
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
import android.widget.TextView;

import com.velbeto.model.Movie;
import com.velbeto.util.ItemClickHelper;
import com.velbeto.util.OnItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeMovieAdapter extends RecyclerView.Adapter {

    private ArrayList<Movie> items;
    private Context context;
    private OnItemClickListener listener;
    private boolean isRtl;

    public HomeMovieAdapter(Context context, ArrayList<Movie> items) {
        this.items = items;
        this.context = context;
        // Boolean.parseBoolean returns true only for the text "true" in any letter case. Any other
        // resource value gives the left-to-right badge shape.
        isRtl = Boolean.parseBoolean(this.context.getString(R.string.isRTL));
    }

    @Override
    public int getItemCount() {
        // With a null list the adapter reports no rows, so bindViewHolder never runs.
        if (items != null)
            return items.size();
        return 0;
    }

    class MovieViewHolder extends RecyclerView.ViewHolder {
        View root;
        RoundedImageView poster;
        TextView title, lang;
        CardView card;

         MovieViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.view_movie_adapter);
            poster = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            lang = itemView.findViewById(R.id.textLang);

            card = itemView.findViewById(R.id.cardView);
        }
    }

    public MovieViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_movie_item, parent, false);
        return new MovieViewHolder(v);
    }

    public void bindViewHolder(final MovieViewHolder holder, int position) {
        Movie movie = items.get(position);
        holder.title.setText(movie.getTitle());
        // Both text views are set on every bind, so a recycled holder never shows the previous
        // movie's title or language.
        holder.lang.setText(movie.getLanguage());

        Picasso.get().load(movie.getImage())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        // parseColor throws IllegalArgumentException for a string it cannot read, such as one
        // without a leading '#'. The catch then clears the badge, so a recycled lang does not keep
        // the previous movie's background.
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor(movie.getLanguageColor()));
            // round the corners that face away from the reading direction
            if (isRtl)
                drawable.setCornerRadii(new float[]{40.f, 40.f, 0.f, 0.f, 0.f, 0.f, 40.f, 40.f});
            else
                drawable.setCornerRadii(new float[]{0.0f, 0.0f, 40.0f, 40.0f, 40.0f, 40.0f, 0.0f, 0.0f});
            // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left.
            // For right-to-left, the first and last pairs are 40, which rounds the left side.
            // Otherwise the two middle pairs are 40, which rounds the right side.
            holder.lang.setBackground(drawable);
        } catch (Exception e) {
            Log.d("error_show", e.toString());
            holder.lang.setBackground(null);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is taken at tap time, so it stays correct after the list
                // changes without a rebind.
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
        // The cast holds because createHolder only returns MovieViewHolder.
        bindViewHolder((MovieViewHolder) viewHolder,i);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
