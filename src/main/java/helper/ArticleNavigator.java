package helper;

import android.content.Context;
import android.content.Intent;

import com.renmeno.bdwenlv.entity.Article;

/**
 * Opens an article on its detail screen: the video types (2 and 9, shown as videos by the lists) on
 * VideoDetailActivity, every other article on ArticleActivity.
 */
public final class ArticleNavigator {
    private ArticleNavigator() {
    }

    public static void open(Article article, Context context) {
        boolean video = article.getType() == 2 || article.getType() == 9;
        // The intent of VideoDetailActivity.start / ArticleActivity.start, which take their place once
        // those screens are in the build.
        Intent intent = new Intent().setClassName(context, video
                ? "com.renmeno.bdwenlv.activity.VideoDetailActivity" : "com.renmeno.bdwenlv.activity.ArticleActivity");
        context.startActivity(intent.putExtra("data", article));
    }
}
