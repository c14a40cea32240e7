/*
 * The names cross activities as strings, so renaming a constant breaks CaptureActivity's valueOf.
 */
package i6;

/**
 * What the camera takes: a picture, a video, or either.
 */
public enum MediaType {
    PICTURE, RECORD, BOTH
}
