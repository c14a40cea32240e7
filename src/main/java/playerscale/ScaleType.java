/*
 * The two fill modes that PlayerManager stores and that a VideoView applies.
 */
package playerscale;

/**
 * How a picture fills its VideoView: DEFAULT shows it whole, SCALE_CENTER_CROP fills the view and crops
 * what overflows.
 */
public enum ScaleType {
    DEFAULT,
    SCALE_CENTER_CROP
}
