package com.ralronia.aegis.player;

import android.util.Log;
import android.widget.MediaController;

/**
 * Wraps a {@link VdoPlayer}, to enable integration with Android MediaController based controls.
 * <p/>
 * Create an instance of this class by providing a {@link VdoPlayerFragment} and attach it
 * to a {@link MediaController} like this -
 * <pre>
 * PlayerControllerWrapper mcWrapper = new PlayerControllerWrapper(vdoPlayerFragment);
 * <p/>
 * MediaController mc = new MediaController(this, false);
 * mc.setAnchorView(rootView);
 * mc.setMediaPlayer(mcWrapper);
 * mc.setEnabled(true);
 * </pre>
 */
public class PlayerControllerWrapper implements MediaController.MediaPlayerControl {

    private VdoPlayerFragment fragment;
    private VdoPlayer player;

    /**
     * The player is read once here, so construct this only after the fragment can supply it.
     */
    public PlayerControllerWrapper(VdoPlayerFragment fragment) throws VdoPlayer.PlayerHostNotReadyException {
        this.fragment = fragment;
        this.player = fragment.getPlayer();
        Log.v("MCW", "PLAYER " + ((player != null) ? "NOT NULL" : "NULL"));
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public int getDuration() {
        // Narrowing cast keeps only the low 32 bits of the long value.
        return (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentTime();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        // Reports the requested play state, so buffering while playWhenReady is true still counts
        // as playing.
        return player.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        // E.g. 30000 buffered of 120000 gives 25. With zero duration the double division gives NaN
        // (cast to 0) or Infinity (clamped to 100).
        int bufferPercent = (int) (100.0 * (((double) player.getBufferedTime()) / getDuration()));
        return Math.min(100, bufferPercent);
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Always reports 0 as the session id.
        return 0;
    }
}
