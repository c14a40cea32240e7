/*
 * Search bar with a region picker: tapping the selector toggles a five-column grid of regions, and
 * picking a region sets cityId and shows its name on the selector. The search button hands the
 * typed text and cityId to the listener. Regions come from a RegionPresenter started in initView,
 * and the grid stays empty until it succeeds. An extra entry with id -1 is put first; it matches
 * the starting cityId, so it shows as selected before any pick.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.bdviews.adapter.decoration.VertSpaceItemDecoration;
import com.selveno.bdviews.list.NoScrollListview;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Region;

import java.util.List;

import c3.ContentCallback;
import app.circle.RegionPresenter;

public class WLSearchView extends RelativeLayout implements View.OnClickListener {

    public Context context;

    public LinearLayout searchSelector;
    public EditText searchText;
    public TextView selectorText;
    public TextView searchButton;
    public LinearLayout regionContainer;
    public NoScrollListview regionList;

    /**
     * Null until the first load succeeds; the adapter counts null as no rows.
     */
    public List regions;
    public RegionPresenter regionLoader;
    public RegionAdapter adapter;
    /**
     * -1 matches the entry prepended on each successful load.
     */
    public int cityId = -1;
    public OnSearchListener listener;

    public WLSearchView(Context context) {
        this(context, null);
    }

    public WLSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WLSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WLSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_search_wl, this);
        searchSelector = findViewById(R.id.search_selector);
        selectorText = findViewById(R.id.search_selector_text);
        searchText = findViewById(R.id.search_text);
        searchButton = findViewById(R.id.search_btn);
        regionContainer = findViewById(R.id.region_list_container);
        regionList = findViewById(R.id.region_list);

        searchSelector.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        regionContainer.setOnClickListener(this);

        regionList.setLayoutManager(new GridLayoutManager(context, 5));
        regionList.addItemDecoration(new VertSpaceItemDecoration(12));
        adapter = new RegionAdapter();
        regionList.setAdapter(adapter);

        // Runs during construction, so the grid fills in when the presenter reports back.
        loadRegions();
    }

    public final void loadRegions() {
        // The presenter is made once and reused, and each call starts a new load.
        if (regionLoader == null) {
            regionLoader = new RegionPresenter(context, null, new ContentCallback() {
                @Override
                public void onSuccess(List items) {
                    // Keeps the received list itself, so the entry below is inserted into it; an
                    // unmodifiable list would make add throw.
                    regions = items;
                    // Prepend an "all regions" entry with id -1
                    Region r = new Region();
                    r.setId(-1);
                    r.setName("全部");
                    regions.add(0, r);
                    adapter.notifyDataSetChanged();
                }

                // Failures are ignored, and the grid keeps its previous rows.
                @Override
                public void error(int code, String msg) {

                }

                @Override
                public void finish() {

                }
            });
        }
        regionLoader.loadRegions();
    }

    public String getSearchText() {
        return searchText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == searchSelector) {
            if (regionContainer.getVisibility() == VISIBLE) {
                regionContainer.setVisibility(GONE);
            } else {
                regionContainer.setVisibility(VISIBLE);
            }
        } else if (v == searchButton) {
            if (listener != null) {
                // cityId is -1 if no region was picked or if the prepended entry was picked.
                listener.onSearch(searchText.getText().toString(), cityId);
            }
        } else if (v == regionContainer) {
            // Taps that land on the container outside any row close the picker; row taps go to the
            // rows' own listeners.
            regionContainer.setVisibility(GONE);
        }
    }

    public int getCityId() {
        return cityId;
    }

    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    public class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder> {

        @NonNull
        @Override
        public RegionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wl_region_item, parent, false);

            return new RegionViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Zero before the first successful load, so binding never reads a null list.
            return regions == null ? 0 : regions.size();
        }

        public void bind(RegionViewHolder holder, int position) {
            Region region = (Region) regions.get(position);
            // The highlight follows cityId, so after a pick the rebind moves it to the new row.
            holder.itemView.setSelected(region.getId() == cityId);
            holder.nameText.setText(region.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cityId = region.getId();
                    // Rebinds every row so both the old and the new highlight update.
                    adapter.notifyDataSetChanged();
                    selectorText.setText(region.getName());
                    regionContainer.setVisibility(GONE);
                }
            });
        }

        @Override
        public void onBindViewHolder(@NonNull RegionViewHolder holder, int position) {
            bind(holder, position);
        }
    }

    public static class RegionViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public RegionViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.region_text);
        }
    }


    public interface OnSearchListener {
        void onSearch(String text, int cityId);
    }
}
