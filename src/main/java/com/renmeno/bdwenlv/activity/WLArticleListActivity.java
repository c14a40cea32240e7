/*
 * Shows four article lists as ViewPager tabs under a header image, and opens on the tab that
 * matches the "type" extra passed to start. Two orderings coexist. headImages is indexed by type
 * (0 zixun, 1 shipin, 2 feiyi, 3 gonglue), while titles, tabBackgrounds and fragments follow tab
 * order, in which gonglue and feiyi are swapped; getTabIndex and setHeadType translate between the
 * two. Selecting a tab bolds its label and swaps the header image, and each search from the search
 * view is forwarded to every list fragment.
 */
package com.renmeno.bdwenlv.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import immersive.ImmersiveUtil;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdviews.adapter.QuickFragmentPageAdapter2;
import com.selveno.bdviews.image.BaseImageView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.fragment.FeiYiListFragment;
import com.renmeno.bdwenlv.fragment.GongLueListFragment;
import com.renmeno.bdwenlv.fragment.ShiPinListFragment;
import com.renmeno.bdwenlv.fragment.WListBaseFragment;
import com.renmeno.bdwenlv.fragment.ZiXunListFragment;
import com.renmeno.bdwenlv.views.WLSearchView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class WLArticleListActivity extends BaseActivity implements View.OnClickListener {

    // Indexed by type: 0 zixun, 1 shipin, 2 feiyi, 3 gonglue
    public final int[] headImages = new int[] {
            R.mipmap.wl_art_head_zixun,
            R.mipmap.wl_art_head_shipin,
            R.mipmap.wl_art_head_feiyi,
            R.mipmap.wl_art_head_gonglue
    };
    /**
     * Holds a type, not a tab position. initData sets it from the intent and setHeadType rewrites
     * it on each tab selection; a value outside 0–3 would index past headImages.
     */
    public int type = 0;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public BaseImageView titlePic;
    public ImageView backBtn;
    public WLSearchView searchView;
    /**
     * Indexed by tab position, not by type. The order must match the fragments added in initTabs
     * and tabBackgrounds.
     */
    public final String[] titles = new String[] {
            "文旅资讯",
            "文旅视频",
            "攻略分享",
            "民俗非遗"
    };
    public final int[] tabBackgrounds = new int[] {
            R.drawable.zixun_selector,
            R.drawable.shipin_selector,
            R.drawable.gonglue_selector,
            R.drawable.feiyi_selector
    };

    // 栏目列表的碎片
    public QuickFragmentPageAdapter2 pageAdapter;
    /**
     * Raw list that initTabs fills in tab order. notifyFragmentsSearch casts it, so every element
     * must be a WListBaseFragment or the loop throws ClassCastException.
     */
    public List fragments;

    @Override
    public void initData() {
        // A missing extra falls back to type 0.
        type = getIntent().getIntExtra("type", 0);
        // initTabs uses viewPager and tabLayout, so initView must already have assigned them.
        initTabs();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_wl_article_list);

        ImmersiveUtil.setImmersive(this);
        ImmersiveUtil.setStatusBarColor(this, com.selveno.bdviews.R.color.trans_0);

        titlePic = findViewById(R.id.title_pic);
        backBtn = findViewById(R.id.back_btn);
        searchView = findViewById(R.id.search_view);

        tabLayout = findViewById(R.id.list_tab);
        viewPager = findViewById(R.id.list_pager);

        // Uses whatever type holds at this moment; setHeadType replaces the image whenever a tab
        // is selected.
        titlePic.setImageResource(headImages[type]);
        backBtn.setOnClickListener(this);
        searchView.setListener(new WLSearchView.OnSearchListener() {
            @Override
            public void onSearch(String words, int cityId) {
                notifyFragmentsSearch(words, cityId);
            }
        });
    }

    /**
     * Pushes the same words and cityId into each fragment, and needs initTabs to have filled
     * fragments first.
     */
    private void notifyFragmentsSearch(String words, int cityId) {
        for (WListBaseFragment fragment : (List<WListBaseFragment>)fragments) {
            fragment.search(words, cityId);
        }
    }

    @Override
    public void initListener() {

    }

    /**
     * The type follows headImages order, so passing 2 opens the feiyi list, which sits at tab
     * position 3.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WLArticleListActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setSensorOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    /**
     * Builds the fragments, adapter and custom tab views, then selects the tab for type. Three of
     * the newInstance arguments use type numbering; the gonglue list takes none.
     */
    private void initTabs() {
        fragments = new ArrayList<>();
        fragments.add(ZiXunListFragment.newInstance(0));
        fragments.add(ShiPinListFragment.newInstance(1));
        fragments.add(GongLueListFragment.newInstance());
        fragments.add(FeiYiListFragment.newInstance(2));

        pageAdapter = new QuickFragmentPageAdapter2(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pageAdapter);

        // setupWithViewPager creates one tab per adapter page, so the loop below can fill custom
        // views by position; a null tab is skipped.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
                tab.setText(titles[i]);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = tab.view.findViewById(R.id.list_name);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                // Keeps the header image in step with both swipes and taps.
                setHeadType(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = tab.view.findViewById(R.id.list_name);
                textView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Called after the listener is attached, so moving to a non-zero tab reaches onTabSelected
        // and updates the header. For type 0 the pager already sits at page 0.
        viewPager.setCurrentItem(getTabIndex());
    }

    // Tab order differs from type order: tab 2 is gonglue (type 3), tab 3 is feiyi (type 2)
    public final int getTabIndex() {
        if (type == 0) {
            return 0;
        }
        if (type == 1) {
            return 1;
        }
        if (type == 2) {
            return 3;
        }
        if (type == 3) {
            return 2;
        }
        // Any other type falls back to tab 0.
        return 0;
    }

    /**
     * The tab for the starting type is drawn bold here, because no select event has run for it
     * yet.
     */
    private View createTabView(int idx) {
        View view = View.inflate(this, R.layout.list_tab, null);
        TextView textView = view.findViewById(R.id.list_name);
        textView.setText(titles[idx]);
        if (idx == getTabIndex()) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        LinearLayout root = view.findViewById(R.id.list_tab);
        root.setBackgroundResource(tabBackgrounds[idx]);
        return view;
    }

    /**
     * Inverse of getTabIndex: position 2 sets type 3 and position 3 sets type 2. A position
     * outside 0–3 leaves type unchanged and just reloads the current header.
     */
    public final void setHeadType(int position) {
        if (position == 0) {
            type = 0;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2) {
            type = 3;
        } else if (position == 3) {
            type = 2;
        }
        titlePic.setImageResource(headImages[type]);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener.
        if (view == backBtn) finish();
    }
}
