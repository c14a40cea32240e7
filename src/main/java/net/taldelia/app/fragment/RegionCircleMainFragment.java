/*
 * Builds a tabbed circle screen whose pager pages come from two requests run one after the other:
 * a page list, then a tab list. Page entries are appended first, then a local follow tab and the
 * server tabs, each adding one entry to the parallel fragments, titles and tabTypes lists. Only
 * the tab request's finish hands these lists to the pager. currentTabIndex is shared by state
 * restore, the pager listener, selectTabByType and the publish button, which offers video or live
 * options depending on the selected tab's type. Visibility and attach/detach calls are forwarded
 * to every child page.
 */
package net.taldelia.app.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import c2.CircleTabManager;
import c2.PageFragmentFactory;

import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdbase.fragment.BlankFragment;
import com.selveno.bdconnector.data.AccountStore;
import com.selveno.bdelements.entity.Page;
import com.selveno.bdelements.fragment.LinkFragment;
import com.selveno.bdregion.activity.CircleSearchActivity;
import com.selveno.bdregion.entity.Anchor;
import com.selveno.bdregion.entity.Tab;
import com.selveno.bdregion.fragment.RegionFollowFragment;
import com.selveno.bdregion.view.PreviewEditBottomWindow;
import com.selveno.bdshop.entity.ShopConfigure;
import com.selveno.bdshop.fragment.NoShopFragment;
import com.selveno.bdviews.adapter.QuickFragmentPageAdapter;
import com.selveno.bdviews.dialog.BottomSelectDialogWithPic;
import com.selveno.bdviews.entity.OptionItem;
import com.selveno.bdviews.function.NetErrView;
import com.selveno.bdviews.image.BaseImageView;
import com.selveno.bdviews.viewpager.CustomViewPager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import toast.ToastUtils;

import router.AccountRouter;

import j5.ShopConfigureHelper;

import k5.ShopConfigureRequest;

import java.util.ArrayList;
import java.util.List;

import l3.PageListRequest;

import net.taldelia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

import s4.AnchorHelper;

import u4.LoadListener;

import v4.TabListRequest;

public class RegionCircleMainFragment extends BaseFragment {
    public BaseImageView searchButton;
    public BaseImageView publishButton;
    public LinearLayout contentContainer;
    public SmartTabLayout tabLayout;
    public CustomViewPager viewPager;
    public int currentTabIndex; // 默认选中第二个
    public RelativeLayout headerLayout;
    /**
     * Tab type requested through saved state under key "sel"; -1 means none, and any negative
     * value disables the type match when tabs load.
     */
    public int selectedType = -1;

    /**
     * Parallel lists: index i of fragments, titles and tabTypes describes the same pager page, so
     * every add goes to all three together. Page-list entries record type -99.
     */
    public List titles;
    public List fragments;
    public List tabTypes;
    public BottomSelectDialogWithPic selectDialog;
    /**
     * Live permissions taken from the anchor record; either one being true lets the live tab's
     * publish dialog offer its live options.
     */
    public boolean liveOwner = false, liveAllowed = false;
    public TabListRequest tabLoader;
    /**
     * Style value sent both with the page-list request and to PageFragmentFactory for every page
     * it builds.
     */
    public int pageStyle = 3;
    public PageListRequest pageLoader;
    /**
     * Passed to the preview window when that window is first built.
     */
    public String anchorId;
    public LoadListener loadListener;
    public PreviewEditBottomWindow previewWindow;

    @Override
    public void initParams(Bundle savedInstanceState) {
        // Only a restored state supplies a requested type; on a fresh start selectedType stays -1,
        // so the tab load keeps the currentTabIndex set in onCreate.
        if (savedInstanceState != null) {
            selectedType = savedInstanceState.getInt("sel", -1);
        }
    }

    @Override
    public void initView(View rootView) {
        headerLayout = rootView.findViewById(R.id.head_view);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.simpleViewPager);
        publishButton = rootView.findViewById(R.id.iv_publish);
        contentContainer = rootView.findViewById(R.id.content_container);
        searchButton = rootView.findViewById(R.id.circle_search_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_circle_main;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // An active anchor of type 1 marks the user as live owner; any other type only grants
        // liveAllowed here, whereas onActionClick grants liveAllowed just for types 0 and 2.
        Anchor anchor = AnchorHelper.getAnchor(activity);
        if (anchor != null && anchor.getAnchor()) {
            if (anchor.getType() == 1) {
                liveOwner = true;
            } else {
                liveAllowed = true;
            }
            anchorId = anchor.getId();
        }
        // The lists are created here, so the methods that null-check fragments or tabTypes treat
        // this fragment as not loaded until initData runs.
        titles = new ArrayList();
        fragments = new ArrayList();
        tabTypes = new ArrayList();
        loadListener = new LoadListener() {
        };
        tabLoader = new TabListRequest(new TabListRequest.Callback() {
            @Override
            public void onLoaded(List tabs) {
                // The follow tab is inserted at index 0, so every server tab shifts one position
                // right. With the default currentTabIndex of 1, the first server tab is selected when
                // no page entries come before the tabs.
                Tab guanzhu = new Tab();
                // Type -1 maps to RegionFollowFragment in the switch below, and selectTabByType
                // can never select it because it rejects negative types.
                guanzhu.setId("guanzhu");
                guanzhu.setType(-1);
                guanzhu.setName("关注");
                tabs.add(0,guanzhu);
                for (int i = 0; i < tabs.size(); i++) {
                    Tab tab = (Tab) tabs.get(i);
                    // The loop does not stop on a match, so if several tabs share the requested
                    // type, the last one wins. The tab's page comes after the page-list entries and
                    // the tabs before it, at the current end of fragments.
                    if (selectedType >= 0 && selectedType == tab.getType().intValue()) {
                        // Example: with two page entries and tabs [follow, video type 0, live type
                        // 4], selectedType 4 finds fragments.size() equal to 4 when the live tab
                        // is reached.
                        currentTabIndex = fragments.size();
                    }
                    BaseFragment fg;
                    switch (tab.getType()) {
                        case 0:
                            // A video tab is a BlankFragment placeholder; besides that, type 0
                            // only registers the tab with CircleTabManager.
                            CircleTabManager.getInstance().registerVideoTab();
                            fg = new BlankFragment();
                            break;
                        case 3:
                            // A null shop link means no shop is configured: the tab shows
                            // NoShopFragment, whose open-shop callback fetches the configuration
                            // and later swaps in a LinkFragment.
                            String link = ShopConfigureHelper.getShopLink(activity);
                            if (link == null) {
                                fg = new NoShopFragment();
                                ((NoShopFragment) fg).setOnOpenShopListener(new NoShopFragment.OnOpenShopListener() {
                                    @Override
                                    public void onOpenShop() {
                                        new ShopConfigureRequest(activity, new ShopConfigureRequest.Callback() {
                                            @Override
                                            public void onSuccess(ShopConfigure configure) {
                                                ShopConfigureHelper.saveConfigure(activity, configure);
                                                LinkFragment linkFragment = new LinkFragment();
                                                // LinkFragment receives its target in the "config"
                                                // argument as a JSON object with a "link" key, the
                                                // same shape the else branch below builds.
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject.put("link", configure.getShop_front());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                Bundle bundle = new Bundle();
                                                bundle.putString("config", jsonObject.toString());
                                                linkFragment.setArguments(bundle);
                                                int current = -1;
                                                // Replaces the first NoShopFragment found. The
                                                // follow fragment is always added before any shop
                                                // tab, so a found index is at least 1 and passes the
                                                // check below.
                                                for (int x = 0; x < fragments.size(); x++) {
                                                    if (fragments.get(x) instanceof NoShopFragment) {
                                                        current = x;
                                                        break;
                                                    }
                                                }
                                                if (current > 0) {
                                                    fragments.set(current, linkFragment);
                                                    // Rebuilds the adapter so the pager shows the new
                                                    // page in place of the placeholder; currentTabIndex
                                                    // is applied again there.
                                                    setupViewPager();
                                                }
                                            }

                                            @Override
                                            public void error(int code, String message) {

                                            }
                                        }).request(null, null);
                                    }
                                });
                            } else {
                                LinkFragment linkFragment = new LinkFragment();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("link", link);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("config", jsonObject.toString());
                                linkFragment.setArguments(bundle);
                                fg = linkFragment;
                            }
                            break;
                        case 4:
                            CircleTabManager.getInstance().registerLiveTab();
                            fg = new BlankFragment();
                            break;
                        case -1:
                            fg = new RegionFollowFragment();
                            break;
                        default:
                            fg = new BlankFragment();
                            break;
                    }
                    // Server tabs are always marked visible, while page-list entries copy this
                    // fragment's current visibility.
                    fg.setProgramRefresher(programRefresher);
                    fg.setPageVisible(true);
                    fragments.add(fg);
                    titles.add(tab.getName());
                    tabTypes.add(tab.getType());
                }
            }

            @Override
            public void error(int code, String message) {
                ToastUtils.show(message);
            }

            @Override
            public void finish() {
                // The pager is built only here, after both requests, so the adapter sees page
                // entries followed by the tab pages.
                setupViewPager();
            }

            @Override
            public void onNetError() {
                // The error view fills the container; retry removes it and repeats only the tab
                // request.
                NetErrView errView = new NetErrView(activity);
                errView.setClickListener(new NetErrView.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        tabLoader.load();
                        contentContainer.removeView(errView);
                    }
                });
                contentContainer.addView(errView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }, this, activity);
        pageLoader = new PageListRequest(activity, this, new PageListRequest.Callback() {
            @Override
            public void onLoaded(List entries) {
                for (int i = 0; i < entries.size(); i++) {
                    Page page = (Page) entries.get(i);
                    // Math.toIntExact throws ArithmeticException when a page id exceeds the int
                    // range. Entries the factory returns null for are skipped and add nothing to
                    // any of the three lists.
                    BaseFragment fg = PageFragmentFactory.create(Math.toIntExact(page.getId()), page.getType(), page.getConfig(), pageStyle);
                    if (fg != null) {
                        fg.setProgramRefresher(programRefresher);
                        fg.setPageVisible(isPageVisible());
                        fragments.add(fg);
                        titles.add(page.getTitle());
                        // -99 matches neither case in onActionClick, so the publish button does
                        // nothing on these pages, and selectTabByType rejects it as negative.
                        tabTypes.add(-99);
                    }
                }
            }

            @Override
            public void error(int code, String message) {
                ToastUtils.show(message);
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onNetError() {
                NetErrView errView = new NetErrView(activity);
                errView.setClickListener(new NetErrView.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry repeats the page request with the same style and removes the error
                        // view.
                        pageLoader.load(pageStyle);
                        contentContainer.removeView(errView);
                    }
                });
                contentContainer.addView(errView);
            }

            @Override
            public void finish() {
                // Chaining the tab request here keeps page entries ahead of all tab pages in the
                // lists.
                tabLoader.load();
            }
        });
        // The page list is requested first; its finish requests the tab list.
        pageLoader.load(pageStyle);

        // Publish opens the option dialog for the current tab; search opens CircleSearchActivity.
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleSearchActivity.start(activity);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Before initData the list is null, so attach and detach reach children only after loading
        // has started.
        if (fragments != null) {
            for (Object o : fragments) {
                ((Fragment) o).onAttach(context);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (fragments != null) {
            for (Object o : fragments) {
                ((Fragment) o).onDetach();
            }
        }
    }

    @Override
    public void setPageVisible(boolean visible) {
        super.setPageVisible(visible);
        // Children follow this fragment's visibility, overriding the true set on server tabs at
        // load time.
        if (fragments != null) {
            for (Object o : fragments) {
                ((BaseFragment) o).setPageVisible(visible);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pager position saved below; a fresh start uses 1, which is the first
            // server tab when no page entries come before the follow tab.
            currentTabIndex = savedInstanceState.getInt("select_tab");
        } else {
            currentTabIndex = 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountRouter.onHostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager index, not the tab type; setupViewPager ignores it when it is past the
        // rebuilt page count.
        outState.putInt("select_tab", currentTabIndex);
    }

    public final void setupViewPager() {
        // A new adapter over the current lists is made on each call, which is why this runs again
        // after the shop page is swapped.
        QuickFragmentPageAdapter fragmentAdapter = new QuickFragmentPageAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby tabs keep their
        // state while swiping.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewPager);

        // Styling must follow setViewPager, since getTabAt returns the tab views that call
        // creates.
        updateTabStyles();

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The stored index feeds saved state, selectTabByType and onActionClick; every tab
                // is then restyled.
                currentTabIndex = position;
                updateTabStyles();

            }
        });

        // Example: a restored index of 5 with four pages is not applied, and the pager stays on
        // its first page.
        if (currentTabIndex < fragments.size()) {
            viewPager.setCurrentItem(currentTabIndex, false);
        }
    }

    private void updateTabStyles() {
        // One tab exists per title, so each pass restyles every tab, including the one that was
        // selected before.
        for (int i = 0; i < titles.size(); i++) {
            View tabView = tabLayout.getTabAt(i);
            if (i == currentTabIndex) {
                // 选中Tab样式： 字号 18sp，字重 Bold
                ((TextView) tabView).setTextSize(18);
                ((TextView) tabView).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                // 未选中Tab样式： 字号 16sp，字重 Normal(400)
                ((TextView) tabView).setTextSize(16);
                ((TextView) tabView).setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override
    public void selectTabByType(int type) {
        // Negative types are rejected, which excludes the follow tab (-1) and page entries (-99).
        // With no match currentTabIndex keeps its value and the pager is still moved to it.
        if (type < 0 || tabTypes == null) {
            return;
        }
        for (int i = 0; i < tabTypes.size(); i++) {
            // The first matching tab wins here, while the match in initData keeps the last one.
            if (type == (int) tabTypes.get(i)) {
                currentTabIndex = i;
                break;
            }
        }
        viewPager.setCurrentItem(currentTabIndex, false);
    }


    @Override
    public void onActionClick() {
        if (activity == null) {
            return;
        }
        // Guards the tabTypes.get(currentTabIndex) call made further down; tabTypes is null before
        // initData.
        if (tabTypes == null || tabTypes.size() <= currentTabIndex) {
            return;
        }
        // Users who are not logged in are sent to login instead of seeing a dialog.
        if (!AccountStore.isLoggedIn(activity)) {
            AccountRouter.toLogin(activity);
            return;
        }
        Anchor anchor = AnchorHelper.getAnchor(activity);
        // Permissions are refreshed from the current anchor; with no active anchor, the values
        // from initData or an earlier click stay.
        if (anchor != null && anchor.getAnchor()) {
            liveOwner = anchor.getType() == 1;
            liveAllowed = anchor.getType() == 0 || anchor.getType() == 2;
            anchorId = anchor.getId();
        }
        if (activity == null || tabTypes == null || tabTypes.isEmpty()) {
            return;
        }
        if (selectDialog == null) {
            // The dialog is built once and reused; its options and listener are replaced on every
            // click.
            selectDialog = new BottomSelectDialogWithPic(activity, 17, 0);
        }
        List options = new ArrayList();
        // Only video (0) and live (4) tabs have publish actions. Example: on the live tab, a user
        // with neither live flag gets a toast and no dialog.
        switch ((int) tabTypes.get(currentTabIndex)) {
            case 4:
                if (liveOwner || liveAllowed) {
                    options.add(new OptionItem(5, "直播", "发起直播", R.mipmap.share_live));
                    options.add(new OptionItem(6, "预告", "设置预告", R.mipmap.share_quan));
                } else {
                    ToastUtils.show("对不起，您没有直播权限");
                    return;
                }
                break;
            case 0:
                options.add(new OptionItem(1, "相册", "从相册选择", R.mipmap.share_cem));
                options.add(new OptionItem(2, "拍摄", "拍摄视频", R.mipmap.share_shoot));
                break;
            default:
                return;
        }
        selectDialog.setOptions(options);
        selectDialog.setOnOptionClickListener(new m5.OptionAdapter.OnOptionClickListener() {
            @Override
            public void onClick(int id) {
                // The dialog closes before each action; option 1 opens the video picker with
                // argument 0, option 2 with argument 1, option 5 starts live, and option 6 opens
                // the preview editor.
                selectDialog.dismiss();
                switch (id) {
                    case 1:
                        AccountRouter.openVideoPicker(activity, 0);
                        break;
                    case 2:
                        AccountRouter.openVideoPicker(activity, 1);
                        break;
                    case 5:
                        if (!liveOwner && !liveAllowed) {
                            ToastUtils.show("请先开通直播间");
                            break;
                        }
                        AccountRouter.startLive(activity);
                        break;
                    case 6:
                        if (!liveOwner && !liveAllowed) {
                            ToastUtils.show("请先开通直播间");
                            break;
                        }
                        showPreviewWindow();
                        break;
                }
            }
        });
        selectDialog.show();
    }

    private void showPreviewWindow() {
        if (activity == null) {
            return;
        }
        // The window is built once with the anchorId current at that moment; later calls only
        // clear its preview before showing it again.
        if (previewWindow == null) {
            previewWindow = new PreviewEditBottomWindow(activity, anchorId, null);
        } else {
            previewWindow.setPreview(null);
        }
        previewWindow.show();
    }
    //1 相册 2拍摄 5直播

}
