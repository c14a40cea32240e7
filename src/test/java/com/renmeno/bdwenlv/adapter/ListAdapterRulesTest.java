/*
 * Checks how the list adapters pick row layouts, size covers from a given list width, announce
 * appended rows and reset recycled rows, all on a density 3 screen where 1 dp is 3 px. Each test
 * builds an adapter from Gson-parsed JSON items. It then drives onCreateViewHolder and
 * onBindViewHolder by hand through bind, with no RecyclerView involved, and reads the bound views'
 * layout params, texts and drawables. Observers registered on the adapters record which
 * notifications each list call sends. The last test waits on the main looper through await so that
 * picture loads land before a row is bound again.
 */
package com.renmeno.bdwenlv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.entity.CommentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rules the list adapters lay their rows out by, on a screen of density 3 as their comments count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ListAdapterRulesTest {
    /**
     * One set-up activity per test instance gives every adapter its context, and the FrameLayout
     * is the parent each view holder is inflated into.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    /**
     * Parses each JSON string into its own item, so a test can list rows as short lenient JSON
     * such as "{style:3}"; fields left out keep Gson's defaults.
     */
    private static <T> List<T> items(Class<T> type, String... json) {
        List<T> items = new ArrayList<>();
        for (String item : json) {
            items.add(new Gson().fromJson(item, type));
        }
        return items;
    }

    /** The row of that position, bound. */
    private <H extends RecyclerView.ViewHolder> View bind(RecyclerView.Adapter<H> adapter, int position) {
        // The view type comes from the adapter itself, so the holder is inflated with the same
        // layout the adapter would choose inside a real list.
        H holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void articleRowsTakeTheirLayoutFromTypeThenStyle() {
        // The type 2 item with style 3 still gets the video layout, so type is checked before
        // style; type 9 and style 7 show what unknown values fall to.
        ArticleAdapter adapter = new ArticleAdapter(items(Article.class, "{type:2,style:3}", "{type:9}", "{type:1}",
                "{style:1}", "{style:2}", "{style:3}", "{style:4}", "{style:7}"), activity, 1080);
        List<Integer> layouts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            layouts.add(adapter.getItemViewType(i));
        }
        // The adapters use layout resource ids as view types, so the expected list is a list of
        // layouts.
        assertEquals(Arrays.asList(R.layout.wl_article_video, R.layout.wl_article_video, R.layout.wl_article_no_pic,
                R.layout.wl_article_small_pic, R.layout.wl_article_long_pic, R.layout.wl_article_three_pic,
                R.layout.wl_article_video, R.layout.wl_article_no_pic), layouts);
    }

    @Test
    public void coversAreSizedFromTheListWidth() {
        // A 1600x900 video picture across a 1080 px list less 24 dp; three pictures of 4:3 side by side.
        ArticleAdapter articles = new ArticleAdapter(items(Article.class,
                "{type:2,picWidth:1600,picHeight:900}", "{style:3,covers:'a.png,b.png'}"), activity, 1080);
        View picture = bind(articles, 0).findViewById(R.id.image);
        // 1080 px less 24 dp (72 px) leaves 1008 px of width, and 1008 × 900 / 1600 = 567 px of
        // height for the 1600x900 picture.
        assertEquals(Arrays.asList(1008, 567), Arrays.asList(picture.getLayoutParams().width, picture.getLayoutParams().height));
        View third = bind(articles, 1).findViewById(R.id.image3);
        // Each of the three pictures is 324 px wide, and a 4:3 shape gives 324 × 3 / 4 = 243 px of
        // height.
        assertEquals(Arrays.asList(324, 243), Arrays.asList(third.getLayoutParams().width, third.getLayoutParams().height));

        // Guide cards are (1080 - 33 dp) / 2 = 490 px wide; their covers follow the media's size.
        GongLueAdapter guides = new GongLueAdapter(activity);
        guides.updateScreenWidth(1080);
        // The video and image sizes arrive as JSON strings inside the item, and the second and
        // fourth items carry a zero width and text that is not JSON.
        guides.setItems(items(CircleTheme.class, "{type:2,videoCover:'v.png',videoMsg:'{width:720,height:1280}'}",
                "{type:2,videoCover:'v.png',videoMsg:'{width:0,height:1280}'}", "{imgMsg:'[{width:1000,height:500}]'}",
                "{imgMsg:'not json'}"));
        List<Integer> heights = new ArrayList<>();
        for (int i = 0; i < guides.getItemCount(); i++) {
            heights.add(bind(guides, i).findViewById(R.id.wl_cover).getLayoutParams().height);
        }
        // 490 × 1280 / 720 = 871; a zero width gives 653, which is 490 × 4 / 3 rounded down; 490 ×
        // 500 / 1000 = 245; the unparsable imgMsg falls back to a square 490.
        assertEquals(Arrays.asList(871, 653, 245, 490), heights);

        ShortVideoAdapter videos = new ShortVideoAdapter(activity);
        videos.updateScreenWidth(1080);
        videos.setArticles(items(Article.class, "{title:'短片'}"));
        View cover = bind(videos, 0).findViewById(R.id.cover);
        // The short video card takes the same 490 px as a guide card, with a fixed height of 773
        // px and no media size in the item.
        assertEquals(Arrays.asList(490, 773), Arrays.asList(cover.getLayoutParams().width, cover.getLayoutParams().height));

        FeiYiAdapter heritage = new FeiYiAdapter(activity);
        heritage.setContainerWidth(1080);
        heritage.setArticles(items(Article.class, "{title:'剪纸'}"));
        // The cover height here comes from the container width alone, since the item has only a
        // title.
        assertEquals(488, bind(heritage, 0).findViewById(R.id.fy_cover).getLayoutParams().height);
    }

    @Test
    public void appendedPagesAreInsertedAfterTheRowsShown() {
        // Every adapter shares this one observer, so the list holds the inserted positions of all
        // four adapters in call order.
        List<Integer> inserted = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                for (int i = 0; i < count; i++) {
                    inserted.add(start + i);
                }
            }
        };
        FeiYiAdapter heritage = new FeiYiAdapter(activity);
        heritage.registerAdapterDataObserver(observer);
        // setArticles adds nothing to the list, which shows that replacing the rows does not
        // announce them as an inserted range.
        heritage.setArticles(items(Article.class, "{}", "{}"));
        // The two appended rows come after the two held rows, so they are announced at positions 2
        // and 3.
        heritage.appendArticles(items(Article.class, "{}", "{}"));
        GongLueAdapter guides = new GongLueAdapter(activity);
        guides.registerAdapterDataObserver(observer);
        guides.setItems(items(CircleTheme.class, "{}"));
        guides.addItems(items(CircleTheme.class, "{}"));
        ShortVideoAdapter videos = new ShortVideoAdapter(activity);
        videos.registerAdapterDataObserver(observer);
        // addArticles on an empty adapter inserts at 0, so it works without a prior set call.
        videos.addArticles(items(Article.class, "{}"));
        CommentDialogFirstAdapter comments = new CommentDialogFirstAdapter(activity);
        comments.registerAdapterDataObserver(observer);
        comments.setItems(items(CommentItem.class, "{}"));
        comments.appendItems(items(CommentItem.class, "{}", "{}"));
        // Read as pairs: FeiYi 2 and 3, guides 1, short videos 0, comments 1 and 2.
        assertEquals(Arrays.asList(2, 3, 1, 0, 1, 2), inserted);
    }

    @Test
    public void commentsClearedWithNullAreAnnounced() {
        // A one-element array lets the anonymous observer raise a count the test can read
        // afterwards.
        int[] changes = {0};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        CommentDialogFirstAdapter comments = new CommentDialogFirstAdapter(activity);
        CommentDialogSecondAdapter replies = new CommentDialogSecondAdapter(activity);
        comments.setItems(items(CommentItem.class, "{}"));
        replies.setItems(items(CommentItem.class, "{}"));
        // The observer is registered after the first setItems, so only the two null calls are
        // counted.
        comments.registerAdapterDataObserver(observer);
        replies.registerAdapterDataObserver(observer);
        // A null list still clears the adapter and must send one onChanged per adapter, which
        // gives 2 in total.
        comments.setItems(null);
        replies.setItems(null);
        assertEquals(2, changes[0]);
    }

    @Test
    public void aRecommendedRowShowsItsSourceAgainAfterARowWithout() {
        ContentCommendAdapter adapter = new ContentCommendAdapter(activity, items(Article.class,
                "{style:0}", "{style:0,source:'https://news.example.com/a'}"));
        // View type 1 is the layout this adapter uses for style 0 rows, and the one holder is
        // bound twice to act as a recycled row.
        ContentCommendAdapter.ArticleViewHolder holder = adapter.onCreateViewHolder(parent, 1);
        adapter.onBindViewHolder(holder, 0);
        // The first bind hides the source of a row that has none; binding the next row must show
        // the view again rather than keep it hidden.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.source.getVisibility());
        // The shown source is the host of the source URL, without the scheme or the path.
        assertEquals("news.example.com", holder.source.getText().toString());
    }

    /** Runs the main looper, where Glide hands over its pictures, until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idling and 10 ms sleeps, about five seconds, so a load that never
        // lands fails at the assertion below instead of hanging the run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean showsPlaceholder(View cover) {
        // A cover counts as the placeholder when its drawable was created from the loading mipmap
        // of the base module.
        return shadowOf(((ImageView) cover).getDrawable()).getCreatedFromResId() == com.selveno.bdbase.R.mipmap.pic_loading;
    }

    /** On a tablet the rows show publish times, read and play counts. */
    @Test
    @Config(qualifiers = "sw600dp-xxhdpi")
    public void aRecycledRowKeepsNothingOfTheArticleItShowedBefore() throws Exception {
        // An android.resource URI to one of the app's own mipmaps, so Glide can load a real
        // picture without a network.
        String cover = "android.resource://" + activity.getPackageName() + "/" + R.mipmap.wl_art_head_feiyi;
        String full = "pubtime:'2024-04-01 09:00:00',readedNum:5,covers:'" + cover + "'";
        // Styles 0, 1 and 3 use different layouts, and each one must blank the date a full article
        // left behind.
        for (int style : new int[] {0, 1, 3}) {
            ArticleAdapter articles = new ArticleAdapter(items(Article.class, "{style:" + style + "," + full + "}",
                    "{style:" + style + "}"), activity, 1080);
            RecyclerView.ViewHolder row = articles.onCreateViewHolder(parent, articles.getItemViewType(0));
            articles.onBindViewHolder(row, 0);
            // The second item has no pubtime, so the date text must be set to empty rather than
            // left from the first bind.
            articles.onBindViewHolder(row, 1);
            assertEquals("", ((TextView) row.itemView.findViewById(R.id.date)).getText().toString());
        }

        ContentCommendAdapter commend = new ContentCommendAdapter(activity, items(Article.class,
                "{style:1}", "{style:1," + full + "}", "{style:1}"));
        // View type 0 is the picture layout, and it is bound with an empty row, then a full one,
        // then an empty one again.
        ContentCommendAdapter.ArticleViewHolder row = commend.onCreateViewHolder(parent, 0);
        commend.onBindViewHolder(row, 0);
        commend.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.date.getVisibility());
        // Wait until the real cover has replaced the placeholder; otherwise the check after the
        // next bind would pass for the wrong reason.
        await(() -> !showsPlaceholder(row.cover));
        commend.onBindViewHolder(row, 2);
        assertEquals("", row.readNum.getText().toString());
        // The row without covers must show the loading placeholder again and not the picture
        // loaded for the row before.
        assertTrue(showsPlaceholder(row.cover));

        ShortVideoAdapter videos = new ShortVideoAdapter(activity);
        // The second article has a read count but no cover, so only the picture is tested for
        // leftovers here.
        videos.setArticles(items(Article.class, "{" + full + "}", "{readedNum:5}"));
        ShortVideoAdapter.ShortVideoViewHolder video = videos.onCreateViewHolder(parent, 0);
        videos.onBindViewHolder(video, 0);
        await(() -> !showsPlaceholder(video.itemView.findViewById(R.id.cover)));
        videos.onBindViewHolder(video, 1);
        assertTrue(showsPlaceholder(video.itemView.findViewById(R.id.cover)));
    }
}
