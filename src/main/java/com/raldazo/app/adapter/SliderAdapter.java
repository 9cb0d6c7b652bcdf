/*
 * Feeds a ViewPager with one card per Slider item. instantiateItem inflates a card, fills its
 * image, title and subtitle from the item at that position, and adds it to the container;
 * destroyItem removes that same view when the pager drops the page. Because the page key is the
 * view itself, isViewFromObject needs only an equality test. Tapping a card opens a details
 * activity chosen by the item's type and passes the item's id as an extra.
 */
package com.raldazo.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldazo.app.albboxl00kale36.MovieDetailsActivity;
import com.raldazo.app.albboxl00kale36.R;
import com.raldazo.app.albboxl00kale36.SeriesDetailsActivity;
import com.raldazo.app.albboxl00kale36.TVDetailsActivity;
import com.raldazo.app.model.Slider;
import com.squareup.picasso.Picasso;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {
    // Always set, so the null check on the inflated layout never throws.
    private static final boolean assertionsDisabled = true;
    /**
     * Used both to get the layout inflater and as the context that starts the details screens.
     */
    private Activity activity;
    /**
     * Backs getCount and instantiateItem; positions index straight into this list, so a position
     * past its end would throw.
     */
    private ArrayList<Slider> items;
    private LayoutInflater inflater;

    public SliderAdapter(Activity activity, ArrayList<Slider> items) {
        this.activity = activity;
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated layout itself as the page key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned for this page, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the view can be added explicitly below and returned
        // as the page key.
        View layout = this.inflater.inflate(R.layout.row_slider_item, container, false);
        if (assertionsDisabled || layout != null) {
            ImageView imageView = (ImageView) layout.findViewById(R.id.image);
            TextView textView = (TextView) layout.findViewById(R.id.text);
            TextView textViewSub = (TextView) layout.findViewById(R.id.textSub);
            CardView cardView = (CardView) layout.findViewById(R.id.cardView);
            // A TextView runs a marquee only while it is selected, so this lets a marquee title
            // scroll.
            textView.setSelected(true);
            // Declared final so the click listener below can capture this item.
            final Slider slider = this.items.get(position);
            // Picasso loads the image asynchronously and shows the placeholder drawable until it
            // arrives.
            Picasso.get().load(slider.getImage()).placeholder(R.drawable.place_holder_slider).into(imageView);
            textView.setText(slider.getTitle());
            textViewSub.setText(slider.getSubTitle());
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = slider.getId();
                    Class<?> detailsClass;
                    Intent intent;
                    String type = slider.getType();
                    // Opens the details screen that matches the item type.
                    switch (type) {
                        case "movie":
                            detailsClass = MovieDetailsActivity.class;
                            break;
                        case "series":
                            detailsClass = SeriesDetailsActivity.class;
                            break;
                        // Any type other than the two above, including unknown values, opens the
                        // TV details screen; a null type would throw at the switch.
                        default:
                            detailsClass = TVDetailsActivity.class;
                            break;
                    }
                    intent = new Intent(SliderAdapter.this.activity, detailsClass);
                    // The details screen receives the item id under the details id key.
                    intent.putExtra(Placeholders.decode(1159), id);
                    SliderAdapter.this.activity.startActivity(intent);
                }
            });
            // The view is added to the container before it is returned, as the pager expects of
            // instantiateItem.
            container.addView(layout, 0);
            return layout;
        }
        throw new AssertionError();
    }
}
