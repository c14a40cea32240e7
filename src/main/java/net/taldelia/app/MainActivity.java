package net.taldelia.app;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.bdbase.activity.BaseActivity;
import com.selveno.bdbase.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import net.taldelia.app.fragment.SingleLinkFragment;

import program.ProgramRefresher;

/**
 * The launcher: holds the app's pages in one container with a tab bar below, shows one page at a time,
 * tells each page whether it is visible and hands it the refresher that hides the tab bar while a page scrolls.
 */
public class MainActivity extends BaseActivity implements ProgramRefresher {
    private final List<BaseFragment> pages = new ArrayList<>();
    private RadioGroup tabBar;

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
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }
        addPage("专区", new SingleLinkFragment());
        if (!pages.isEmpty()) {
            tabBar.check(0);
        }
    }

    /** Adds a page and its tab; the first page added is shown first. */
    private void addPage(String title, BaseFragment page) {
        page.setProgramRefresher(this);
        page.setPageVisible(false);
        RadioButton tab = (RadioButton) getLayoutInflater().inflate(R.layout.item_main_tab, tabBar, false);
        tab.setId(pages.size());
        tab.setText(title);
        tabBar.addView(tab);
        pages.add(page);
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, page).hide(page).commitNow();
    }

    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            BaseFragment page = pages.get(i);
            page.setPageVisible(i == index);
            if (i == index) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
        }
        transaction.commit();
    }

    @Override
    public void update(boolean scrolling, Fragment fragment) {
        runOnUiThread(() -> tabBar.setVisibility(scrolling ? View.GONE : View.VISIBLE));
    }
}
