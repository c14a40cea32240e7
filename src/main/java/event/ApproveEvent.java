/*
 * Carries an article id and whether it is now approved, so a subscriber can update that article's
 * approval state.
 */
package event;

/**
 * Posted on EventBus when an article was approved or its approval taken back.
 */
public class ApproveEvent {
    private final String articleId;
    private final boolean approved;

    public ApproveEvent(String articleId, boolean approved) {
        this.articleId = articleId;
        this.approved = approved;
    }

    public String getArticleId() {
        return articleId;
    }

    public boolean isApproved() {
        return approved;
    }
}
