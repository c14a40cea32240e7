/*
 * Carries an article comment's article id and text. Both are set through setters and are not read
 * back in this class.
 */
package t7;

/**
 * 文章评论：文章id和内容
 */
public class ReportParam {
    private String articleId;
    private String content;

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
