/*
 * Posts a message to RecruitApi.send as a map holding the stored user's uid and the html. On code
 * 200 it hands the returned string to onSuccess; on any other code it passes the code and message
 * to error. The activity fills both of BasePresenter's arguments, and onClose calls finish.
 */
package loader;

import androidx.activity.ComponentActivity;

import b3.ApiClient;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.Result;
import com.yk.bdrecruit.api.RecruitApi;

import e3.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a recruit chat message from the logged-in user.
 */
public class SenderLoader extends BasePresenter {

    public interface Callback {
        /** The message as the server took it. */
        void onSuccess(String html);

        void error(int code, String message);

        void finish();
    }

    public final Callback callback;

    public SenderLoader(ComponentActivity activity, Callback callback) {
        super(activity, activity);
        this.callback = callback;
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == 200) {
            callback.onSuccess((String) result.getData());
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        callback.finish();
    }

    /**
     * @param html the message, addressed by its data-to attribute (see MessageRecruitListAdapter)
     */
    public void send(String html) {
        Map<String, String> message = new HashMap<>();
        // The stored user is used without a null check, so send expects someone to be logged in,
        // unlike RoomLoader.load, which checks.
        message.put("uid", UserSave.getUser(context).getId());
        message.put("html", html);
        subscribe(ApiClient.getInstance(context).getRetrofit().create(RecruitApi.class).send(message));
    }
}
