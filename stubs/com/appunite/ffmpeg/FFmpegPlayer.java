package com.appunite.ffmpeg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for appunite's FFmpeg player (a native decoder, not served). A plain player: it
 * decodes, decrypts and draws nothing. Commands run one after another, in the order given, on the
 * main thread, and answer the listener from there:
 * - setDataSource opens the source (a path, file: or http(s) address) and reads its MP4 header
 *   (Mp4Header): the duration and the streams go to onFFDataSourceLoaded; a missing or unreadable
 *   source, or data that is not MP4, gives an FFmpegError instead. The options (ignkey, fonts)
 *   and stream numbers are taken as given: nothing is decoded.
 * - resume/pause start and stop a clock; while it runs onFFUpdateTime reports the position every
 *   500 ms, and at the duration it reports isFinished and the clock stops.
 * - seek moves the position (in µs); stop closes the source (onFFStop).
 * A pause, resume or seek with no source open answers with a NotPlayingException.
 */
public class FFmpegPlayer {

    private static final long TICK_MS = 500;

    private final Handler handler;
    private FFmpegListener listener;
    private boolean open;
    private boolean playing;
    private boolean finished;
    private long durationUs;
    private long positionUs;
    private long clockBaseMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!open || !playing || finished) {
                return;
            }
            long now = currentUs();
            if (now >= durationUs) {
                anchor();
                positionUs = durationUs;
                finished = true;
                if (listener != null) {
                    listener.onFFUpdateTime(durationUs, durationUs, true);
                }
                return;
            }
            if (listener != null) {
                listener.onFFUpdateTime(now, durationUs, false);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public FFmpegPlayer(FFmpegDisplay display, Activity activity) {
        this.handler = new Handler(activity != null ? activity.getMainLooper() : Looper.getMainLooper());
    }

    public void setMpegListener(FFmpegListener listener) {
        this.listener = listener;
    }

    public void setDataSource(final String url, Map<String, String> dictionary, int videoStreamNo,
            int audioStreamNo, int subtitleStreamNo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                close();
                Mp4Header header;
                try {
                    header = readHeader(url);
                } catch (FFmpegError e) {
                    if (listener != null) {
                        listener.onFFDataSourceLoaded(e, null);
                    }
                    return;
                } catch (IOException | RuntimeException e) {
                    if (listener != null) {
                        listener.onFFDataSourceLoaded(new FFmpegError("Could not open " + url + ": " + e), null);
                    }
                    return;
                }
                open = true;
                durationUs = header.durationUs;
                positionUs = 0;
                clockBaseMs = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onFFDataSourceLoaded(null, header.streams);
                }
            }
        });
    }

    public void resume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    if (listener != null) {
                        listener.onFFResume(new NotPlayingException());
                    }
                    return;
                }
                anchor();
                playing = true;
                handler.removeCallbacks(tick);
                handler.post(tick);
                if (listener != null) {
                    listener.onFFResume(null);
                }
            }
        });
    }

    public void pause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    if (listener != null) {
                        listener.onFFPause(new NotPlayingException());
                    }
                    return;
                }
                anchor();
                playing = false;
                handler.removeCallbacks(tick);
                if (listener != null) {
                    listener.onFFPause(null);
                }
            }
        });
    }

    public void seek(final long positionUs) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    if (listener != null) {
                        listener.onFFSeeked(new NotPlayingException());
                    }
                    return;
                }
                anchor();
                FFmpegPlayer.this.positionUs = Math.max(0, Math.min(positionUs, durationUs));
                finished = false;
                if (playing) {
                    handler.removeCallbacks(tick);
                    handler.post(tick);
                }
                if (listener != null) {
                    listener.onFFSeeked(null);
                }
            }
        });
    }

    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                close();
                if (listener != null) {
                    listener.onFFStop();
                }
            }
        });
    }

    private void close() {
        handler.removeCallbacks(tick);
        open = false;
        playing = false;
        finished = false;
        positionUs = 0;
        durationUs = 0;
    }

    private long currentUs() {
        long position = positionUs;
        if (playing && !finished) {
            position += (SystemClock.elapsedRealtime() - clockBaseMs) * 1000L;
        }
        return Math.min(position, durationUs);
    }

    private void anchor() {
        positionUs = currentUs();
        clockBaseMs = SystemClock.elapsedRealtime();
    }

    private static Mp4Header readHeader(String url) throws IOException, FFmpegError {
        if (url == null) {
            throw new FFmpegError("No such file or directory");
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new FFmpegError("Server returned " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    return Mp4Header.read(in);
                }
            } finally {
                connection.disconnect();
            }
        }
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        try (InputStream in = new FileInputStream(path)) {
            return Mp4Header.read(in);
        }
    }
}
