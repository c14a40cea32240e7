/*
 * Exercises the circle's article pages and the article search through the app's screens, with
 * articles, pages and elements added to the server by each test. A page type 1 config lists one
 * channel's articles in pages of five, and a type 2 config lists the page's elements ahead of the
 * channel's articles. firstPage starts the launcher and hands back the circle's first fragment,
 * and adapterOf reads the DigitalElementAdapter behind a fragment's list. The tests then drive
 * loading more, refreshing, searching, read counts, follow events and clicks, and check the rows
 * and screens that result.
 */
package com.selveno.bdarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.renmeno.bdwenlv.activity.ArticleActivity;
import com.renmeno.bdwenlv.activity.WLArticleListActivity;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.views.ListCommendView2;
import com.selveno.bdarticles.adapter.DigitalElementAdapter;
import com.selveno.bdarticles.entity.ElementWithView;
import com.selveno.bdarticles.fragment.ArticleFragment;
import com.selveno.bdarticles.fragment.ArticleSearchFragment;
import com.selveno.bdarticles.fragment.ArticleWithElementFragment;
import com.selveno.bdbase.fragment.BaseFragment;
import com.selveno.bdregion.activity.CircleSearchActivity;

import net.taldelia.app.CirclePageTest;
import net.taldelia.app.MainActivity;
import net.taldelia.app.ServerTest;
import net.taldelia.app.fragment.RegionCircleMainFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.circle.InteractionHelper;
import event.FollowSuccessEvent;

/**
 * The article pages of the circle (a channel's articles, articles with the page's elements) and the
 * article search, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagesTest extends ServerTest {

    /** Starts the launcher and returns the first page of its circle once the circle has loaded. */
    private <T extends BaseFragment> T firstPage() throws InterruptedException {
        // circleOf finds the circle fragment of the launched activity; its pager gets an adapter
        // only once the circle's pages have loaded.
        RegionCircleMainFragment circle = CirclePageTest.circleOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        await(() -> circle.viewPager.getAdapter() != null);
        // The cast is unchecked, so the caller's declared type must match the fragment the page's
        // config produces.
        return (T) circle.fragments.get(0);
    }

    private static DigitalElementAdapter adapterOf(BaseFragment page, int listId) {
        // Throws if the fragment's view has no list with that id or the list's adapter is of
        // another type.
        return (DigitalElementAdapter) ((RecyclerView) page.requireView().findViewById(listId)).getAdapter();
    }

    private static List<String> titles(DigitalElementAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            // Article rows report their title and element rows report their element type, so one
            // list of strings covers both kinds of row.
            titles.add(item instanceof Article ? ((Article) item).getTitle() : ((ElementWithView) item).getType());
        }
        return titles;
    }

    @Test
    public void aChannelPageListsItsArticlesFiveAtATimeAndCountsReads() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            // Styles cycle through i % 4, so the channel's rows mix styles 1, 2, 3 and 0.
            ids.add(server.add("article", "title", "文章" + i, "channelId", 1, "style", i % 4));
        }
        server.add("article", "title", "别的频道", "channelId", 2);
        // Type 1 with ids 1 turns the first page into channel 1's article list, so the channel 2
        // article must never appear.
        server.add("page", "style", 3, "type", 1, "title", "要闻", "config", "{\"ids\":1}");
        ArticleFragment page = firstPage();
        DigitalElementAdapter adapter = adapterOf(page, R.id.artlist);
        await(() -> adapter.getItemCount() == 5);
        // Newest first and five per load: articles 7 down to 3.
        assertEquals(List.of("文章7", "文章6", "文章5", "文章4", "文章3"), titles(adapter));

        // The next page's rows are announced as inserted after the rows held; a null list announces nothing.
        List<String> notified = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("+" + start);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notified.add("~" + start);
            }
        });
        // Loading more adds the last two channel articles at positions 5 and 6.
        page.onLoadMore(null);
        await(() -> adapter.getItemCount() == 7);
        adapter.appendItems(null);
        // Each added row is announced as an insertion after the rows held; no "~" entry means
        // nothing was announced as changed, and appendItems(null) adds no entry.
        assertEquals(List.of("+5", "+6"), notified);
        page.onRefresh(null);
        // A refresh replaces the list with the first five rows again.
        await(() -> adapter.getItemCount() == 5);

        // A read counted by the server reaches the list's row of that article.
        new InteractionHelper(context, null, null).markRead(ids.get(6), -1);
        // The row's read count rises from none to 1 once the list has heard of the read.
        await(() -> Integer.valueOf(1).equals(((Article) adapter.getItems().get(0)).getReadedNum()));
    }

    @Test
    public void aPageMadeForAChannelListsItsArticlesAndItsIdleTimerEndsWithIt() throws Exception {
        server.add("article", "title", "文章", "channelId", 1);
        server.add("article", "title", "别的频道", "channelId", 2);
        FragmentManager manager = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
        // The page is made for channel 2 directly, with no circle config involved.
        ArticleFragment page = ArticleFragment.newInstanceByChannel(2);
        manager.beginTransaction().add(android.R.id.content, page).commitNow();
        await(() -> adapterOf(page, R.id.artlist).getItemCount() == 1);
        assertEquals(List.of("别的频道"), titles(adapterOf(page, R.id.artlist)));

        // Its view made again (as the pager does) and then the page removed, no idle timer reports on.
        AtomicInteger reports = new AtomicInteger();
        // The refresher counts every report, so any report after the removal shows up as a change
        // in the count.
        page.setProgramRefresher((scrolling, fragment) -> reports.incrementAndGet());
        manager.beginTransaction().detach(page).commitNow();
        // Detach and attach destroy and recreate the view, which is how a view pager treats an
        // off-screen page.
        manager.beginTransaction().attach(page).commitNow();
        manager.beginTransaction().remove(page).commitNow();
        int removed = reports.get();
        // 3.5 s is long enough for an idle timer still running to report at least once.
        Thread.sleep(3500);
        assertEquals(removed, reports.get());
    }

    @Test
    public void aRecycledRowShowsItsNewElementAndSource() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter is built by hand with a null second argument, and its rows are bound without
        // a list.
        DigitalElementAdapter adapter = new DigitalElementAdapter(screen, null);
        Gson gson = new Gson();
        // Items come in pairs sharing a view type, each pair having a hidden or sourceless row
        // first and a shown or sourced row second.
        adapter.setItems(List.of(gson.fromJson("{type:'map',config:{}}", ElementWithView.class),
                gson.fromJson("{type:'text',config:{text:'欢迎'}}", ElementWithView.class),
                gson.fromJson("{title:'无来源',style:1}", Article.class),
                gson.fromJson("{title:'有来源',style:1,source:'news.example'}", Article.class),
                gson.fromJson("{title:'三图无来源',style:3}", Article.class),
                gson.fromJson("{title:'三图有来源',style:3,source:'news.example'}", Article.class)));
        ViewGroup list = new FrameLayout(screen);
        for (int i = 0; i < 6; i += 2) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            // The map element leaves its whole row hidden, so the first pair checks the row
            // itself, while the article pairs check their source view.
            View shown = i == 0 ? holder.itemView : holder.itemView.findViewById(R.id.source);
            adapter.onBindViewHolder(holder, i);
            // Each holder is bound to the first item of a pair and then reused for the second, so
            // a recycled row must reset what the previous item hid.
            assertEquals(View.GONE, shown.getVisibility());
            adapter.onBindViewHolder(holder, i + 1);
            assertEquals(View.VISIBLE, shown.getVisibility());
        }
    }

    @Test
    public void theSearchScreenFindsArticlesByTitleTwentyAtATime() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // The matching articles are spread over channels 1 to 3, so the search ignores
            // channels.
            server.add("article", "title", "古镇" + i, "channelId", 1 + i % 3);
        }
        server.add("article", "title", "湖边", "channelId", 1);
        CircleSearchActivity screen = Robolectric.buildActivity(CircleSearchActivity.class).setup().get();
        EditText input = screen.findViewById(net.taldelia.app.R.id.search_input);
        input.setText("古镇");
        screen.findViewById(net.taldelia.app.R.id.search_button).performClick();
        await(() -> screen.getSupportFragmentManager().findFragmentById(net.taldelia.app.R.id.search_content) != null);
        ArticleSearchFragment results = (ArticleSearchFragment) screen.getSupportFragmentManager().findFragmentById(net.taldelia.app.R.id.search_content);
        // The first page of results holds 20 rows and loading more brings in the last 5.
        await(() -> adapterOf(results, R.id.search_list).getItemCount() == 20);
        DigitalElementAdapter adapter = adapterOf(results, R.id.search_list);
        results.onLoadMore(null);
        await(() -> adapter.getItemCount() == 25);

        TextView none = results.requireView().findViewById(R.id.no_info);
        // The refresh layout takes a new search once its load-more animation has ended.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        input.setText("不存在");
        screen.findViewById(net.taldelia.app.R.id.search_button).performClick();
        // An empty result both empties the adapter and shows the no-info view.
        await(() -> adapter.getItemCount() == 0 && none.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        input.setText("湖边");
        screen.findViewById(net.taldelia.app.R.id.search_button).performClick();
        await(() -> adapter.getItemCount() == 1);
        // A search with a hit must hide the no-info view again.
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void anElementPageShowsItsElementsThenTheChannelsArticlesByOrderTime() throws Exception {
        // Type 2 with ids 2 makes the first page list its own elements and then channel 2's
        // articles.
        String pageId = server.add("page", "style", 3, "type", 2, "title", "专题", "config", "{\"ids\":2}");
        server.add("element", "pageId", pageId, "type", "text", "config", new JsonParser().parse("{\"text\":\"欢迎\"}"));
        server.add("element", "pageId", pageId, "type", "map", "config", new JsonParser().parse("{}"));
        for (int i = 1; i <= 12; i++) {
            // Order times of 1000 to 12000 give the articles a fixed newest-first order.
            server.add("article", "title", "文章" + i, "channelId", 2, "ordertime", i * 1000);
        }
        ArticleWithElementFragment page = firstPage();
        DigitalElementAdapter adapter = adapterOf(page, R.id.artlist);
        // The first batch holds 12 rows: the two elements and then ten articles, 文章12 down to 文章3.
        await(() -> adapter.getItemCount() == 12);
        assertEquals(List.of("text", "map", "文章12", "文章11"), titles(adapter).subList(0, 4));

        // The text element is rendered; the kind no renderer knows leaves its row hidden.
        RecyclerView list = page.requireView().findViewById(R.id.artlist);
        await(() -> list.getChildCount() > 1);
        LinearLayout text = list.getChildAt(0).findViewById(R.id.container);
        assertEquals("欢迎", ((TextView) text.getChildAt(0)).getText().toString());
        // The map element, which no renderer handles here, stays in the list as a hidden row.
        assertEquals(View.GONE, list.getChildAt(1).getVisibility());

        // The next batch starts after the last article's order time.
        page.onLoadMore(null);
        await(() -> adapter.getItemCount() == 14);
        // The next batch starts below 文章3's order time, bringing 文章2 and 文章1.
        assertEquals(List.of("文章2", "文章1"), titles(adapter).subList(12, 14));

        // After a follow the elements are rendered again.
        View rendered = ((ElementWithView) adapter.getItems().get(0)).getView();
        // A follow event makes the page render its elements again, so the element ends up with a
        // new view object.
        EventBus.getDefault().post(new FollowSuccessEvent());
        await(() -> ((ElementWithView) adapter.getItems().get(0)).getView() != null);
        assertNotSame(rendered, ((ElementWithView) adapter.getItems().get(0)).getView());
    }

    @Test
    public void aRecommendedBlockShowsItsChannelsFirstItemsOpensThemAndItsMoreLinkOpensTheChannel() throws Exception {
        String pageId = server.add("page", "style", 3, "type", 2, "title", "推荐", "config", "{\"ids\":1}");
        // The block takes the two newest items of channel 2, with its title and its more link
        // shown.
        server.add("element", "pageId", pageId, "type", "wl_list_commend", "config", new JsonParser().parse(
                "{channelId:2,count:2,title:'非遗推荐',showTitle:true,showMore:true,style:0}"));
        server.add("article", "title", "推荐一", "channelId", 2, "style", 0);
        server.add("article", "title", "推荐二", "channelId", 2, "style", 1, "covers", "a.png,b.png");
        server.add("article", "title", "推荐三", "channelId", 2, "style", 0);
        ArticleWithElementFragment page = firstPage();
        RecyclerView list = page.requireView().findViewById(R.id.artlist);
        await(() -> list.getChildCount() > 0);
        ListCommendView2 block = (ListCommendView2) ((LinearLayout) list.getChildAt(0).findViewById(R.id.container)).getChildAt(0);
        // The block shows two rows although the channel holds three articles, because the config's
        // count is 2.
        await(() -> block.recyclerView.getChildCount() == 2);
        assertEquals("非遗推荐", block.titleView.getText().toString());
        // Newest first: a style 0 row without its picture, then one with it.
        assertEquals(List.of(1, 0), List.of(block.adapter.getItemViewType(0), block.adapter.getItemViewType(1)));
        ViewGroup titles = block.recyclerView.getChildAt(0).findViewById(com.renmeno.bdwenlv.R.id.title);
        // The title is a view group whose first child holds the text, and the newest item comes
        // first.
        assertEquals("推荐三", ((TextView) titles.getChildAt(0)).getText().toString());

        block.recyclerView.getChildAt(0).performClick();
        // Clicking a row opens the article screen.
        assertEquals(ArticleActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        block.moreView.performClick();
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(WLArticleListActivity.class.getName(), intent.getComponent().getClassName());
        // The more link opens the article list screen with the block's channel id, 2, in its type
        // extra.
        assertEquals(2, intent.getIntExtra("type", -1));
    }
}
