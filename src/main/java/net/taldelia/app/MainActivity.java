/*
 * Builds the launcher's tabs at runtime. Each page added gets a RadioButton whose id is its index
 * in pages, so the checked button id is the index of the page to show, and showPage and shownPage
 * use it that way. initData first removes BaseFragments restored by the fragment manager, then
 * adds both pages hidden and checks one, which triggers showPage. Back presses, location events
 * and scroll updates all go through shownPage, which looks inside the circle's current pager page.
 * EventBus registration follows onStart and onStop.
 */
package net.taldelia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.webview.fragment.BaseLinkFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import c2.CircleTabManager;
import event.LocationEvent;
import net.taldelia.app.fragment.RegionCircleMainFragment;
import net.taldelia.app.fragment.SingleLinkFragment;

import program.ProgramRefresher;

/**
 * The launcher: holds the app's pages in one container with a tab bar below, shows one page at a time,
 * tells each page whether it is visible and hands it the refresher that hides the tab bar while a page scrolls.
 */
public class MainActivity extends BaseActivity implements ProgramRefresher {
    private final List<BaseFragment> pages = new ArrayList<>();
    /**
     * addPage gives the buttons ids 0, 1 and so on, so the checked id doubles as a page index.
     */
    private RadioGroup tabBar;
    private final RegionCircleMainFragment circle = new RegionCircleMainFragment();

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        tabBar = findViewById(R.id.main_tabs);
    }

    @Override
    public void initListener() {
        tabBar.setOnCheckedChangeListener((group, checkedId) -> showPage(checkedId));
    }

    @Override
    public void initData() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                // After a restore the fragment manager puts old pages back; removing them first
                // keeps them from sitting as second copies under the newly added pages.
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }
        // Started for a tab type ("tabType"), the launcher shows the circle, on that tab once its tabs load;
        // started for the circle ("circle"), on the tab it opens on.
        int tabType = getIntent().getIntExtra("tabType", -1);
        Bundle args = new Bundle();
        // Stores -1 when the intent carries no tabType.
        args.putInt("sel", tabType);
        circle.setArguments(args);
        addPage("专区", new SingleLinkFragment());
        addPage("圈子", circle);
        if (!pages.isEmpty()) {
            // For example, a tabType of 2 checks the circle's button (index 1), while no tabType
            // and no circle flag check index 0. Nothing is checked yet, so check fires the
            // listener and showPage makes that page visible.
            tabBar.check(tabType >= 0 || getIntent().getBooleanExtra("circle", false) ? pages.indexOf(circle) : 0);
        }
    }

    /**
     * Asked again for the circle ("circle"), the launcher shows it; for a tab type ("tabType"), the circle on
     * that tab; asked to publish ("publish"), on its video tab (else its live tab) with the publish choices open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean publish = intent.getBooleanExtra("publish", false);
        // For publish, type is 0 when the circle has a tab of type 0 and 4 otherwise; without
        // publish it is the intent's tabType, or -1 when that is missing.
        int type = publish ? (CircleTabManager.getInstance().hasTab(0) ? 0 : 4) : intent.getIntExtra("tabType", -1);
        if (intent.getBooleanExtra("circle", false)) {
            tabBar.check(pages.indexOf(circle));
        }
        // Stops when no type was asked for, or when publish chose a tab the circle lacks; only the
        // circle flag above has been handled by then.
        if (type < 0 || publish && !CircleTabManager.getInstance().hasTab(type)) {
            return;
        }
        tabBar.check(pages.indexOf(circle));
        circle.selectTabByType(type);
        if (publish) {
            circle.onActionClick();
        }
    }

    /** Adds a page and its tab; the first page added is shown first. */
    private void addPage(String title, BaseFragment page) {
        // Every page reports its scrolling to this activity, and update keeps only the reports
        // from the shown page.
        page.setProgramRefresher(this);
        // Pages start invisible; showPage marks the checked one visible.
        page.setPageVisible(false);
        RadioButton tab = (RadioButton) getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
        // The id is read before pages.add, so it equals the page's index, which showPage and
        // shownPage rely on.
        tab.setId(pages.size());
        tab.setText(title);
        tabBar.addView(tab);
        pages.add(page);
        // commitNow adds the page synchronously, so it exists, hidden, before any tab is checked.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, page).hide(page).commitNow();
    }

    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            BaseFragment page = pages.get(i);
            // On every switch each page is told its visibility, not just the two pages that
            // changed.
            page.setPageVisible(i == index);
            if (i == index) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
        }
        // Unlike the commitNow calls in addPage, commit applies the show and hide changes
        // asynchronously.
        transaction.commit();
    }

    /** Back goes back in the shown web page's history while it has one; else it closes the launcher. */
    @Override
    public void onBackPressed() {
        for (Fragment page : pagesShown()) {
            // pagesShown lists the child fragments before the page itself, so a nested web page
            // gets the first chance to consume back.
            if (page instanceof BaseLinkFragment && ((BaseLinkFragment) page).goBackIfPossible()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** While the launcher is shown, it hands a location fix to the shown web page, as a link screen does to its own. */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so location events posted while the launcher
        // is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accessLocation(LocationEvent locationEvent) {
        // Every web page with a jsBridge, whether the shown page or one of its children, receives
        // the fix.
        for (Fragment page : pagesShown()) {
            if (page instanceof BaseLinkFragment && ((BaseLinkFragment) page).jsBridge != null) {
                ((BaseLinkFragment) page).jsBridge.locationAmapBack(locationEvent.getLat(), locationEvent.getLng(), locationEvent.getAddress(), locationEvent.getCountry());
            }
        }
    }

    /** The shown page and the pages it holds. */
    private List<Fragment> pagesShown() {
        BaseFragment shown = shownPage();
        // Children come first and the page itself last; the list is a fresh copy, so adding to it
        // leaves the fragment manager's list unchanged.
        List<Fragment> pagesShown = new ArrayList<>(shown.getChildFragmentManager().getFragments());
        pagesShown.add(shown);
        return pagesShown;
    }

    /** The page shown: the launcher's page, or in the circle, its pager's current page. */
    private BaseFragment shownPage() {
        // Relies on the checked id being the page index set in addPage.
        BaseFragment shown = pages.get(tabBar.getCheckedRadioButtonId());
        // Until the circle's pager has an adapter, the circle itself counts as shown; after that,
        // its current pager page does, for example circle.fragments entry 2 when the pager is on
        // item 2.
        if (shown == circle && circle.viewPager.getAdapter() != null) {
            shown = (BaseFragment) circle.fragments.get(circle.viewPager.getCurrentItem());
        }
        return shown;
    }

    /** Only the page that is shown hides or shows the tab bar. */
    @Override
    public void update(boolean scrolling, Fragment fragment) {
        // The check and the visibility change are posted to the UI thread, so update can be called
        // from another thread.
        runOnUiThread(() -> {
            // An identity comparison: a hidden page cannot toggle the bar, and neither can the
            // circle itself while one of its pager pages is shown.
            if (fragment == shownPage()) {
                tabBar.setVisibility(scrolling ? View.GONE : View.VISIBLE);
            }
        });
    }
}
