/*
 * Fetches one circle post on an io thread and delivers the outcome on the main thread to an
 * ActionCallback, which gets onSuccess or error and then finish. Each loadTheme call starts its
 * own request; nothing here keeps or cancels it.
 */
package presenter;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;
import com.renmeno.bdwenlv.entity.CircleTheme;

import app.circle.CircleApi;
import b3.ApiClient;
import b3.ApiObserver;
import c3.ActionCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Loads one circle post by its id and divcol.
 */
public class ThemeDetailLoader {
    public final Context context;
    /**
     * Receives every outcome on the main thread, because of the observeOn step.
     */
    public final ActionCallback<CircleTheme> view;

    public ThemeDetailLoader(Context context, ActionCallback<CircleTheme> view) {
        this.context = context;
        this.view = view;
    }

    /** The post goes to onSuccess, any other answer to error; finish follows either. */
    public void loadTheme(String id, String divcol) {
        ApiClient.getInstance(context).getRetrofit().create(CircleApi.class).getTheme(id, divcol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(context) {
                    @Override
                    public void handleResult(Object data) {
                        // ApiObserver passes the item as Object; it is the Result the API call
                        // returns.
                        Result<CircleTheme> result = (Result<CircleTheme>) data;
                        // A 200 code with no data also goes to error, so onSuccess never receives
                        // null.
                        if (result.getCode() == 200 && result.getData() != null) {
                            view.onSuccess(result.getData());
                        } else {
                            view.error(result.getCode(), result.getMsg());
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Tells the callback the request has ended, after its outcome was
                        // delivered.
                        view.finish();
                    }
                });
    }
}
