/*
 * Retrofit interface for the circle endpoints: the circle list, theme pages, comment and reply
 * pages, saving themes and comments, likes, fetching one theme and deleting one. Every method
 * returns an RxJava Observable of the shared Result wrapper, so callers subscribe and check its
 * code themselves. Paged lists arrive inside PageItem.
 */
package app.circle;

import com.selveno.bdconnector.entity.CommonParam;
import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;
import com.renmeno.bdwenlv.entity.CircleDetail;
import com.renmeno.bdwenlv.entity.CircleTheme;
import com.renmeno.bdwenlv.entity.CommentItem;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import t7.CommentResult;
import t7.ThemeListParam;
import t7.ThemeSaveParam;

/**
 * 圈子数据接口
 */
public interface CircleApi {
    @GET("culturaltourism/api/circle/all")
    Observable<Result<List<CircleDetail>>> getAllCircles();

    @POST("culturaltourism/api/theme/list")
    Observable<Result<PageItem<CircleTheme>>> listThemes(@Body ThemeListParam param);

    /**
     * Replies under one top-level comment. Here the id query is the parent comment's id, while
     * getCommentList sends the theme's id under the same name.
     */
    @GET("culturaltourism/api/theme/getCommentChild")
    Observable<Result<PageItem<CommentItem>>> getCommentChild(@Query("id")String mainCommentId, @Query("divcol")String divcol, @Query("pageNum")int pageNum, @Query("pageSize")int pageSize);

    @GET("culturaltourism/api/theme/commentListApp")
    Observable<Result<PageItem<CommentItem>>> getCommentList(@Query("id")String themeId, @Query("divcol")String divcol, @Query("pageNum")int pageNum, @Query("pageSize")int pageSize);

    @POST("culturaltourism/api/theme/save")
    Observable<Result> saveTheme(@Body ThemeSaveParam param);

    @POST("culturaltourism/api/theme/comment")
    Observable<Result> comment(@Body CommentResult param);

    /**
     * No liked or unliked flag is sent; the body carries only id and divcol.
     */
    @POST("culturaltourism/api/theme/like")
    Observable<Result> like(@Body CommonParam param);  // 点赞

    //查看帖子详情
    @GET("culturaltourism/api/theme/one")
    Observable<Result<CircleTheme>> getTheme(@Query("id") String id, @Query("divcol") String divcol);

    /**
     * Although it is a POST, both arguments travel as query parameters, themeId and divcol, with
     * no body.
     */
    @POST("culturaltourism/api/theme/delete")
    Observable<Result> deleteTheme(@Query("themeId")String id,@Query("divcol")String divcol);
}
