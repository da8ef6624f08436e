/*
 * Kinds of action a chat item can carry; ChatItem.actionType starts at UNDEFINED.
 */
package com.zaltevan.alicoid.ui.chat;

public enum ActionType {
    UNDEFINED,
    MAIL,
    MAIL_TO,
    MAIL_SUBJ,
    MAIL_TEXT,
    SMS,
    SMS_TO,
    SMS_MSG,
    SIGN
}
