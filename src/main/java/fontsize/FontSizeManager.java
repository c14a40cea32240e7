/*
 * One shared instance holds the chosen title size. Readers call getInstance().getFontSize() and
 * treat 0 as keeping the list's own size.
 */
package fontsize;

/**
 * The title font size (sp) the reader picked; 0 while none is picked, and the lists then keep their
 * own size.
 */
public final class FontSizeManager {
    private static final FontSizeManager INSTANCE = new FontSizeManager();
    private float fontSize;

    private FontSizeManager() {
    }

    public static FontSizeManager getInstance() {
        return INSTANCE;
    }

    public float getFontSize() {
        return fontSize;
    }
}
