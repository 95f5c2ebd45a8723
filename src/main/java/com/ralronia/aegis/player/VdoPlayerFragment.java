package com.ralronia.aegis.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.player.internal.ErrorMessages;
import com.ralronia.aegis.player.internal.PlayerDelegate;
import com.ralronia.aegis.telemetry.PlaybackAnalytics;
import com.ralronia.aegis.telemetry.SessionFactory;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player's screen part: a VdoPlayerView and the player drawing on it. initialize() may come
 * before the fragment has its view (the app adds the fragment and initializes it at once); the
 * listeners hear the player as soon as the view exists. Each player has its own analytics
 * session. The player is released with the fragment.
 */
public class VdoPlayerFragment extends Fragment implements VdoPlayer.PlayerHost {

    /** Told when the player view's surface is (again) ready to draw on. */
    public interface SurfaceCreatedListener {
        void onSurfaceCreated();
    }

    /** The offline player's control of its playback (VdoPlayerOld). */
    public interface OfflineController {
        void setPlaying(boolean playing);
    }

    private final CopyOnWriteArraySet<VdoPlayer.InitializationListener> listeners = new CopyOnWriteArraySet<>();
    private VdoPlayerView playerView;
    private PlayerDelegate player;
    private boolean initializeRequested;

    public VdoPlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new VdoPlayerView(getActivity());
        return playerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (initializeRequested) {
            initializePlayer();
        }
    }

    @Override
    public void initialize(VdoPlayer.InitializationListener initializationListener) {
        addInitializationListener(initializationListener);
        initializeRequested = true;
        if (playerView != null) {
            initializePlayer();
        }
    }

    /** A player made earlier (before a restart) is released and a new one made. */
    private void initializePlayer() {
        initializeRequested = false;
        if (player != null) {
            player.release();
            player = null;
        }
        PlaybackAnalytics analytics;
        try {
            analytics = SessionFactory.createSession(SessionFactory.getViewerId(getActivity()),
                    SessionFactory.getAppId(getActivity()));
        } catch (PlaybackAnalytics.SessionException e) {
            ErrorDescription error = new ErrorDescription(6101, ErrorMessages.getMessage(6101), -1);
            for (VdoPlayer.InitializationListener l : listeners) {
                l.onInitializationFailure(this, error);
            }
            return;
        }
        player = new PlayerDelegate(getActivity(), playerView, analytics);
        for (VdoPlayer.InitializationListener l : listeners) {
            l.onInitializationSuccess(this, player, false);
        }
    }

    @Override
    public VdoPlayer getPlayer() throws VdoPlayer.PlayerHostNotReadyException {
        if (player == null) {
            throw new VdoPlayer.PlayerHostNotReadyException();
        }
        return player;
    }

    @Override
    public void addInitializationListener(VdoPlayer.InitializationListener initializationListener) {
        if (initializationListener != null) {
            listeners.add(initializationListener);
        }
    }

    @Override
    public void removeInitializationListener(VdoPlayer.InitializationListener initializationListener) {
        listeners.remove(initializationListener);
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
