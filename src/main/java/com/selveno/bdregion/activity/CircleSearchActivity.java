/*
 * Search screen. initView sets the layout and finds the input. initListener connects back, the
 * search button and the keyboard action to search. The first search creates the result fragment,
 * and later searches are passed to that same fragment.
 */
package com.selveno.bdregion.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selveno.bdarticles.fragment.ArticleSearchFragment;
import com.selveno.bdbase.activity.BaseActivity;

import net.taldelia.app.R;

/**
 * 圈子搜索：输入文字搜索文章，结果分页显示在下方
 */
public class CircleSearchActivity extends BaseActivity {
    private EditText searchInput;
    private ArticleSearchFragment resultPage;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CircleSearchActivity.class));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_circle_search);
        searchInput = findViewById(R.id.search_input);
    }

    @Override
    public void initListener() {
        findViewById(R.id.search_back).setOnClickListener(v -> finish());
        findViewById(R.id.search_button).setOnClickListener(v -> search());
        // Returning true consumes every editor action, so any keyboard action key, not only
        // search, starts a search.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
    }

    /** The first search adds the result page; later ones search again in it. */
    private void search() {
        // The text is trimmed, and empty text is still searched.
        String text = searchInput.getText().toString().trim();
        // The fragment is kept in a field, so later searches reuse it instead of stacking a new
        // fragment each time.
        if (resultPage == null) {
            resultPage = ArticleSearchFragment.newInstance(text);
            getSupportFragmentManager().beginTransaction().add(R.id.search_content, resultPage).commit();
        } else {
            resultPage.onSearch(text);
        }
    }
}
