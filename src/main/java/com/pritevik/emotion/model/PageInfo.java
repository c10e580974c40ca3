package com.pritevik.emotion.model;

/**
 * A userCardhead row.
 */
public class PageInfo {
    /** user_card_id */
    private int page;
    /** user_head_id */
    private int pageSize;
    /** user_expression_id */
    private int total;
    /** user_card_text */
    private String token;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
