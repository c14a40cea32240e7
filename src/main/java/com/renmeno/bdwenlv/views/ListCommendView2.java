/*
 * Recommendation block that shows an optional title and a More link above a list of items loaded
 * for one channel. bindContent must be called first: it sets up the header, chooses ArticleAdapter
 * for style 4 or ContentCommendAdapter otherwise, attaches it, and calls loadItems. loadItems
 * creates one FilteredListPresenter on first use and asks for page 1, sized by the item's count.
 * Results go through setItems to the adapter; an empty or failed load hides the whole view, and a
 * focus view, if one was given, requests focus once items arrive.
 */
package com.renmeno.bdwenlv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c3.ContentCallback;

import com.selveno.bdviews.adapter.decoration.DividerLine;
import com.selveno.bdviews.text.FontTextView;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.adapter.ArticleAdapter;
import com.renmeno.bdwenlv.adapter.ContentCommendAdapter;
import com.renmeno.bdwenlv.entity.ContentItem;

import router.AccountRouter;

import java.util.ArrayList;
import java.util.List;

import app.circle.FilteredListPresenter;

public class ListCommendView2 extends LinearLayout {
    public Context context; // 当前上下文
    public LinearLayout titleContainer; // 标题容器
    public FontTextView titleView;  // 标题控件
    public FontTextView moreView;   // “更多”按钮
    public RecyclerView recyclerView; // 推荐文章列表
    /**
     * Starts empty and is handed to whichever adapter bindContent creates; setItems replaces this
     * reference with each non-empty result.
     */
    public List items = new ArrayList<>(); // 数据源列表
    public ContentItem contentItem; // 内容项配置（包含样式、标题等）
    public RecyclerView.Adapter adapter; // 推荐文章列表的适配器（用于显示文章项）
    public View focusView; // 焦点视图（可用于请求焦点）
    /**
     * Created on the first loadItems call and reused by later calls.
     */
    public FilteredListPresenter commendLoader; // 推荐内容加载器

    // 构造函数，重定向到两参构造
    public ListCommendView2(Context context) {
        this(context, null);
    }

    // 构造函数，重定向到三参构造
    public ListCommendView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 构造函数，重定向到四参构造
    public ListCommendView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    // 实际处理初始化逻辑的构造方法
    public ListCommendView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor chains here, so the layout is inflated whichever constructor code or
        // the inflater calls.
        initView(context); // 初始化视图
    }

    /**
     * 初始化控件
     */
    public final void initView(final Context context) {
        this.context = context;
        // 加载 XML 布局
        LayoutInflater.from(context).inflate(R.layout.element_wl_list_commend, this);

        // 获取标题和更多按钮控件
        titleContainer = findViewById(R.id.title_container);
        titleView = findViewById(R.id.title);
        moreView = findViewById(R.id.more);

        // 初始化推荐列表
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerLine(context, 12));
    }

    /**
     * 加载推荐文章数据
     */
    public void loadItems() {
        // contentItem must already be set by bindContent, because its channel id and count are
        // read below.
        if (commendLoader == null) {
            commendLoader = new FilteredListPresenter(context, null, new ContentCallback() {

                @Override
                public void onLoaded(List items) {
                    // A null or empty result hides the view instead of leaving an empty block.
                    if (items != null && items.size() > 0) {
                        setItems(items);
                        setVisibility(VISIBLE);
                        // Focus is requested only after data arrives, so the focus view takes
                        // focus once the list has content.
                        if (focusView != null) {
                            focusView.setFocusable(true);
                            focusView.setFocusableInTouchMode(true);
                            focusView.requestFocus();
                        }
                    } else {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void error(int code, String msg) {
                    setVisibility(GONE);
                }

                @Override
                public void finish() {
                }
            });
        }
        // Asks for page 1, with the item's count as the page size.
        commendLoader.loadFiltered(contentItem.getChannelId(),
                null, null, 1, contentItem.getCount());
    }

    /**
     * 更新推荐数据
     */
    public final void setItems(List items) {
        // An empty list hides the view and keeps the previous items and adapter data.
        if (items.isEmpty()) {
            setVisibility(GONE); // 若无数据则隐藏控件
            return;
        }
        this.items = items;
        // Both adapter types receive the same list; an adapter of any other type is left
        // untouched.
        if (adapter instanceof ArticleAdapter) {
            ((ArticleAdapter) adapter).setArticles(items);
        } else if (adapter instanceof ContentCommendAdapter) {
            ((ContentCommendAdapter) adapter).setArticles(items);
        }
    }

    /**
     * 绑定内容项数据
     *
     * @param item      内容项数据对象
     * @param focusView 需要请求焦点的 View（可为 null）
     */
    public void bindContent(final ContentItem item, View focusView) {
        contentItem = item;
        this.focusView = focusView;

        // 显示或隐藏标题
        if (item.isShowTitle()) {
            titleContainer.setVisibility(VISIBLE);
            titleView.setText(item.getTitle());
        } else {
            titleContainer.setVisibility(GONE);
        }

        // 显示或隐藏“更多”按钮
        if (item.isShowMore() && item.getChannelId() != -1) {
            moreView.setVisibility(VISIBLE);
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountRouter.openChannel(item.getChannelId(), context);
                }
            });
        } else {
            moreView.setVisibility(GONE);
        }

        // 根据样式显示文章布局
        if (item.getStyle() == 4) {
            // getWidth is read at bind time and returns 0 if the view has not been laid out yet.
            adapter = new ArticleAdapter(items,
                    this.context, getWidth());
        } else {
            adapter = new ContentCommendAdapter(context, items);
        }
        // A new adapter is made on each bind, so rebinding drops the old adapter and its state.
        recyclerView.setAdapter(adapter);

        // 加载推荐数据
        loadItems();
    }
}
