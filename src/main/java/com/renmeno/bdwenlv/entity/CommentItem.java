/*
 * Serves both levels of a post's comments. A top-level item carries childNum and the replies
 * loaded so far, and a reply names its parent through parentId and parentDivcol. Only the reply
 * list and the page counter have setters, so loading more replies changes those two and leaves
 * everything else as parsed.
 */
package com.renmeno.bdwenlv.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子评论：一级评论带回复数和已加载的回复（children，按页加载，childrenPage 为已加载的页数）；
 * 回复带所属的一级评论（parentId、parentDivcol）
 */
public class CommentItem {
    private String id;
    private String divcol;
    private String parentId;
    private String parentDivcol;
    private String userId;
    private String userName;
    private String userPhoto;
    private String address;
    private String content;
    private long createTime;
    /**
     * The server's total number of replies, which can exceed children.size() while some pages are
     * still unloaded.
     */
    private int childNum;
    /**
     * Starts as an empty list in the no-argument constructor, which Gson uses, so a missing
     * "children" key leaves an empty list rather than null.
     */
    private List<CommentItem> children = new ArrayList<>();
    /**
     * Starts at 1, so the first page counts as loaded from the beginning.
     */
    private int childrenPage = 1;

    public String getId() {
        return id;
    }

    public String getDivcol() {
        return divcol;
    }

    public String getParentId() {
        return parentId;
    }

    public String getParentDivcol() {
        return parentDivcol;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getAddress() {
        return address;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getChildNum() {
        return childNum;
    }

    public List<CommentItem> getChildren() {
        return children;
    }

    public void setChildren(List<CommentItem> children) {
        this.children = children;
    }

    public int getChildrenPage() {
        return childrenPage;
    }

    public void setChildrenPage(int childrenPage) {
        this.childrenPage = childrenPage;
    }
}
