/*
 * Retrofit declaration of the follow endpoint: the parameter object is posted as the request body,
 * and the reply arrives as an Observable of Result.
 */
package p4;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdprofile.entity.FollowParam;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 关注接口：关注或取消关注（已关注时取消）
 */
public interface FollowApi {
    @POST("culturaltourism/api/user/follow")
    Observable<Result> follow(@Body FollowParam param);
}
