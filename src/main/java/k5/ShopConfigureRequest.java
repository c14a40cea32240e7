/*
 * Posts a name and logo to the shop configure endpoint through the shared Retrofit client and
 * BasePresenter's threading. The Result is then sorted into the callback's success or error branch
 * on the main thread.
 */
package k5;

import android.app.Activity;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdshop.entity.ShopConfigure;

import java.util.HashMap;
import java.util.Map;

import b3.ApiClient;
import e3.BasePresenter;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 开通店铺：为登录用户配置店铺（已有店铺时得到它的配置），成功后回调店铺配置
 */
public class ShopConfigureRequest extends BasePresenter {
    interface ShopApi {
        @POST("culturaltourism/api/shop/configure")
        Observable<Result<ShopConfigure>> configure(@Body Map<String, String> param);
    }

    public interface Callback {
        void onSuccess(ShopConfigure configure);

        void error(int code, String message);
    }

    private final Callback callback;

    public ShopConfigureRequest(Activity activity, Callback callback) {
        // With no lifecycle owner, the request runs to its end even if the activity closes.
        super(activity, null);
        this.callback = callback;
    }

    /**
     * @param name the shop's name, null for the user's name
     * @param logo the shop's logo address, null for none
     */
    public void request(String name, String logo) {
        Map<String, String> param = new HashMap<>();
        // Null values go into the map as they are, and the JSON converter decides whether they are
        // sent.
        param.put("name", name);
        param.put("logo", logo);
        subscribe(ApiClient.getInstance(context).getRetrofit().create(ShopApi.class).configure(param));
    }

    @Override
    public void onResult(Result result) {
        // Success needs both code 200 and data; a 200 without data goes to error with code 200.
        if (result.getCode() == 200 && result.getData() != null) {
            callback.onSuccess((ShopConfigure) result.getData());
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    /**
     * Nothing needs releasing when the request ends.
     */
    @Override
    public void onClose() {
    }
}
