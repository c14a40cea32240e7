/*
 * Saves a circle post and reports the outcome to a WebCallback. saveTheme sends the ThemeSaveParam
 * as given through CircleApi on the io scheduler and observes the answer on the main thread. It
 * calls onSuccess without data on code 200 and error otherwise, and it calls finish from onFinish.
 */
package app.circle;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;

import b3.ApiClient;
import b3.ApiObserver;
import c3.WebCallback;
import t7.ThemeSaveParam;

/**
 * 圈子帖子保存器
 * 用于处理帖子保存的网络请求
 */
public class ThemeSaver {

    public final Context context;
    public final WebCallback view;

    public ThemeSaver(Context context, WebCallback view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 保存帖子
     * @param themeSaveParam 帖子数据
     */
    public void saveTheme(ThemeSaveParam themeSaveParam) {


        // There is no repeat guard, so two quick calls send two saves.
        ApiClient.getInstance(context)
                .getRetrofit(false, false)
                .create(CircleApi.class)
                .saveTheme(themeSaveParam)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void handleResult(Object data) {
                        Result result = (Result) data;
                        // The response data is not read; the view learns only that the save was
                        // accepted.
                        if (result.getCode() == 200) {
                            if (view != null) {
                                view.onSuccess();
                            }
                        } else {
                            if (view != null) {
                                view.error(result.getCode(), result.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Called from onFinish, apart from the onSuccess or error call in
                        // handleResult.
                        if (view != null) {
                            view.finish();
                        }
                    }
                });

    }
}
