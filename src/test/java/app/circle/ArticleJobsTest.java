/*
 * Drives the article presenters and helpers the way the screens call them, against records seeded
 * through server.add, and records every callback in calls. Each test seeds data, runs a job, waits
 * for the expected number of calls and checks the newest one. article() reads a record back
 * through ArticleApi to check the counters the jobs changed. The tests run under Robolectric, and
 * calls and the waiting helpers are shared through ServerTest.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.entity.Comment;
import com.renmeno.bdwenlv.entity.Region;

import net.taldelia.app.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import b3.ApiClient;
import c3.ActionCallback;
import c3.ContentCallback;

/**
 * The article jobs, through the app.circle classes as the screens call them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest extends ServerTest {

    private Article article(String id) {
        // blockingFirst waits for the response, so each check sees the server's current counts.
        return ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class).getArticle(id).blockingFirst().getData();
    }

    @Test
    public void loadsAnArticleAndItsStateAndAnUnknownIdReachesError() throws Exception {
        // The id returned by server.add is used for every later request about this article.
        String id = server.add("article", "title", "古镇", "channelId", 1);
        ArticlePresenter presenter = new ArticlePresenter(context, null, new ActionCallback() {
            @Override
            public void onResult(Object data) {
                calls.add(data);
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }

            @Override
            public void finish() {
                calls.add("finish");
            }
        });
        presenter.loadArticle(id);
        // Two calls arrive: the article, then finish.
        assertEquals("finish", awaitCalls(2));
        assertEquals("古镇", ((Article) calls.get(0)).getTitle());
        // An id with no record gives error and then finish, so the error is the third entry, at
        // index 2.
        presenter.loadArticle("999");
        assertEquals("finish", awaitCalls(4));
        assertEquals("404 数据不存在：article 999", calls.get(2));

        // Its callbacks add to the same list, so its answer is the fifth call; the true passed in
        // comes back as favorite.
        new ArticleStatePresenter(context, null, new ArticleStatePresenter.ArticleStateView() {
            @Override
            public void showArticle(Article article, boolean favorite) {
                calls.add(article.getId() + " " + favorite);
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        }).loadArticleState(id, true);
        assertEquals(id + " true", awaitCalls(5));
    }

    @Test
    public void listsArticlesOfAChannelByCityAndTitlePaged() throws Exception {
        server.add("article", "title", "古镇游记", "channelId", 1, "cityId", 10);
        server.add("article", "title", "古镇新闻", "channelId", 2, "cityId", 10);
        server.add("article", "title", "湖边", "channelId", 1, "cityId", 10);
        server.add("article", "title", "古镇美食", "channelId", 1, "cityId", 20);
        FilteredListPresenter presenter = new FilteredListPresenter(context, null, new ContentCallback() {
            @Override
            public void onSuccess(List list) {
                calls.add(((List<Article>) list).stream().map(Article::getTitle).collect(Collectors.toList()));
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        });
        // With channel 1, city 10 and keyword 古镇, only 古镇游记 is left: 古镇新闻 is channel 2, 湖边 lacks
        // the keyword, and 古镇美食 is in city 20.
        presenter.loadFiltered(1, 10, "古镇", 1, 10);
        assertEquals(List.of("古镇游记"), awaitCalls(1));
        // A null city lifts the city filter, so 古镇游记 and 古镇美食 both match. At one per page, the
        // first page holds 古镇美食.
        presenter.loadFiltered(1, null, "古镇", 1, 1);
        assertEquals(List.of("古镇美食"), awaitCalls(2));
        // Page 2 of the same query holds the other match.
        presenter.loadFiltered(1, null, "古镇", 2, 1);
        assertEquals(List.of("古镇游记"), awaitCalls(3));
        // Page 0 is rejected with 400.
        presenter.loadFiltered(1, null, null, 0, 10);
        assertEquals("400 分页参数错误", awaitCalls(4));
    }

    @Test
    public void commentsOnAnArticleReachTheCommentListAndAnEmptyOneFails() throws Exception {
        String id = server.add("article", "title", "古镇");
        ReportPresenter.ReportView view = new ReportPresenter.ReportView() {
            @Override
            public void onReported() {
                calls.add("posted");
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        };
        ReportPresenter reporter = new ReportPresenter(context, null, view);
        // Not signed in yet, so the post is refused with 401.
        reporter.submitReport(id, "好文");
        assertEquals("401 请先登录", awaitCalls(1));
        signIn("ann");
        reporter.submitReport(id, "好文");
        assertEquals("posted", awaitCalls(2));
        // An empty text fails with 400 even while signed in.
        reporter.submitReport(id, "");
        assertEquals("400 评论内容不能为空", awaitCalls(3));

        // Only the accepted comment is listed, under the signed-in name.
        new RecordListPresenter(context, null, new RecordListPresenter.RecordListView() {
            @Override
            public void showRecords(List records) {
                Comment comment = (Comment) records.get(0);
                calls.add(records.size() + " " + comment.getUname() + " " + comment.getContent());
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }

            @Override
            public void finish() {
            }
        }).loadRecords(id, 1, 10);
        assertEquals("1 ann 好文", awaitCalls(4));
        // The comment count rose once, since the two refused posts did not count.
        assertEquals(1, article(id).getCommentNum());
    }

    @Test
    public void approvesUnapprovesAndMarksRead() throws Exception {
        String id = server.add("article", "title", "古镇");
        InteractionHelper helper = new InteractionHelper(context, null, new InteractionHelper.ActionListener() {
            @Override
            public void onSuccess(InteractionHelper.ActionType actionType, String articleId, int position) {
                calls.add(actionType + " " + articleId);
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        });
        // Logged out, RightView approves and then toggles: the toggle is dropped while the approval runs.
        helper.approve(id, -1);
        helper.toggleApprove(id, 0, -1);
        assertEquals("APPROVE " + id, awaitCalls(1));
        // Waits until the helper is idle, then checks that the dropped toggle added no call.
        await(() -> !helper.busy);
        assertEquals(1, calls.size());
        // Every read is counted, so two reads give 2, and two more success calls bring calls to 3.
        helper.markRead(id, -1);
        helper.markRead(id, -1);
        awaitCalls(3);
        Article article = article(id);
        // Only the logged-out approval counted; the dropped toggle did not.
        assertEquals(1, article.getApproveNum());
        assertEquals(2, (int) article.getReadedNum());

        signIn("ann");
        // With state 0 the toggle approves: the count goes from 1 to 2, and the article now reads
        // as approved.
        helper.toggleApprove(id, 0, -1);
        assertEquals("APPROVE " + id, awaitCalls(4));
        assertTrue(article(id).isApproved());
        assertEquals(2, article(id).getApproveNum());
        // Waits until idle first; otherwise the next toggle would be dropped as the first one was.
        await(() -> !helper.busy);
        // State 1 unapproves, bringing the count back to 1.
        helper.toggleApprove(id, 1, -1);
        assertEquals("UNAPPROVE " + id, awaitCalls(5));
        assertFalse(article(id).isApproved());
        assertEquals(1, article(id).getApproveNum());
    }

    @Test
    public void listsCityRegions() throws Exception {
        server.add("region", "name", "东城");
        server.add("region", "name", "西城");
        new RegionPresenter(context, null, new ContentCallback() {
            @Override
            public void onSuccess(List list) {
                Region all = new Region();
                all.setId(-1);
                all.setName("全部");
                // Inserting at index 0 needs a list the callback may change.
                list.add(0, all);
                calls.add(((List<Region>) list).stream().map(Region::getName).collect(Collectors.toList()));
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        }).loadRegions();
        // 全部 comes first, then the two seeded regions in the order they were added.
        assertEquals(List.of("全部", "东城", "西城"), awaitCalls(1));
    }
}
