/*
 * Declares the Retrofit calls for articles, and an instance of them is made by Retrofit's create.
 * Each call returns an Observable whose Result carries the server's code, message and data, and
 * nothing is sent until that Observable is subscribed. Reads go by GET with query parameters.
 * Actions go by POST and take the article id as a query parameter, except the comment, which is
 * sent as a JSON body through the Gson converter.
 */
package app.circle;

import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;
import com.renmeno.bdwenlv.entity.Article;
import com.renmeno.bdwenlv.entity.Comment;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import t7.ReportParam;

/**
 * 文章数据接口
 */
public interface ArticleApi {
    /**
     * The article with the current user's state (approved, collected) and its counts.
     */
    @GET("culturaltourism/api/article/one")
    Observable<Result<Article>> getArticle(@Query("id") String id);

    /**
     * Sends the same request to the same path as getArticle, so a screen that wants only the
     * user's state still receives the whole Article.
     */
    @GET("culturaltourism/api/article/one")
    Observable<Result<Article>> getArticleState(@Query("id") String articleId);

    /**
     * 文章的评论，分页
     */
    @GET("culturaltourism/api/article/commentList")
    Observable<Result<PageItem<Comment>>> getRecords(@Query("id") String articleId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * 文章列表：按频道、城市（null 为不限）、标题关键字筛选，分页
     */
    @GET("culturaltourism/api/article/list")
    Observable<Result<PageItem<Article>>> getFilteredList(@Query("channelId") int channelId, @Query("cityId") Integer cityId, @Query("title") String title,
                                                          @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("placeFlag") int placeFlag);

    /**
     * 发表文章评论
     */
    @POST("culturaltourism/api/article/comment")
    Observable<Result> report(@Body ReportParam param);

    /**
     * 赞同或取消赞同（currentVote 为 1 时取消），需要登录
     */
    @POST("culturaltourism/api/article/toggleApprove")
    Observable<Result> toggleApprove(@Query("id") String articleId, @Query("currentVote") Integer currentVote);

    /**
     * 赞同，未登录也可以
     */
    @POST("culturaltourism/api/article/approve")
    Observable<Result> approve(@Query("id") String articleId);

    /**
     * Reports one read of the article. The Result carries no typed data, so only its code shows
     * whether the report succeeded.
     */
    @POST("culturaltourism/api/article/read")
    Observable<Result> markRead(@Query("id") String articleId);

    /**
     * 记一次播放
     */
    @POST("culturaltourism/api/article/play")
    Observable<Result> reportPlay(@Query("id") String articleId);
}
