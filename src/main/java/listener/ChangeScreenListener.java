/*
 * A callback interface with one method that takes no arguments.
 */
package listener;

/**
 * Told when a VideoView leaves full screen, so its screen can put its own window style back.
 */
public interface ChangeScreenListener {
    void onScreenChanged();
}
