/*
 * Keeps one Retrofit for the process and rebuilds it only when the wanted base URL differs from
 * the one already built. The OkHttp interceptor reads the token from AccountStore on every
 * request, so a login or logout needs no rebuild. getInstance must run before getRetrofit, because
 * the interceptor relies on the context that getInstance stores.
 */
package b3;

import android.content.Context;

import com.selveno.bdconnector.data.AccountStore;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求客户端：Retrofit 的基础地址为 https://{AppConfig 的 host}/，每个请求都带上登录后保存的 token（请求头 token）。
 * A change of the host setting takes effect at the next getRetrofit call.
 */
public class ApiClient {
    private static ApiClient instance;

    /** The application's context, whose AccountStore holds the token. */
    private Context context;
    private Retrofit retrofit;

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        // Replaced on every call with the application context, which outlives any activity passed
        // in. The interceptor reads this field at the moment each request is sent.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Synchronized so that two threads cannot both build a client and overwrite the cached one
     * with each other's.
     */
    public synchronized Retrofit getRetrofit() {
        String baseUrl = AppConfig.getInstance().getServerUrl() + "/";
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                            .header("token", AccountStore.getToken(context)).build()))
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Every caller passes (false, false); it gives the same client as getRetrofit().
     */
    public Retrofit getRetrofit(boolean first, boolean second) {
        return getRetrofit();
    }
}
