/*
 * Asks the recruit API for the chat rooms of the user stored by UserSave and routes the answer.
 * Code 200 hands the data to onSuccess as a list, and any other code goes to error. The activity
 * serves as both of BasePresenter's arguments. Requests run through subscribe, which reports to
 * onResult and onClose, and onClose calls finish.
 */
package loader;

import androidx.activity.ComponentActivity;

import b3.ApiClient;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.Result;
import com.selveno.bdconnector.entity.User;
import com.yk.bdrecruit.api.RecruitApi;
import com.yk.bdrecruit.entity.MessageList;

import e3.BasePresenter;

import java.util.List;

/**
 * Loads the logged-in user's recruit chat rooms.
 */
public class RoomLoader extends BasePresenter {

    public interface Callback {
        void onSuccess(List<MessageList> messageList);

        void error(int code, String message);

        /** Called when a load ends, after its result or its failure. */
        void finish();
    }

    public final Callback callback;

    public RoomLoader(ComponentActivity activity, Callback callback) {
        super(activity, activity);
        this.callback = callback;
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == 200) {
            // Unlike the other loaders, this does not check for a 200 with null data, so onSuccess
            // may receive null.
            callback.onSuccess((List<MessageList>) result.getData());
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        callback.finish();
    }

    /**
     * With nobody logged in there is nothing to ask: the screen has sent the user to the login and loads again
     * when it comes back.
     */
    public void load() {
        User user = UserSave.getUser(context);
        // With no stored user nothing is subscribed, so none of the callbacks, finish included, is
        // called for this load.
        if (user != null) {
            subscribe(ApiClient.getInstance(context).getRetrofit().create(RecruitApi.class).getRooms(user.getId()));
        }
    }
}
