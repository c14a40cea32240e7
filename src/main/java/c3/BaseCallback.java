/*
 * Only error must be implemented; finish does nothing by default.
 */
package c3;

/**
 * 回调的基础：error 收到错误码和说明，finish 在请求结束后调用（不需要时可不实现）
 */
public interface BaseCallback {
    void error(int code, String msg);

    default void finish() {
    }
}
