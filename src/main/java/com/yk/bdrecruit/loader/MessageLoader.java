/*
 * load asks RecruitApi.getPhoto for the stored user's id. The Result given to onResult reaches
 * Callback.onSuccess with the photo URL on code 200, and error otherwise; onClose passes on to
 * finish. The activity serves as both the context and the lifecycle owner given to BasePresenter.
 */
package com.yk.bdrecruit.loader;

import androidx.activity.ComponentActivity;

import b3.ApiClient;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.Result;
import com.yk.bdrecruit.api.RecruitApi;

import e3.BasePresenter;

/**
 * Loads the logged-in user's photo for the recruit messages. (loader.MessageLoader, which the live
 * fragments use, loads a live room's messages: another class.)
 */
public class MessageLoader extends BasePresenter {

    public interface Callback {
        void onSuccess(String photo);

        void error(int code, String message);

        void finish();
    }

    public final Callback callback;

    public MessageLoader(ComponentActivity activity, Callback callback) {
        super(activity, activity);
        this.callback = callback;
    }

    @Override
    public void onResult(Result result) {
        if (result.getCode() == 200) {
            // The data is cast to String, which matches getPhoto's Result<String>.
            callback.onSuccess((String) result.getData());
        } else {
            callback.error(result.getCode(), result.getMsg());
        }
    }

    @Override
    public void onClose() {
        callback.finish();
    }

    public void load() {
        subscribe(ApiClient.getInstance(context).getRetrofit().create(RecruitApi.class)
                .getPhoto(UserSave.getUser(context).getId()));
    }
}
