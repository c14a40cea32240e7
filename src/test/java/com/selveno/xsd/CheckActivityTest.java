/*
 * CheckActivity takes the fields CertActivity produced, shows them and submits them to the server.
 * A successful submit finishes it and opens CertedActivity, which shows the name and number and
 * opens two pages on the configured host through LinkActivity. checked builds the incoming intent
 * with a fixed person and front URL. The back URL is a parameter, so passing null tests the
 * server's refusal of an incomplete check.
 */
package com.selveno.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selveno.xsd.activity.CertedActivity;
import com.selveno.xsd.activity.CheckActivity;

import net.taldelia.app.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import b3.AppConfig;

/**
 * Checking the scanned card and submitting it, and the certified identity, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest extends ServerTest {

    /**
     * The front URL uses the configured host, so the certified page's photo can be compared with
     * it.
     */
    private Intent checked(String back) {
        return new Intent(context, CheckActivity.class).putExtra("name", "李梅").putExtra("cardNum", "110101199001011234")
                .putExtra("sex", 1).putExtra("front", "https://" + AppConfig.getInstance().getHost() + "/files/1/image.jpg")
                .putExtra("back", back);
    }

    @Test
    public void theCheckShowsTheCardAndSubmitOpensTheCertifiedIdentity() throws Exception {
        signIn("ann");
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, checked("https://x/files/2/image.jpg")).setup().get();
        // Sex 1 is shown as "女".
        assertEquals("李梅 女 110101199001011234", check.nameText.getText() + " " + check.sexText.getText() + " " + check.cardNumText.getText());
        check.submitButton.performClick();
        // The submit completes off the click, so finishing is the sign that the server accepted
        // it.
        await(check::isFinishing);
        Intent certed = shadowOf(check).getNextStartedActivity();
        assertEquals(CertedActivity.class.getName(), certed.getComponent().getClassName());
        // checked(null) is used only to read the same front URL, which becomes the certified
        // identity's "photo".
        assertEquals(checked(null).getStringExtra("front"), certed.getStringExtra("photo"));

        CertedActivity shown = Robolectric.buildActivity(CertedActivity.class, certed).setup().get();
        assertEquals("李梅 110101199001011234", shown.nameText.getText() + " " + shown.cardNumText.getText());
        String host = "https://" + AppConfig.getInstance().getHost();
        shown.infoButton.performClick();
        Intent page = shadowOf(shown).getNextStartedActivity();
        assertEquals("com.selveno.webview.activity.LinkActivity", page.getComponent().getClassName());
        // The info button opens the supply page on the app's host.
        assertEquals(host + "/pages/xsdfront/#/pages/pageU/supply", page.getStringExtra("url"));
        shown.cardContainer.performClick();
        // Tapping the card opens the apply-detail page on the same host.
        assertEquals(host + "/pages/xsdfront/#/pages/apply/applydetail", shadowOf(shown).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void anIncompleteCheckIsRefusedWithTheServersMessage() throws Exception {
        signIn("ann");
        // With no back URL the server refuses the check.
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, checked(null)).setup().get();
        check.submitButton.performClick();
        await(() -> "身份信息不完整".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal shows the server's message and leaves the screen open.
        assertFalse(check.isFinishing());
    }
}
