/*
 * A callback interface that receives a width and height pair.
 */
package listener;

/**
 * Told the picture size of each source a PlayerManager prepares.
 */
public interface VideoSizeListener {
    void onVideoSizeChanged(int width, int height);
}
