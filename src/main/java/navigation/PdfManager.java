/*
 * A singleton that stores one PdfNavigator, whose two methods show a PDF or start signing one. The
 * manager only holds the navigator for callers to fetch.
 */
package navigation;

import android.app.Activity;

/**
 * Where the pages' PDF commands go (showing a PDF, signing one); the app registers the targets.
 */
public class PdfManager {
    private static final PdfManager INSTANCE = new PdfManager();

    private PdfNavigator navigator;

    public interface PdfNavigator {
        void openPdf(Activity activity, String pdfUrl);

        /** Signs the PDF at pdfUrl at the given offset; the signed result goes to url. */
        void sign(Activity activity, String pdfUrl, String url, int offset, boolean canEdit);
    }

    public static PdfManager getInstance() {
        return INSTANCE;
    }

    public PdfNavigator getNavigator() {
        // Null until setNavigator is called.
        return navigator;
    }

    public void setNavigator(PdfNavigator navigator) {
        this.navigator = navigator;
    }
}
