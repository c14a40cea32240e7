package api;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdfiles.entity.Files;

import java.util.List;

import checker.AppListChecker;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import update.UpdateChecker;

/**
 * The server's answers for the web pages and the app itself.
 */
public interface WebApi {
    /** The hosts whose pages get the app's commands, and whether pages are limited to the user's app list. */
    @GET("culturaltourism/api/web/whitelist")
    Observable<Result<AppListChecker.WhiteList>> getWhiteList();

    /** The hosts the logged-in user may open; refused without a login. */
    @GET("culturaltourism/api/web/applist")
    Observable<Result<List<String>>> getAppList();

    /** An uploaded file and its processing state (status 2: ready). */
    @GET("culturaltourism/api/file/get")
    Observable<Result<Files>> getFile(@Query("id") String id, @Query("divcol") String divcol);

    /** The latest release of the app. */
    @GET("culturaltourism/api/app/version")
    Observable<Result<UpdateChecker.Release>> getLatestRelease();
}
