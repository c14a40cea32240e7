/*
 * Implementers get error from BaseCallback and may override either onSuccess or onResult. If
 * neither is overridden, a result ends silently.
 */
package c3;

/**
 * 单个结果的回调。onSuccess passes the result on to onResult, which screens may implement instead.
 */
public interface ActionCallback<T> extends BaseCallback {
    default void onSuccess(T data) {
        onResult(data);
    }

    default void onResult(T data) {
    }
}
