/*
 * Shows Movie items as wide poster cards with a title and a language label. The label's rounded
 * background takes the movie's language color. The constructor reads the screen width from
 * NetworkUtil and the right-to-left flag from the isRTL string once, and bindMovie uses both for
 * each row. Rows come from row_movie_item through createHolder. Taps go to
 * ItemClickHelper.navigate with the row's current position.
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

public class MovieAdapter extends RecyclerView.Adapter {


    private ArrayList<Movie> movies;
    private Context context;
    private OnItemClickListener clickListener;
    /**
     * Read once in the constructor. Rows keep this width for the life of the adapter, even if the
     * screen width later changes.
     */
    private int screenWidth;
    /**
     * True only when the isRTL string equals "true", ignoring case. Any other text gives false.
     */
    private boolean isRtl;

    public MovieAdapter(Context context, ArrayList<Movie> movies) {
        this.movies = movies;
        this.context = context;
        screenWidth= NetworkUtil.getScreenWidth(this.context);
        isRtl= Boolean.parseBoolean(this.context.getString(R.string.isRTL));

    }

    @Override
    public int getItemCount() {
        if (movies != null) {
            return movies.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);

    }

    public MovieViewHolder createHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_movie_item, parent, false);
        return new MovieViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only maker of holders here, and it returns
        // MovieViewHolder.
        bindMovie((MovieViewHolder)holder,position);
    }

    public void bindMovie(final MovieViewHolder holder, int position){
        Movie movie = movies.get(position);

        // The poster and the container both get the full screen width and a height of a third of
        // it plus 80 px, using integer division. For example, 1080 px gives 1080/3 + 80 = 440.
        holder.poster.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 3 + 80));

        holder.title.setText(movie.getTitle());
        holder.language.setText(movie.getLanguage());

        Picasso.get().load(movie.getImage()).placeholder(R.drawable.place_holder_movie).into(holder.poster);

        // parseColor throws for a missing or malformed color string. The catch clears the label
        // background and lets binding go on, so the click listener is still set.
        try {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(Color.parseColor(movie.getLanguageColor()));
            // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left.
            // Right-to-left rounds the two left corners by 40, and otherwise the two right corners
            // are rounded.
            if ( isRtl ) {
                gradientDrawable.setCornerRadii(new float[]{40, 40, 0, 0, 0, 0, 40, 40});
            } else {
                gradientDrawable.setCornerRadii(new float[]{0, 0, 40, 40, 40, 40, 0, 0});
            }
            holder.language.setBackground(gradientDrawable);
        }catch (Exception e){
            Log.d("error_show",e.toString());
            // Clearing the background also keeps a recycled row from showing the previous movie's
            // colored label.
            holder.language.setBackground(null);
        }

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it still matches the row after items move.
                ItemClickHelper.navigate(context,holder.getAdapterPosition(),clickListener);
            }
        });
    }

    public void setClickListener(OnItemClickListener clickListener){
        this.clickListener=clickListener;
    }


    class MovieViewHolder extends RecyclerView.ViewHolder {
        View container;
        RoundedImageView poster;
        TextView title;
        TextView language;
        CardView card;

        MovieViewHolder(View itemView) {
            super(itemView);
            container= itemView.findViewById(R.id.view_movie_adapter);
            poster= itemView.findViewById(R.id.image);
            title= itemView.findViewById(R.id.text);
            language= itemView.findViewById(R.id.textLang);
            card= itemView.findViewById(R.id.cardView);
        }
    }
}
