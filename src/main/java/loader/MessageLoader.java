/*
 * Fetches one OperationMessage for a live id and passes it to MessageCallback. A 200 with data
 * goes to onLoaded; anything else, including a 200 with null data, goes to error with the server's
 * code and message. BasePresenter's subscribe drives the request and calls back into onResult and
 * onClose. onClose always ends with finish, whichever branch ran.
 */
package loader;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdlive.entity.OperationMessage;

import b3.ApiClient;
import e3.BasePresenter;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Loads a live channel's messages: the chat and the anchor's messages, each oldest first.
 */
public class MessageLoader extends BasePresenter {
    interface MessageApi {
        @GET("culturaltourism/api/live/messages")
        Observable<Result<OperationMessage>> load(@Query("liveId") String liveId);
    }

    public interface MessageCallback {
        void onLoaded(OperationMessage msg);

        void error(int code, String msg);

        void finish();
    }

    private final MessageCallback callback;

    public MessageLoader(Activity activity, Fragment fragment, MessageCallback callback) {
        super(activity, fragment);
        this.callback = callback;
    }

    public void load(String liveId) {
        subscribe(ApiClient.getInstance(context).getRetrofit().create(MessageApi.class).load(liveId));
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == 200 && result.getData() != null) {
            // The cast relies on the Result type declared by MessageApi.load.
            callback.onLoaded((OperationMessage) result.getData());
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        callback.finish();
    }
}
