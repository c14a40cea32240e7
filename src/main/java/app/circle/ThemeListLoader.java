/*
 * Loads a page of circle themes and hands the records to a ContentCallback. buildThemeQuery turns
 * plain arguments into a ThemeListParam, mapping any non-positive city id to null, and passes it
 * to loadThemes. loadThemes posts the param on the io scheduler and reacts on the main thread; its
 * onFinish calls the view's finish.
 */
package app.circle;

import android.content.Context;

import com.selveno.bdconnector.entity.PageItem;
import com.selveno.bdconnector.entity.Result;

import b3.ApiClient;
import b3.ApiObserver;
import c3.ContentCallback;
import t7.ThemeListParam;

/**
 * 圈子主题列表加载器
 * 用于加载圈子主题列表数据
 */
public class ThemeListLoader {

    public final Context context;
    public final ContentCallback view;

    public ThemeListLoader(Context context, ContentCallback view) {
        this.context = context;
        this.view = view;
    }


    /**
     * 加载圈子主题列表
     * @param pageNum 页码
     * @param pageSize 每页数量
     * @param cityId 城市ID，不大于 0 时不限定城市
     * @param keyword 搜索关键字
     */
    public void buildThemeQuery(int pageNum, int pageSize, int cityId, String keyword) {
        // 构建查询参数
        ThemeListParam param = new ThemeListParam();
        // Any cityId of 0 or below sends null, so both 0 and -1 mean no city filter.
        if (cityId > 0) {
            // For example, cityId 12 is sent as 12.
            param.setCityId(cityId);
        } else {
            param.setCityId(null);
        }
        // keyword is passed through as given, including null.
        param.setKeyword(keyword);
        // pageNum and pageSize go through unchecked, with no lower bound.
        param.setPageNum(pageNum);
        param.setPageSize(pageSize);

        // Callers with a prepared param can call loadThemes directly and skip this mapping.
        loadThemes(param);
    }

    /**
     * 实际执行加载主题列表的方法
     */
    public void loadThemes(ThemeListParam param) {
            ApiClient.getInstance(context)
                    .getRetrofit(false, false)
                    .create(CircleApi.class)
                    .listThemes(param)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ApiObserver(context) {
                        @Override
                        public void handleResult(Object data) {
                            Result result = (Result) data;
                            // A 200 with null data is reported as an error with code 200.
                            if (result.getCode() == 200 && result.getData() != null) {
                                if (view != null) {
                                    view.onListLoaded(((PageItem) result.getData()).getRecords());
                                }
                            } else {
                                if (view != null) {
                                    view.error(result.getCode(), result.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Called from onFinish, apart from the onListLoaded or error call in
                            // handleResult.
                            if (view != null) {
                                view.finish();
                            }
                        }
                    });

    }
}
