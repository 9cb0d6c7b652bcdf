/*
 * Lists items read from the local database in a three-column grid and opens a details screen when
 * one is tapped. onCreateView builds the views and an empty list. Each onResume then replaces the
 * list with localStore.getFavourites(false), and refreshList builds the adapter, tap handling and
 * empty-state text from it. onCreateView must have run before onResume, because refreshList uses
 * recyclerView and emptyText.
 */
package com.velbeto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbeto.adapter.TvSeriesRowAdapter;
import com.velbeto.db.DatabaseHelper;
import com.velbeto.model.Category;
import com.velbeto.details.MovieDetailsActivity2;
import com.velbeto.details.SeriesDetailsActivity2;
import com.velbeto.details.TvDetailsActivity;
import com.velbeto.util.OnItemClickListener;
import com.raldazo.app.albboxl00kale36.R;
import io.a.placeholders.Placeholders;

import java.util.ArrayList;

public class RecentFragment extends Fragment {

    public RecyclerView recyclerView;
    DatabaseHelper localStore;
    /**
     * Replaced with a new list on every onResume. The tap listener reads this field when the tap
     * happens, not when the listener was created.
     */
    ArrayList<Category> recentItems;
    TextView emptyText;
    TvSeriesRowAdapter adapter;

    public RecentFragment() {// Required empty public constructor
    }

    private void refreshList() {
        // A new adapter is built on each call from whatever list recentItems holds at that moment.
        adapter = new TvSeriesRowAdapter(getActivity(), recentItems);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes recentItems. It matches the adapter because both were taken
                // from the same list just before refreshList ran.
                Category item = recentItems.get(position);
                String id = item.getId();
                String type = item.getType();

                // Pick the details screen by the item's type
                Intent intent;
                // Each item's type picks the details screen and its id is passed on. Any type
                // matching neither value opens TvDetailsActivity.
                if (type.equals(Placeholders.decode(249))) {
                    intent = new Intent(getActivity(), MovieDetailsActivity2.class);
                } else if (type.equals(Placeholders.decode(250))) {
                    intent = new Intent(getActivity(), SeriesDetailsActivity2.class);
                } else {
                    intent = new Intent(getActivity(), TvDetailsActivity.class);
                }

                // The id goes under the same extra key whichever of the three screens was chosen.
                intent.putExtra(Placeholders.decode(251), id);
                startActivity(intent);
            }
        });

        // The empty text is shown only when the adapter reports zero items, for example when the
        // database returns an empty list. Otherwise it is GONE and takes no space.
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_favourite, container, false);
        // The helper is made once per view. The empty list made here is replaced in onResume
        // before anything is shown.
        localStore = new DatabaseHelper(getActivity());
        recentItems = new ArrayList<>();
        emptyText = view.findViewById(R.id.text_no);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is read again on every resume, so changes made elsewhere appear when the user
        // comes back.
        recentItems = localStore.getFavourites(false);
        refreshList();
    }
}
