/*
 * Lists movies as wide cards showing a poster, a title and a language label. Each poster and its
 * container are resized to the screen width. The constructor reads the screen width from
 * NetworkUtil and a right-to-left flag from a string resource, and bindMovie uses both on every
 * bind. The language label gets a colored background parsed from the item, with its rounded
 * corners on the side chosen by the right-to-left flag. A tap passes the context, the row's
 * current adapter position and the listener to ClickNavigator.navigate.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.model.Movie;
import com.raldazo.app.util.ClickNavigator;
import com.raldazo.app.util.NetworkUtil;
import com.raldazo.app.util.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MovieAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<Movie> items;
    private OnItemClickListener listener;
    private boolean isRtl;
    private int screenWidth;


    public MovieAdapter(Context context, ArrayList<Movie> items) {
        this.items = items;
        this.context = context;
        // Both values are read once here, so a later change in width or direction does not reach
        // an adapter that already exists.
        screenWidth= NetworkUtil.getScreenWidth(context);
        // Boolean.parseBoolean returns true only for "true", ignoring case. Any other resource
        // value means left-to-right.
        isRtl= Boolean.parseBoolean(context.getString(R.string.isRTL));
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


    public MovieHolder createHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_movie_item, viewGroup, false);
            return new MovieHolder(view);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MovieHolder holder = (MovieHolder) viewHolder;
        bindMovie(holder, position);
    }

    public  void bindMovie(final MovieHolder holder, int position){
        // There is no null check on the list here, so position must come from a count of the same
        // list.
        Movie item = items.get(position);

        // Sizes are set on every bind. For example, a width of 1080 px gives a 1080 by 440 poster,
        // since 1080 / 3 + 80 = 440.
        holder.image.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth/3 + 80));
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth/3 + 80));
        holder.title.setText(item.getTitle());
        holder.language.setText(item.getLanguage());
        Picasso.get().load(item.getImage()).placeholder(R.drawable.place_holder_movie).into(holder.image);
        // A color string that Color.parseColor rejects is logged and the label's background is
        // cleared, so it does not keep an earlier item's colour.
        try{
            // Language label gets a colored background rounded on the side facing inwards.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // that sends control to the catch block.
            drawable.setColor(Color.parseColor(item.getLanguageColor()));
            // The array holds x,y radius pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Right-to-left rounds the left corners by 40, and left-to-right
            // rounds the right ones.
            drawable.setCornerRadii(isRtl? new float[] { 40,40, 0,0, 0,0,40,40 }:new float[] { 0,0, 40,40, 40,40,0,0 });
            holder.language.setBackground(drawable);

        }catch (Exception e){
            Log.d("error_show",e.toString());
            holder.language.setBackground(null);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickNavigator.navigate(context,holder.getAdapterPosition(),listener);
            }
        });



    }

    /**
     * Caches the views of one row. container is resized along with the poster.
     */
    class MovieHolder extends RecyclerView.ViewHolder {

        RoundedImageView image;
        TextView title;
        TextView language;
        CardView cardView;
        View container;


        MovieHolder(View itemView) {
            super(itemView);

            this.container=itemView.findViewById(R.id.view_movie_adapter);
            image = (RoundedImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            language = (TextView) itemView.findViewById(R.id.textLang);
            cardView = (CardView) itemView.findViewById(R.id.cardView);

        }

    }


}
