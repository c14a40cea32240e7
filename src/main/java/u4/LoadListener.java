/*
 * Every callback has an empty default, so an implementer overrides only the endings it handles.
 */
package u4;

/**
 * How a list request ends besides its data: nothing to show, no network (the request ends there, a retry
 * starts it again), or done.
 */
public interface LoadListener {
    default void onEmpty() {
    }

    default void onNetError() {
    }

    default void finish() {
    }
}
