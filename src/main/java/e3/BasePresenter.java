/*
 * Runs one API request per subscribe call. onStart runs first on the caller's thread, the request
 * runs on an io thread, and the ApiObserver hooks run on the main thread, passing the result to
 * onResult and the end to onClose. Subclasses supply the Observable and read the Result.
 */
package e3;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;

import autodispose2.AutoDispose;
import autodispose2.ObservableSubscribeProxy;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import b3.ApiObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 请求的基类：subscribe 在 io 线程请求、在主线程回调，onStart 在请求前调用，onResult 收到结果（包括失败），
 * onClose 在结束后调用。With a lifecycle owner the request is dropped when the owner is destroyed; the owner
 * may be null.
 */
public abstract class BasePresenter {
    public final Context context;
    public final LifecycleOwner owner;

    public BasePresenter(Context context, LifecycleOwner owner) {
        this.context = context;
        this.owner = owner;
    }

    public void onStart() {
    }

    public abstract void onResult(Result result);

    public abstract void onClose();

    /**
     * The observable must emit Result objects, since handleResult casts its data.
     */
    public void subscribe(Observable observable) {
        onStart();
        Observable chain = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        ApiObserver apiObserver = new ApiObserver(context) {
            @Override
            public void handleResult(Object data) {
                onResult((Result) data);
            }

            @Override
            public void onFinish() {
                onClose();
            }
        };
        // Without an owner, the subscription lives until the request ends. With one, AutoDispose
        // ends it at the lifecycle event opposite the current state: onDestroy when subscribed in
        // onCreate, onStop when subscribed in onStart.
        if (owner == null) {
            chain.subscribe(apiObserver);
        } else {
            ((ObservableSubscribeProxy) chain.to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner))))
                    .subscribe(apiObserver);
        }
    }
}
