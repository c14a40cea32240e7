/*
 * Drives the circle features through the app.circle helpers the way screens call them, and checks
 * what each helper hands back to its callback: listing circles and posts, publishing posts,
 * commenting and replying, liking, following and deleting. Every callback appends a string or a
 * list to the shared calls log. Each assertion then reads the result at the running count it
 * expects, so the helper calls in a test must happen in the order written. seed() runs before each
 * test and creates one author, two circles with cityId 10 and 20, and three posts, one in the town
 * circle and two in the lake circle.
 */
package app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renmeno.bdwenlv.entity.CircleDetail;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.entity.CommentItem;

import net.taldelia.app.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import b3.ApiClient;
import c3.ActionCallback;
import c3.ContentCallback;
import c3.WebCallback;
import t7.CommentResult;
import t7.ThemeSaveParam;

/**
 * The circle jobs, through the app.circle classes as the screens call them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest extends ServerTest {
    /**
     * Id of the seeded user who authored all three seeded posts; the follow steps follow this
     * user.
     */
    private String authorId;
    private String lakeCircle;
    private String oldTownPost;
    /**
     * Holds the last list that a comment-loader callback delivered, so the comment test can read
     * the id of the comment it just loaded and reply to it.
     */
    private List<CommentItem> comments;

    @Before
    public void seed() {
        authorId = server.add("user", "name", "bo", "password", "pw", "photo", "bo.png");
        // The lake circle is added before the town circle, which is the order the listing test
        // expects back from loadCircles.
        lakeCircle = server.add("circle", "name", "湖边", "cityId", 10);
        String townCircle = server.add("circle", "name", "古镇", "cityId", 20);
        // The only post in the town circle; its content "石桥" is the keyword the listing test
        // searches for.
        oldTownPost = server.add("theme", "circleId", townCircle, "userId", authorId, "name", "古镇游记", "content", "石桥");
        server.add("theme", "circleId", lakeCircle, "userId", authorId, "name", "湖边散步", "content", "柳树");
        // This post is added last and comes back first in the lake listing, which shows that posts
        // are listed newest first.
        server.add("theme", "circleId", lakeCircle, "userId", authorId, "name", "湖边日落", "content", "晚霞");
    }

    /** Loads one post as the post screens do. */
    private CircleTheme post(String id) {
        // Goes to CircleApi directly and blocks on the first emission, so the post's counters can
        // be asserted synchronously after a helper call has finished.
        return ApiClient.getInstance(context).getRetrofit(false, false).create(CircleApi.class)
                .getTheme(id, "theme").blockingFirst().getData();
    }

    private ContentCallback titles() {
        // Reduces each delivered post to its name, so the order of a page can be compared as a
        // list of titles; an error is logged as "code msg" in the same log.
        return new ContentCallback() {
            @Override
            public void onSuccess(List list) {
                // The raw List is cast because this callback is declared without a type argument.
                calls.add(((List<CircleTheme>) list).stream().map(CircleTheme::getName).collect(Collectors.toList()));
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        };
    }

    @Test
    public void listsCirclesAndPostsByCityAndKeywordPaged() throws Exception {
        // Circles come back as CircleDetail, and only their names are logged.
        new CircleListHelper(context, new ContentCallback<List<CircleDetail>>() {
            @Override
            public void onLoaded(List<CircleDetail> data) {
                calls.add(data.stream().map(CircleDetail::getName).collect(Collectors.toList()));
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        }).loadCircles();
        assertEquals(List.of("湖边", "古镇"), awaitCalls(1));

        ThemeListLoader loader = new ThemeListLoader(context, titles());
        // The third argument, 10, matches the lake circle's cityId, and only its two posts come
        // back, newest first.
        loader.buildThemeQuery(1, 10, 10, "");
        assertEquals(List.of("湖边日落", "湖边散步"), awaitCalls(2));
        // With one post per page, page 2 skips the first result in newest-first order ("湖边日落") and
        // yields "湖边散步".
        loader.buildThemeQuery(2, 1, -1, "");
        assertEquals(List.of("湖边散步"), awaitCalls(3));
        // The keyword matches the town post's content rather than its title, so the search covers
        // content.
        loader.buildThemeQuery(1, 10, 0, "石桥");
        assertEquals(List.of("古镇游记"), awaitCalls(4));

        CircleTheme post = post(oldTownPost);
        // The server stored only ids for this post, yet the loaded post carries the circle's name
        // and the author's name next to its own content.
        assertEquals("古镇 bo 石桥", post.getCircleName() + " " + post.getUserName() + " " + post.getContent());
    }

    @Test
    public void publishesAPostAndRejectsAnEmptyOne() throws Exception {
        ThemeSaver saver = new ThemeSaver(context, new WebCallback() {
            @Override
            public void onSuccess() {
                calls.add("saved");
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        });
        ThemeSaveParam param = new ThemeSaveParam();
        param.setCircleId(lakeCircle);
        param.setTitle("湖边视频");
        param.setVideoUrl("https://example.org/v.mp4");
        // Saving while signed out fails with 401 before anything is stored.
        saver.saveTheme(param);
        assertEquals("401 请先登录", awaitCalls(1));
        // signIn("ann") makes ann the author of every post saved after this point.
        signIn("ann");
        saver.saveTheme(param);
        assertEquals("saved", awaitCalls(2));
        // An empty param has neither a circle nor a title, and the error names the circle with an
        // empty id. The circle lookup therefore runs before the title/content check.
        saver.saveTheme(new ThemeSaveParam());
        assertEquals("404 数据不存在：circle ", awaitCalls(3));
        // The param still has a circle and a video URL but no content, and an empty title is still
        // refused with 400, so a video alone does not count as content.
        param.setTitle("");
        saver.saveTheme(param);
        assertEquals("400 标题和内容不能都为空", awaitCalls(4));

        // Reads back only the newest lake post, with a page size of 1, to see the post saved
        // above.
        new ThemeListLoader(context, new ContentCallback() {
            @Override
            public void onSuccess(List list) {
                CircleTheme post = (CircleTheme) list.get(0);
                calls.add(post.getName() + " " + post.getType() + " " + post.getCircleName() + " " + post.getUserName());
            }

            @Override
            public void error(int code, String msg) {
            }
        }).buildThemeQuery(1, 1, 10, "");
        // Type 2 comes back for this post, which has a video URL and no content. The author name
        // is the signed-in user, although the param carried no user.
        assertEquals("湖边视频 2 湖边 ann", awaitCalls(5));
    }

    @Test
    public void commentsAndRepliesOnAPostListPaged() throws Exception {
        CommentLoader loader = new CommentLoader(context, new CommentLoader.CommentLoaderView() {
            @Override
            public void onComments(List comments, boolean isFresh) {
                CircleJobsTest.this.comments = comments;
                calls.add(((List<CommentItem>) comments).stream().map(c -> c.getContent() + "/" + c.getChildNum())
                        .collect(Collectors.toList()) + " " + isFresh);
            }

            @Override
            public void onChildComments(String parentId, List comments, boolean first) {
                CircleJobsTest.this.comments = comments;
                calls.add(parentId + ((List<CommentItem>) comments).stream().map(CommentItem::getContent)
                        .collect(Collectors.toList()) + " " + first);
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        });
        CommentSubmitter submitter = new CommentSubmitter(context, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                calls.add("posted under " + ((CommentResult) data).getParentId());
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        });
        signIn("ann");
        // A top-level comment is reported with a null parent id.
        submitter.buildSimpleComment(oldTownPost, "theme", "好地方");
        assertEquals("posted under null", awaitCalls(1));
        loader.loadCommentsPage(oldTownPost, "theme", 1, 10);
        // Each comment is logged as content/childNum. A fresh first page reports true.
        assertEquals("[好地方/0] true", awaitCalls(2));
        String commentId = comments.get(0).getId();
        // The parent and the target both name the top-level comment, so the reply is filed under
        // it.
        submitter.buildComment(oldTownPost, "theme", "同意", commentId, "comment", commentId, "comment");
        assertEquals("posted under " + commentId, awaitCalls(3));
        // Page 1 of the child list reports first as true.
        loader.loadChildComments(commentId, "comment", 1, 5);
        assertEquals(commentId + "[同意] true", awaitCalls(4));
        String replyId = comments.get(0).getId();
        // This reply targets the earlier reply but keeps the top-level comment as its parent, so
        // it joins the same child list instead of nesting deeper.
        submitter.buildComment(oldTownPost, "theme", "+1", commentId, "comment", replyId, "comment");
        // The result is awaited without an assertion so that the next index stays in step with the
        // log.
        awaitCalls(5);
        // Page 2 with one item per page holds the second reply, and first is false because this is
        // not page 1.
        loader.loadChildComments(commentId, "comment", 2, 1);
        assertEquals(commentId + "[+1] false", awaitCalls(6));
        loader.loadCommentsPage(oldTownPost, "theme", 1, 10);
        // The top-level comment now counts both replies as children.
        assertEquals("[好地方/2] true", awaitCalls(7));

        // Content made only of whitespace counts as empty.
        submitter.buildSimpleComment(oldTownPost, "theme", " ");
        assertEquals("400 评论内容不能为空", awaitCalls(8));
        // A reply used as the parent is refused with 400, because only the top-level comment holds
        // the replies.
        submitter.buildComment(oldTownPost, "theme", "同意", replyId, "comment", replyId, "comment");
        assertEquals("400 所回复的评论不属于该帖子", awaitCalls(9));
        // An unknown post id is reported with 404, and the message names the type and the id.
        loader.loadCommentsPage("999", "theme", 1, 10);
        assertEquals("404 数据不存在：theme 999", awaitCalls(10));
    }

    @Test
    public void likesFollowsAndDeletesPosts() throws Exception {
        FollowActionHelper helper = new FollowActionHelper(context, new FollowActionHelper.FollowActionView() {
            @Override
            public void onLiked(String themeId, String divcol, boolean liked) {
                calls.add("liked " + liked);
            }

            @Override
            public void onDeleted(String themeId) {
                calls.add("deleted " + themeId);
            }

            @Override
            public void onFollowed(String userId, boolean isFollowed) {
                calls.add("followed " + isFollowed);
            }

            @Override
            public void error(int code, String msg) {
                calls.add(code + " " + msg);
            }
        });
        // Liking while signed out fails with 401.
        helper.likeTheme(oldTownPost, "theme", true);
        assertEquals("401 请先登录", awaitCalls(1));
        String me = signIn("ann");
        // Two likes are sent back to back. The second is refused at once with code 0 and lands at
        // index 1, after the 401 at index 0, while the first completes later as the third entry.
        helper.likeTheme(oldTownPost, "theme", true);
        helper.likeTheme(oldTownPost, "theme", true);
        assertEquals("0 请不要频繁操作", calls.get(1));
        assertEquals("liked true", awaitCalls(3));
        CircleTheme post = post(oldTownPost);
        // Only the first of the two likes was counted: one like in total, and it is marked as
        // mine.
        assertEquals("1 1", post.getLikes() + " " + post.getMyLike());
        helper.likeTheme(oldTownPost, "theme", false);
        assertEquals("liked false", awaitCalls(4));
        assertEquals("0 0", post(oldTownPost).getLikes() + " " + post(oldTownPost).getMyLike());

        helper.followUser(authorId, true);
        assertEquals("followed true", awaitCalls(5));
        // The post's follow flag reflects whether the signed-in user follows its author.
        assertEquals(1, post(oldTownPost).getFollow());
        helper.followUser(authorId, false);
        assertEquals("followed false", awaitCalls(6));
        assertEquals(0, post(oldTownPost).getFollow());

        // The seeded post belongs to another user, so deleting it fails with 403.
        helper.deleteTheme(oldTownPost, "theme");
        assertEquals("403 只能删除自己的帖子", awaitCalls(7));
        // A post authored by the signed-in user, added straight to the server.
        String own = server.add("theme", "circleId", lakeCircle, "userId", me, "name", "我的");
        helper.deleteTheme(own, "theme");
        assertEquals("deleted " + own, awaitCalls(8));
        // Deleting the same post a second time gives 404, which shows the first delete really
        // removed it.
        helper.deleteTheme(own, "theme");
        assertEquals("404 数据不存在：theme " + own, awaitCalls(9));
    }
}
