package com.renmeno.bdwenlv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.renmeno.bdwenlv.R;
import com.renmeno.bdwenlv.entity.Comment;
import com.renmeno.bdwenlv.views.SimpleImageBanner;

import net.taldelia.app.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.circle.ArticleApi;
import b3.ApiClient;

/**
 * The post and comment screens against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PostScreensTest extends ServerTest {

    private RemarkActivity openRemark(String articleId) {
        return Robolectric.buildActivity(RemarkActivity.class, new Intent(context, RemarkActivity.class)
                .putExtra("artid", articleId).putExtra("title", "古镇游记")).setup().get();
    }

    @Test
    public void remarkIsPostedOnTheArticleAndTheCallerGets200() throws Exception {
        String article = server.add("article", "title", "古镇游记", "channelId", 1);
        signIn("ann");
        RemarkActivity remark = openRemark(article);
        remark.findViewById(R.id.sub_btn).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(remark.isFinishing());

        ((EditText) remark.findViewById(R.id.remark_text)).setText("石桥很美");
        remark.findViewById(R.id.sub_btn).performClick();
        await(remark::isFinishing);
        assertEquals(200, shadowOf(remark).getResultCode());
        List<Comment> comments = ApiClient.getInstance(context).getRetrofit().create(ArticleApi.class)
                .getRecords(article, 1, 10).blockingFirst().getData().getRecords();
        assertEquals("石桥很美 ann", comments.get(0).getContent() + " " + comments.get(0).getUname());
    }

    @Test
    public void aRefusedRemarkIsShownAndConfirmingReturns200() throws Exception {
        RemarkActivity remark = openRemark(server.add("article", "title", "古镇游记"));
        ((EditText) remark.findViewById(R.id.remark_text)).setText("石桥很美");
        remark.findViewById(R.id.sub_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(com.selveno.bdviews.R.id.alert_positive).performClick();
        assertTrue(remark.isFinishing());
        assertEquals(200, shadowOf(remark).getResultCode());
    }

    @Test
    public void imageViewerStartsAtTheTappedImageAndPages() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageWatchActivity.launch(caller, new ArrayList<>(List.of("a.png", "b.png", "c.png")), 1);
        ImageWatchActivity watch = Robolectric.buildActivity(ImageWatchActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        SimpleImageBanner banner = watch.findViewById(R.id.image_view_pager);
        ViewPager pager = banner.findViewById(R.id.image_pager);
        LinearLayout dots = banner.findViewById(R.id.points);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("false true false", dots.getChildAt(0).isEnabled() + " " + dots.getChildAt(1).isEnabled() + " " + dots.getChildAt(2).isEnabled());
        pager.setCurrentItem(2);
        assertEquals("false false true", dots.getChildAt(0).isEnabled() + " " + dots.getChildAt(1).isEnabled() + " " + dots.getChildAt(2).isEnabled());
        watch.findViewById(R.id.back).performClick();
        assertTrue(watch.isFinishing());
    }
}
