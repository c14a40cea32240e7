/*
 * Gathers a post comment's fields through setters; only the parent fields can be read back. A
 * top-level comment leaves the parent and reply fields null. A reply fills the first-level
 * comment's id and divcol as parent, and the answered comment's id and divcol as reply. Each id is
 * paired with the divcol of the same comment.
 */
package t7;

/**
 * 帖子评论：帖子id和栏目、内容；回复时还有所回复的一级评论（parent）和被回复的评论（reply）
 */
public class CommentResult {
    private String themeId;
    private String divcol;
    private String content;
    private String parentId;
    private String parentDivcol;
    private String replyId;
    private String replyDivcol;

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setDivcol(String divcol) {
        this.divcol = divcol;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentDivcol() {
        return parentDivcol;
    }

    public void setParentDivcol(String parentDivcol) {
        this.parentDivcol = parentDivcol;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setReplyDivcol(String replyDivcol) {
        this.replyDivcol = replyDivcol;
    }
}
