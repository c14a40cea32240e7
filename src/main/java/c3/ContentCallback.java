/*
 * For example, a screen that implements only success receives the list through onListLoaded,
 * onSuccess and onLoaded in turn. Overriding an earlier step cuts off the steps after it.
 */
package c3;

import java.util.List;

/**
 * 列表回调。The loaders hand the list to onListLoaded; the screens implement onSuccess, onLoaded or success, and
 * each of these passes the list on to the next until it reaches the one a screen implements.
 */
public interface ContentCallback<T extends List<?>> extends BaseCallback {
    default void onListLoaded(T data) {
        onSuccess(data);
    }

    default void onSuccess(T data) {
        onLoaded(data);
    }

    default void onLoaded(T data) {
        success(data);
    }

    default void success(T data) {
    }
}
