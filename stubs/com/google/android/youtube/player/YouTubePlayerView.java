package com.google.android.youtube.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's view. initialize() answers the listener later on
 * the main thread: a player when the view sits in a YouTubeBaseActivity, else INTERNAL_ERROR. The
 * player plays nothing (no network): the view shows the cued or playing video's or playlist's id.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView label;
    private Player player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final boolean restored = player != null;
        final boolean hosted = hostedInBaseActivity();
        if (hosted && player == null) {
            player = new Player();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hosted) {
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, restored);
                } else {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.INTERNAL_ERROR);
                }
            }
        });
    }

    private boolean hostedInBaseActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof YouTubeBaseActivity) {
                return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    private final class Player implements YouTubePlayer {
        /** What the player holds, e.g. "Cued YouTube video dQw4w9WgXcQ"; null before anything. */
        private String item;
        private boolean fullscreen;

        @Override
        public void cueVideo(String videoId) {
            show("Cued YouTube video " + videoId);
        }

        @Override
        public void cuePlaylist(String playlistId) {
            show("Cued YouTube playlist " + playlistId);
        }

        @Override
        public void loadVideo(String videoId) {
            show("Playing YouTube video " + videoId);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            show(item);
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        private void show(String item) {
            this.item = item;
            if (item != null) {
                label.setText(item + (fullscreen ? " (full screen)" : ""));
            }
        }
    }
}
