/*
 * A mutable bean that ties a user's card to a head, an expression and a text, one field for each
 * of the row's four columns, with no checks.
 */
package com.pritevik.emotion.model;

/**
 * A userCardhead row.
 */
public class PageInfo {
    /** user_card_id */
    private int cardId;
    /** user_head_id */
    private int headId;
    /** user_expression_id */
    private int expressionId;
    /** user_card_text */
    private String cardText;

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getHeadId() {
        return headId;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }

    public int getExpressionId() {
        return expressionId;
    }

    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    public String getCardText() {
        // May hold any text; nothing here limits its length or content.
        return cardText;
    }

    public void setCardText(String cardText) {
        this.cardText = cardText;
    }
}
