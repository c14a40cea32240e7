/*
 * Turns an RxJava stream into two callbacks for a subclass: every item and every failure reach
 * handleResult, and onFinish follows either kind of end. RxJava delivers at most one of onError
 * and onComplete, so onFinish runs once per subscription.
 */
package b3;

import android.content.Context;

import com.selveno.bdconnector.entity.Result;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import retrofit2.HttpException;

/**
 * 接口请求的观察者：handleResult 收到服务端返回的 Result，onFinish 在成功和失败后都会调用。
 * A request that fails on the way (no connection, an HTTP error) reaches handleResult as a Result with the HTTP
 * status (or -1 without one) and the failure's message.
 */
public abstract class ApiObserver implements Observer<Object> {
    public final Context context;

    public ApiObserver(Context context) {
        this.context = context;
    }

    public abstract void handleResult(Object data);

    public abstract void onFinish();

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull Object data) {
        handleResult(data);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // For example, an HTTP 500 answer becomes a Result with code 500 and its message, and a
        // failure with no HTTP status becomes code -1. Subclasses must therefore tell outcomes
        // apart by the code.
        handleResult(new Result<>(e instanceof HttpException ? ((HttpException) e).code() : -1, e.getMessage()));
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
