/*
 * Shows Movie entries as cards with a title, a language label and a poster loaded by Picasso. The
 * label gets a coloured background with two rounded corners, and the isRTL string resource decides
 * which side is rounded. The framework's create and bind callbacks pass through createHolder and
 * bindHolder. There is one row type, so the cast in onBindViewHolder always matches. Taps go
 * through ClickNavigator with the listener from setClickListener, which is read when the tap
 * happens.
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
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Movie;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MovieAdapter2 extends RecyclerView.Adapter {

    /**
     * Holds the views of one movie card. container is looked up but not used when binding here.
     */
    class MovieHolder extends RecyclerView.ViewHolder {

        View container;
        RoundedImageView poster;
        TextView title;
        TextView language;
        CardView card;

        MovieHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.view_movie_adapter);
            poster = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            language = (TextView) itemView.findViewById(R.id.textLang);
            card = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    private Context context;
    private ArrayList<Movie> movies;
    private OnItemClickListener clickListener;
    /**
     * Read once in the constructor. Boolean.parseBoolean gives true only for the text "true" in
     * any letter case, so any other value of R.string.isRTL gives the left-to-right shape.
     */
    private boolean rtl;

    public MovieAdapter2(Context context, ArrayList<Movie> movies) {
        this.movies = movies;
        this.context = context;
        this.rtl = Boolean.parseBoolean(context.getString(R.string.isRTL));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (movies != null)
            return movies.size();
        return 0;
    }

    public MovieAdapter2.MovieHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_row_movie_item, parent, false);
        return new MovieHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MovieAdapter2.MovieHolder) holder, position);
    }

    public void bindHolder(final MovieAdapter2.MovieHolder holder, final int position) {
        // position comes from the framework and is below getItemCount, so it indexes movies
        // safely.
        final Movie item = movies.get(position);

        holder.title.setText(item.getTitle());

        holder.language.setText(item.getLanguage());

        // Picasso shows the movie placeholder drawable in the poster until the image has loaded.
        Picasso.get()
                .load(item.getImage())
                .placeholder(R.drawable.place_holder_movie)
                .into(holder.poster);

        // Color.parseColor throws on null or unrecognised colour text. The catch logs it and
        // clears the label's background, so it does not keep an earlier item's colour.
        try {
            // A fresh drawable is built for each bind, so rows never share one background object.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor(item.getLanguageColor()));
            // The eight values are the x and y radii of the top-left, top-right, bottom-right and
            // bottom-left corners, in that order. When rtl is true, the two left corners get
            // radius 40 and the right corners are square. Otherwise the right corners get 40 and
            // the left corners are square.
            drawable.setCornerRadii(rtl ?
                    new float[]{40, 40, 0, 0, 0, 0, 40, 40} :
                    new float[]{0, 0, 40, 40, 40, 40, 0, 0});
            holder.language.setBackground(drawable);
        } catch (Exception e) {
            Log.d("error_show", e.toString());
            holder.language.setBackground(null);
        }

        // The handler is replaced on every bind, so a recycled card never opens an earlier movie.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it is the row's current place even if items
                // moved after binding.
                ClickNavigator.navigate(context, holder.getAdapterPosition(), clickListener);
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
