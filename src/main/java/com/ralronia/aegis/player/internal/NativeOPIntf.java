package com.ralronia.aegis.player.internal;

import com.ralronia.aegis.player.VdoPlayerOld;

/**
 * The native streaming player (library native-media-jni, which VdoPlayerOld loads): an engine
 * fed MPEG-TS packets by the Java player (VdoPlayerOld.readEPC_jvf_wrapper) or reading an offline
 * file, with its play state and position.
 */
public final class NativeOPIntf {

    private NativeOPIntf() {
    }

    /** Makes the engine for a player: streaming with the OTP, or offline. */
    public static native void createEngine(VdoPlayerOld player, String otp, boolean offline);

    public static native boolean createStreamingMediaPlayer();

    public static native void createOfflineStreamingMediaPlayer(String path, long size);

    public static native void setPlayingStreamingMediaPlayer(boolean playing);

    /** Hands the engine the packets it holds; true when it could start again. */
    public static native boolean forceEnqueue();

    /** Position in the offline file (bytes). */
    public static native void setPosition(long position);

    /** Playback position (ms). */
    public static native long getPosition();

    public static native void rewindStreamingMediaPlayer();

    public static native void setDiscontinuity(boolean rewind);

    /** 1 playing, 2 paused. */
    public static native int getPlayState();
}
