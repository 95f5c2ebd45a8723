package com.appunite.ffmpeg;

/**
 * Stand-in for appunite ffmpeg's NotPlayingException: a pause, resume or seek with no source
 * open (see FFmpegPlayer).
 */
public class NotPlayingException extends Exception {

    public NotPlayingException() {
        super("not playing");
    }
}
