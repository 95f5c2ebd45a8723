package com.appunite.ffmpeg;

/**
 * Stand-in for appunite ffmpeg's error: why a source could not be opened (see FFmpegPlayer).
 */
public class FFmpegError extends Exception {

    public FFmpegError(String message) {
        super(message);
    }
}
