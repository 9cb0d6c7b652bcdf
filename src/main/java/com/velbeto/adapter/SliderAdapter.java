/*
 * Turns a list of ChannelGroup entries into ViewPager pages, with one inflated slide view for each
 * position. instantiateItem builds and attaches each page, then returns the view itself as the
 * page key. Because of that, isViewFromObject can match pages by equality, and destroyItem can
 * remove a page by casting the key back to a View. The list passed in is kept by reference, so its
 * size at each getCount call sets the page count.
 */
package com.velbeto.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeto.details.MovieDetailsActivity2;
import com.velbeto.details.SeriesDetailsActivity2;
import com.velbeto.details.TvDetailsActivity;
import com.velbeto.model.ChannelGroup;
import com.raldazo.app.albboxl00kale36.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Pager over ChannelGroup slides: each shows an image, title and subtitle, and its type picks the
 * details screen a click opens.
 */
public class SliderAdapter extends PagerAdapter {
    /**
     * Used to inflate pages, and also as the context for the Intent and the startActivity call
     * made on a click.
     */
    private Activity activity;
    private ArrayList<ChannelGroup> items;
    private LayoutInflater inflater;

    public SliderAdapter(Activity activity, ArrayList<ChannelGroup> items) {
        this.activity = activity;
        this.items = items;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // attachToRoot is false because the page is added to the container explicitly below;
        // passing the container still gives the view its parent's layout params.
        View view = inflater.inflate(R.layout.row_slider_item, container, false);

        assert view != null;

        ImageView imageView = view.findViewById(R.id.image);
        TextView titleTextView = view.findViewById(R.id.text);
        TextView subtitleTextView = view.findViewById(R.id.textSub);
        CardView cardView = view.findViewById(R.id.cardView);

        // A TextView runs a marquee ellipsis only while it is selected, so this keeps a long title
        // scrolling if the layout asks for a marquee.
        titleTextView.setSelected(true);

        // Declared final so the click listener can capture this slide; position indexes items
        // directly, so it must stay below getCount().
        final ChannelGroup slide = items.get(position);

        // Picasso loads the image asynchronously and shows the placeholder drawable until the
        // image arrives.
        Picasso.get().load(slide.getImage()).placeholder(R.drawable.place_holder_slider).into(imageView);
        titleTextView.setText(slide.getTitle());
        subtitleTextView.setText(slide.getSubTitle());

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = slide.getId();
                Class cls;
                // Only the exact strings "movie" and "series" pick their own screens; any other
                // type, such as "tv", falls through to TvDetailsActivity. getType() must not be
                // null, since a switch on a null String throws.
                switch (slide.getType()) {
                    case "movie":
                        cls = MovieDetailsActivity2.class;
                        break;
                    case "series":
                        cls = SeriesDetailsActivity2.class;
                        break;
                    default:
                        cls = TvDetailsActivity.class;
                }
                Intent intent = new Intent(activity, cls);
                // Every details screen receives the slide id under the key "Id".
                intent.putExtra("Id", id);
                activity.startActivity(intent);
            }
        });
        // ViewPager expects instantiateItem to attach the page itself, so the view is added here
        // before it is returned.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This equality check works only because instantiateItem returns the page view as its key
        // object.
        return view.equals(o);
    }
}
