/*
 * Carries a comment list and its content type to bus subscribers; both fields stay null until set.
 */
package com.raldazo.app.util.events;

import com.raldazo.app.model.Comment;

import java.util.ArrayList;

/** Posted by the all-comments screen: the first comments and the content type they belong to. */
public class CommentEvent {

    private ArrayList<Comment> commentList;
    private String contentType;

    public CommentEvent() {
    }

    public void setCommentList(ArrayList<Comment> commentList) {
        // Keeps the caller's list itself, so later changes to it are visible to subscribers.
        this.commentList = commentList;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public ArrayList<Comment> getCommentList() {
        return commentList;
    }

    public String getContentType() {
        return contentType;
    }
}
