package com.appunite.ffmpeg;

/**
 * Stand-in for appunite ffmpeg's display (the view a player draws on). The stand-in player draws
 * nothing (see FFmpegPlayer).
 */
public interface FFmpegDisplay {
}
