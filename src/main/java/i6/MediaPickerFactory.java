/*
 * One shared factory; createPicker returns a new MediaPicker on each call, and a MediaPicker holds
 * no state.
 */
package i6;

/**
 * Gives the screens their media picker.
 */
public class MediaPickerFactory {
    private static final MediaPickerFactory INSTANCE = new MediaPickerFactory();

    public static MediaPickerFactory getInstance() {
        return INSTANCE;
    }

    public MediaPicker createPicker() {
        return new MediaPicker();
    }
}
