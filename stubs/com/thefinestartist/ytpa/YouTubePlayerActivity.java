package com.thefinestartist.ytpa;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.thefinestartist.ytpa.enums.Orientation;

/**
 * Stand-in for ytpa's full-screen YouTube activity (com.thefinestartist:ytpa, not served), on the
 * stand-in YouTube player. Extras: "video_id" (played once the player is ready), "player_style"
 * (YouTubePlayer.PlayerStyle), "orientation" (Orientation; ONLY_LANDSCAPE locks landscape) and
 * "handle_error" (on a failed start, show the error and close). "show_audio_ui" has no effect:
 * the stand-in player has no sound.
 */
public class YouTubePlayerActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    private String videoId;
    private YouTubePlayer.PlayerStyle playerStyle;
    private boolean handleError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("video_id");
        playerStyle = (YouTubePlayer.PlayerStyle) getIntent().getSerializableExtra("player_style");
        handleError = getIntent().getBooleanExtra("handle_error", true);
        if (getIntent().getSerializableExtra("orientation") == Orientation.ONLY_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        YouTubePlayerView playerView = new YouTubePlayerView(this);
        setContentView(playerView);
        // The stand-in player checks no developer key.
        playerView.initialize("", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
            boolean wasRestored) {
        if (playerStyle != null) {
            player.setPlayerStyle(playerStyle);
        }
        if (!wasRestored && videoId != null) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult error) {
        if (handleError) {
            Toast.makeText(this, "YouTube player: " + error, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
