/*
 * Fetches all circles in one unpaged request and passes the list to a ContentCallback. The request
 * runs on RxJava's io scheduler and is observed on the Android main thread, so the view callbacks
 * run on the main thread. The subscription is not tied to any lifecycle owner, and onFinish is
 * empty, so the view never gets a finish call from here.
 */
package app.circle;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;

import java.util.List;

import b3.ApiClient;
import b3.ApiObserver;
import c3.ContentCallback;

/**
 * 圈子列表加载帮助类
 */
public class CircleListHelper {

    /**
     * Used only to reach ApiClient and to build the ApiObserver.
     */
    public final Context context;
    public final ContentCallback view;

    public CircleListHelper(Context context, ContentCallback view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 加载圈子列表
     */
    public void loadCircles() {
            ApiClient.getInstance(context)
                    .getRetrofit(false, false)
                    .create(CircleApi.class)
                    .getAllCircles()
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver(context) {
                       @Override
                        public void handleResult(Object data) {
                            Result result = (Result) data;
                            // On code 200 the data goes to onListLoaded even when it is null;
                            // unlike the paged loaders there is no null check.
                            if (result.getCode() == 200) {
                                if (view != null) {
                                    view.onListLoaded((List) result.getData());
                                }
                            }  else {
                                if (view != null) {
                                    view.error(result.getCode(), result.getMsg());
                                }
                            }
                        }

                        // Left empty, so ContentCallback.finish is never called by this helper.
                        @Override
                        public void onFinish() {

                        }
                    });
    }
}
