/*
 * Approval request body that adds a free-text comment to the shared base fields.
 */
package com.dalteto.xccs.platform.live.model;

/**
 * 同意页面，批注
 */
public class RequestApprove extends RequestApproveBefore{
    public String Comment;

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }
}
