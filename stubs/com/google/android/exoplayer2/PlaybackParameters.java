package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2.x's playback parameters: the stand-in player's clock runs at speed.
 */
public final class PlaybackParameters {

    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);

    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
