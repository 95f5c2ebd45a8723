package com.ralronia.aegis.player.internal;

/** A player's error: its code (see ErrorMessages), the message for it and what failed. */
public class PlayerError {

    public final int code;
    public final String message;
    public final ErrorInfo info;

    public PlayerError(int code, String message, ErrorInfo info) {
        this.code = code;
        this.message = message;
        this.info = info;
    }
}
