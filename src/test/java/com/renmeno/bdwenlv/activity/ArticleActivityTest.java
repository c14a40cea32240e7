/*
 * Opens ArticleActivity on articles created in the server and checks what the screen does with
 * them: the URL its web view loads, the comment bar and editor, the share menu, the text zoom, the
 * article kept across recreation, and the alert for an unknown id. open() fetches the article
 * through ArticleApi and passes it as the "data" extra, then waits until the web view has loaded a
 * URL, so later assertions see a settled page. The recreation and unknown-id tests instead start
 * from an ACTION_VIEW link with the id in its query. shareMenu() clicks the share button and lays
 * the popup out at a fixed width, because the tests click menu entries by child position.
 */
package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Article;
import com.selveno.bdconnector.data.SharedPreferencesUtil;

import net.taldelia.app.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.circle.ArticleApi;
import b3.ApiClient;
import b3.AppConfig;
import bridge.JsBridge;
import login.LoginActivity;

/**
 * The article screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest extends ServerTest {

    private ArticleApi api() {
        return ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class);
    }

    private ActivityController<ArticleActivity> open(String id) throws InterruptedException {
        // Blocks for the article so the screen starts with complete data rather than an id to look
        // up.
        Article article = api().getArticle(id).blockingFirst().getData();
        ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(context, ArticleActivity.class).putExtra("data", article)).setup();
        ShadowWebView web = shadowOf(controller.get().webView);
        // The web view loads asynchronously, so tests wait until some URL has been loaded.
        await(() -> web.getLastLoadedUrl() != null);
        return controller;
    }

    /** The share menu's entries, laid out as the screen shows them. */
    private RecyclerView shareMenu(ArticleActivity activity) {
        activity.findViewById(R.id.share_btn).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // RecyclerView creates its item views only on layout, so the popup is measured and laid
        // out at 1080 pixels wide before any child is clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        // The menu list is the first child of the popup's content.
        return (RecyclerView) ((ViewGroup) content).getChildAt(0);
    }

    @Test
    public void anArticleOpensOnTheHostsArticlePageAndIsMarkedRead() throws Exception {
        String id = server.add("article", "title", "古镇石桥", "type", 1, "style", 1, "covers", "a.jpg,b.jpg");
        ArticleActivity activity = open(id).get();
        // An article of type 1 opens the host's detail page with its id in the query.
        assertEquals("https://" + AppConfig.getInstance().getHost() + "/pages/article/detail?id=" + id,
                shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom).getVisibility());
        // Opening the screen records one read, and the count updates asynchronously, hence the
        // wait.
        await(() -> api().getArticle(id).blockingFirst().getData().getReadedNum() == 1);

        // The page opens another article in place; one of type 3 shows its own address, without the comment bar.
        String own = server.add("article", "title", "外链", "type", 3, "url", "https://pages.example.org/own");
        ((JsBridge) shadowOf(activity.webView).getJavascriptInterface("ArticleJS")).loadArticle(own, "article");
        await(() -> "https://pages.example.org/own".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        // For the type 3 article, the web view shows the article's own URL and the bottom comment
        // bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void commentBarOpensLoginThenTheEditorAndAPostedCommentReloadsThePage() throws Exception {
        String id = server.add("article", "title", "古镇石桥", "type", 1);
        ArticleActivity activity = open(id).get();
        // Signed out, tapping the comment box opens the login screen instead of the editor.
        activity.findViewById(R.id.remark_text).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        signIn("reader");
        activity.findViewById(R.id.remark_text).performClick();
        // Signed in, the editor is started for a result and receives the article's id and title.
        ShadowActivity.IntentForResult remark = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RemarkActivity.class.getName(), remark.intent.getComponent().getClassName());
        assertEquals(id, remark.intent.getStringExtra("artid"));
        assertEquals("古镇石桥", remark.intent.getStringExtra("title"));
        // The editor answering with result code 200 reloads the web view exactly once.
        shadowOf(activity).receiveResult(remark.intent, 200, null);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        // The box opens the editor when it gains focus, not when it loses it.
        View box = activity.findViewById(R.id.remark_text);
        // Clears intents queued by earlier clicks, so only those started by focus changes remain.
        shadowOf(activity).clearNextStartedActivities();
        box.requestFocus();
        box.clearFocus();
        assertEquals(RemarkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Losing focus starts nothing more, so exactly one editor was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareMenuCopiesTheSharedLinkAndReports() throws Exception {
        // The summary is 22 characters long, which is enough to be shortened when shared.
        String id = server.add("article", "title", "古镇石桥", "type", 1, "summary", "一二三四五六七八九十一二三四五六七八九十一二");
        ArticleActivity activity = open(id).get();
        RecyclerView menu = shareMenu(activity);
        // Signed out, the menu has three entries, and the one at position 1 copies the share link.
        assertEquals(3, menu.getAdapter().getItemCount());
        menu.getChildAt(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the share page, which carries divcol=article, not the detail page
        // that was loaded.
        assertEquals("https://" + AppConfig.getInstance().getHost() + "/pages/article/share?id=" + id + "&divcol=article",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // The entry at position 2 opens a dialog.
        shareMenu(activity).getChildAt(2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        signIn("reader");
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        menu = shareMenu(activity);
        // Signed in with GPS enabled, the menu grows to five entries, and position 1 now starts a
        // system share.
        assertEquals(5, menu.getAdapter().getItemCount());
        menu.getChildAt(1).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is title, summary and share link on separate lines, with the
        // 22-character summary cut to its first 20 characters plus an ellipsis.
        assertEquals("古镇石桥\n一二三四五六七八九十一二三四五六七八九十…\nhttps://" + AppConfig.getInstance().getHost()
                + "/pages/article/share?id=" + id + "&divcol=article", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storedTextSizeZoomsThePage() throws Exception {
        // A stored "big" text style sets the web view's text zoom to 114.
        SharedPreferencesUtil.putString(context, "textStyle", "type", "big");
        String id = server.add("article", "title", "古镇石桥", "type", 1);
        assertEquals(114, open(id).get().webView.getSettings().getTextZoom());
    }

    @Test
    public void theArticleIsKeptAcrossRecreation() throws Exception {
        String id = server.add("article", "title", "古镇石桥", "type", 1);
        // Starts from a link rather than an extra, so the screen itself loads the article by the
        // id in the query.
        ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://host/a?id=" + id + "&divcol=article"))
                        .setClass(context, ArticleActivity.class)).setup();
        await(() -> shadowOf(controller.get().webView).getLastLoadedUrl() != null);
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // The loaded article is saved in the instance state under "article".
        assertEquals(id, ((Article) state.getParcelable("article")).getId());

        // After recreation, the restored article is loaded again by its id.
        controller.recreate();
        ArticleActivity again = controller.get();
        await(() -> shadowOf(again.webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(again.webView).getLastLoadedUrl().endsWith("?id=" + id));
    }

    @Test
    public void anUnknownArticleIsReportedAndClosesTheScreen() throws Exception {
        // No article with id 404 exists, so the screen's lookup fails.
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://host/a?id=404")).setClass(context, ArticleActivity.class)).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        // The alert shows the server's message for the missing article.
        assertEquals("数据不存在：article 404", ((TextView) alert.findViewById(com.selveno.bdviews.R.id.alert_message)).getText().toString());
        alert.findViewById(com.selveno.bdviews.R.id.alert_positive).performClick();
        // Confirming the alert finishes the screen with result code 200.
        assertTrue(activity.isFinishing());
        assertEquals(200, shadowOf(activity).getResultCode());
    }
}
