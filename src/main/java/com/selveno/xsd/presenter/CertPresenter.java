/*
 * submit packs the form into a map, adds the logged-in user's id from UserSave and subscribes to
 * CertApi.submit. The Result given to onResult becomes onSuccess for code 200, and error with the
 * server's code and message otherwise. onClose always passes on to the view's finish.
 */
package com.selveno.xsd.presenter;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import b3.ApiClient;

import c3.WebCallback;

import com.selveno.bdconnector.data.UserSave;
import com.selveno.bdconnector.entity.Result;
import com.selveno.xsd.api.CertApi;

import e3.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Submits the logged-in user's checked ID card for certification.
 */
public class CertPresenter extends BasePresenter {

    public final WebCallback view;

    public CertPresenter(Context context, LifecycleOwner owner, WebCallback view) {
        super(context, owner);
        this.view = view;
    }

    @Override
    public void onClose() {
        view.finish();
    }

    @Override
    public void onResult(Result result) {
        // Only 200 counts as success; any other code, even another 2xx, goes to error.
        if (result.getCode() == 200) {
            view.onSuccess();
        } else {
            view.error(result.getCode(), result.getMsg());
        }
    }

    /**
     * @param sex   0 man, 1 woman
     * @param front URL of the uploaded front side
     * @param back  URL of the uploaded back side
     */
    public void submit(String name, String cardNum, int sex, String front, String back) {
        Map<String, Object> cert = new HashMap<>();
        // The uid is not a parameter; it comes from the stored user at the moment submit runs.
        cert.put("uid", UserSave.getUser(context).getId());
        cert.put("name", name);
        cert.put("cardNum", cardNum);
        cert.put("sex", sex);
        cert.put("front", front);
        cert.put("back", back);
        subscribe(ApiClient.getInstance(context).getRetrofit().create(CertApi.class).submit(cert));
    }
}
