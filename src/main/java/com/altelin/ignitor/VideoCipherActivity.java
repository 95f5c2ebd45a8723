package com.altelin.ignitor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.videocipher.VideoCipherPlayer;

/**
 * Plays a streamed video item of a book (VideoCipherPlayer), as the contents screens and the
 * asset manager open it: the video's id (VDO_ID), the item's guid, its content uri (CONTENT_URI)
 * and its book (BOOK_ID). The user's grant of the item, or else of its book, decides whether it
 * plays, plays as a demo or offers to buy it.
 */
public class VideoCipherActivity extends Activity {

    private VideoCipherPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        String guid = getIntent().getStringExtra("guid");
        String bookId = getIntent().getStringExtra("BOOK_ID");
        AccessInfo access = AccessControlManager.getAccessData(guid);
        if (!"true".equals(access.isEnabled)) {
            access = AccessControlManager.getAccessData(bookId);
        }
        player = new VideoCipherPlayer(getIntent().getStringExtra("VDO_ID"), this, container, access);
        player.setUsageRecording(getIntent().getStringExtra("CONTENT_URI"), bookId);
        player.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onResume();
    }

    @Override
    protected void onPause() {
        player.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        player.onRestart();
    }

    @Override
    protected void onStop() {
        player.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        player.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        player.onDestroy();
        super.onDestroy();
    }
}
