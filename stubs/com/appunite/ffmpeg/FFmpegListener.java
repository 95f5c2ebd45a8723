package com.appunite.ffmpeg;

/**
 * Stand-in for appunite ffmpeg's player listener (see FFmpegPlayer). Called on the main thread.
 */
public interface FFmpegListener {

    void onFFDataSourceLoaded(FFmpegError err, FFmpegStreamInfo[] streams);

    void onFFResume(NotPlayingException result);

    void onFFPause(NotPlayingException err);

    void onFFStop();

    void onFFUpdateTime(long currentTimeUs, long videoDurationUs, boolean isFinished);

    void onFFSeeked(NotPlayingException result);
}
