/*
 * Unlike the other callbacks, onSuccess has no default and must be implemented.
 */
package c3;

/**
 * 无数据的结果回调
 */
public interface WebCallback extends BaseCallback {
    void onSuccess();
}
