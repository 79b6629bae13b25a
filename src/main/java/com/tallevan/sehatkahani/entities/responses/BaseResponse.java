/*
 * Holds the shared meta block of server replies (paging offset, limit, total and unread counts,
 * message and status) and exposes each value through a getter that reads straight from that block.
 */
package com.tallevan.sehatkahani.entities.responses;

public class BaseResponse {

    private Meta meta;

    public int getLimit() {
        return meta.limit;
    }

    public String getMessage() {
        return meta.message;
    }

    public int getOffset() {
        return meta.offset;
    }

    public int getStatus() {
        return meta.status;
    }

    public int getTotalCount() {
        return meta.totalCount;
    }

    public int getUnreadCount() {
        return meta.unreadCount;
    }

    private class Meta {
        private int offset;
        private int limit;
        private int totalCount;
        private String message;
        private int status;
        private int unreadCount;
    }
}
