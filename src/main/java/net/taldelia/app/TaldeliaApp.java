/*
 * At start-up, hands each navigation manager the object that carries out its requests. Message
 * lists open the recruit message list, PDFs and videos go to whatever system app handles their
 * MIME type, and articles open ArticleActivity with their web address. Meetings, conferences,
 * charts and PDF signing open ModuleActivity with a title. The managers keep these navigators, so
 * every later request routed through them ends here, and onCreate runs before any screen can ask
 * them.
 */
package net.taldelia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.renmeno.bdwenlv.activity.ArticleActivity;
import com.selveno.webview.WebViewManager;
import com.yk.bdrecruit.activity.MessageRecruitListActivity;

import api.ApiConfig;
import b3.AppConfig;
import modules.ModuleActivity;
import navigation.ArticleManager;
import navigation.ChartManager;
import navigation.ConferenceManager;
import navigation.LocationManager;
import navigation.MeetingManager;
import navigation.MessageManager;
import navigation.PdfManager;

/**
 * The app: registers where the web pages' commands lead. Screens of this app open directly; the system opens
 * PDFs and videos; the parts of the app that are not in this project open the stand-in screen.
 */
public class TaldeliaApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The location manager gets the application context, which outlives any screen.
        LocationManager.getInstance().setContext(this);
        MessageManager.getInstance().setNavigator(new MessageManager.MessageNavigator() {
            @Override
            public void open(Activity activity) {
                MessageRecruitListActivity.start(activity);
            }

            @Override
            public void open(Activity activity, String bizTypeId, String bizTypeName, String title, String content, String domainKey, int bizType) {
                // Both overloads open the same list; the business type, texts, key and type number
                // are not passed on.
                MessageRecruitListActivity.start(activity);
            }
        });
        PdfManager.getInstance().setNavigator(new PdfManager.PdfNavigator() {
            @Override
            public void openPdf(Activity activity, String pdfUrl) {
                // The URL goes as data with the PDF MIME type, so the system picks the viewer app.
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(pdfUrl), "application/pdf"));
            }

            @Override
            public void sign(Activity activity, String pdfUrl, String url, int offset, boolean canEdit) {
                // The three values travel as one text joined by newlines: pdfUrl "a.pdf", url "b",
                // offset 3 and canEdit true give "a.pdf\nb\n3"; with editing off a suffix follows
                // the offset.
                ModuleActivity.open(activity, "PDF签署", pdfUrl + "\n" + url + "\n" + offset + (canEdit ? "" : " 只读"));
            }
        });
        MeetingManager.getInstance().setNavigator(activity -> ModuleActivity.open(activity, "会议列表", null));
        ConferenceManager.getInstance().setNavigator(activity -> ModuleActivity.open(activity, "大会列表", null));
        // The chart navigator gets no activity, so the screen opens from the application context.
        ChartManager.getInstance().setNavigator(() -> ModuleActivity.open(this, "图表", null));
        // An article opens by its page's address, as a link to it would.
        ArticleManager.getInstance().setNavigator((id, title, type, divcol, position, activity) -> {
            Uri.Builder page = Uri.parse("https://" + AppConfig.getInstance().getHost() + ApiConfig.ARTICLE_PATH).buildUpon()
                    .appendQueryParameter("id", id);
            // A null divcol leaves the parameter out entirely rather than sending an empty value.
            if (divcol != null) {
                page.appendQueryParameter("divcol", divcol);
            }
            // The explicit class together with the VIEW action opens ArticleActivity itself, with
            // the page address as its intent data.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build(), activity, ArticleActivity.class));
        });
        // Videos the web view asks to play go to a system player chosen by the video MIME type.
        WebViewManager.getInstance().setVideoPlayer((activity, url) ->
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")));
    }
}
