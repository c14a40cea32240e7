/*
 * Loads the city region list and passes it to a ContentCallback. loadRegions builds the RegionApi
 * call and hands it to the inherited subscribe; onResult checks the code, and onClose forwards
 * finish.
 */
package app.circle;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import b3.ApiClient;
import c3.ContentCallback;
import e3.BasePresenter;

/**
 * 地区数据加载
 */
public class RegionPresenter extends BasePresenter {

    public ContentCallback view;

    public RegionPresenter(Context context, LifecycleOwner owner, ContentCallback view) {
        super(context, owner);
        this.view = view;
    }

    @Override
    public void onClose() {
        if (view != null) {
            view.finish();
        }
    }

    @Override
    public void onResult(Result result) {
        if (view != null) {
            // There is no null check on the data, so a 200 with null data reaches onListLoaded as
            // null.
            if (result.getCode() == 200) {
                view.onListLoaded((List) result.getData());
            } else {
                view.error(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 发起网络请求加载地区数据
     */
    public void loadRegions() {
        // Uses getRetrofit(false, false), not the no-argument form that the ArticleApi presenters
        // use.
        RegionApi api = ApiClient.getInstance(context)
                .getRetrofit(false, false)
                .create(RegionApi.class);
        Observable observable = api.getCityRegions();
        subscribe(observable);
    }
}
