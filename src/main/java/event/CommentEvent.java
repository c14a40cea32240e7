/*
 * Carries only the id of the article that got the comment; the comment itself is not included.
 */
package event;

/**
 * Posted on EventBus when a comment was added to an article.
 */
public class CommentEvent {
    private final String articleId;

    public CommentEvent(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleId() {
        return articleId;
    }
}
