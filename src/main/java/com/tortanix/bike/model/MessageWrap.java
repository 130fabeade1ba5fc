/*
 * Immutable single-message wrapper; the private constructor makes getInstance the only way to
 * build one.
 */
package com.tortanix.bike.model;

public class MessageWrap {
    public final String message;

    public static MessageWrap getInstance(String message) {
        return new MessageWrap(message);
    }

    private MessageWrap(String message) {
        this.message = message;
    }
}
