/*
 * Asks the server for an uploaded file's state and turns each answer into listener calls. Code 200
 * hands over the Files data through success; any other code goes to error with the code and
 * message. finish follows when BasePresenter closes the request. Each poll sends a single request,
 * so asking again is up to the caller.
 */
package upload;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdfiles.entity.Files;

import api.WebApi;
import b3.ApiClient;
import e3.BasePresenter;

/**
 * Asks the server for an uploaded file's processing state: success with the file (status 2: ready), or the
 * server's error; finish after each answer.
 */
public class UploadPoller extends BasePresenter {
    private final UploadListener listener;

    public interface UploadListener {
        void finish();

        void success(Files files);

        void error(int code, String message);
    }

    public UploadPoller(Activity activity, LifecycleOwner owner, UploadListener listener) {
        super(activity, owner);
        this.listener = listener;
    }

    public void poll(String fileId, String divcol) {
        // Builds the WebApi call from the shared ApiClient's Retrofit and subscribes it through
        // BasePresenter, which later delivers onResult and onClose.
        subscribe(ApiClient.getInstance(context).getRetrofit().create(WebApi.class).getFile(fileId, divcol));
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == 200) {
            // The cast assumes the data of a 200 answer is a Files.
            listener.success((Files) result.getData());
        } else {
            listener.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        // Called on close whatever the result, so the listener can end its waiting state after
        // both success and error.
        listener.finish();
    }
}
