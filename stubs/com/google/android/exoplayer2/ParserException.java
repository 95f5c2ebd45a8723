package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer 2.x's ParserException: a manifest the stand-in media source cannot read.
 */
public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }
}
