package share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app's WeChat share (the WeChat SDK and app are not here): share hands the page to
 * the system share sheet as text (title, description and link); scene 0 (a chat) and 1 (Moments)
 * differ only in the sheet's title. The picture is not sent.
 */
public class ShareHelper {
    public ShareHelper(Activity activity, String appId) {
    }

    public void share(Activity activity, int scene, String title, String url, String description, String imageUrl) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        activity.startActivity(Intent.createChooser(send, scene == 1 ? "分享到朋友圈" : "分享给微信好友"));
    }
}
