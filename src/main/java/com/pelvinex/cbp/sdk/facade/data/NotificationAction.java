package com.pelvinex.cbp.sdk.facade.data;

/**
 * What an SDK notification intent reports.
 */
public enum NotificationAction {
    ACTION_REPLENISH_SUCCESS, ACTION_REPLENISH_FAIL, ACTION_SELECTED_CARD_DELETED, ACTION_TOKEN_DELETED,
    ACTION_DELETED_ALL_TOKENS;

    public int getCode() {
        return ordinal();
    }
}
