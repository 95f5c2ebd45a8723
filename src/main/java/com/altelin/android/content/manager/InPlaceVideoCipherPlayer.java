/*
 * Plays a video through VideoCipherPlayer, placed in the in-place holder, using an AccessInfo
 * looked up by the content's guid in the current book. When no video id is known, start handles
 * streamable content without a src by showing a progress dialog and asking AssetManager for a
 * download URL. The matching VdoStreamEvent from EventBus then supplies the id, which is stored as
 * the content's src and passed to the player before start runs again. With an id present, start
 * records usage and starts the player. EventBus registration is dropped on pause and close, and
 * restored on resume only while the id is still missing.
 */
package com.altelin.android.content.manager;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.videocipher.VideoCipherPlayer;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.livepage.utils.Content;

import de.greenrobot.event.EventBus;

public class InPlaceVideoCipherPlayer extends AbstractInplaceContentPlayer {

    private VideoCipherPlayer player;
    private String videoId = "16eb29da60060aa2bd4088a542fe06f8";
    private String assetGuid;
    private Content content;
    public InPlaceVideoCipherPlayer(IInPlaceConsumer controller, Type playerType) {
        super(controller, playerType);
    }

    public InPlaceVideoCipherPlayer(IInPlaceConsumer controller, Content content, String videoId) {
        super(controller, content, Type.VIDEOCIPHER_PLAYER);
        this.assetGuid = content.getGuid();
        this.content = content;
        this.videoId = videoId;
        mAllowRecording = false;
        // The isRegistered check prevents a second registration, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        AccessInfo info = (AccessInfo) AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap()
                .get(this.assetGuid);
        player = new VideoCipherPlayer(videoId, mController.getActivity(), inPlaceHolder, info);
    }

    @Override
    public void start() {
        // With no id and either non-streamable content or a src already set, start does nothing;
        // getIsStreamable must not return null here.
        if (videoId == null || videoId.isEmpty()){
            if (content.getIsStreamable().equalsIgnoreCase("true")) {
                if (content.getSrc() == null || content.getSrc().isEmpty()) {
                    content.showProgressDailog(mActivity, "Generating video link");
                    AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(content.getTargetId(), content.getBookId(), content.getLogicalPath(), content.getGuid(), true));
                }
            }
        } else {
            super.start();
            player.setUsageRecording(contentId, content.getBookId());
            player.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        player.onPause();
        unRegisterFromEventBus();
    }

    private void unRegisterFromEventBus() {
        if(EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        player.onResume();
        // Re-registers only while the id is still awaited, because onPause dropped the
        // registration.
        if((videoId == null || videoId.isEmpty()) && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    @Override
    public void close() {
        super.close();
        player.stop();
        unRegisterFromEventBus();
    }

    @Override
    public void setPlayerMode(Mode mode) {
        super.setPlayerMode(mode);
        if ( player != null ) {
            Point size = mController.getParentSize();
            View playerView = player.getmPlayerlayout();
            int pHeight = size.y;
            int pWidth = size.x;			
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)playerView.getLayoutParams();
            int vlWidth = pWidth;
            // Height is three quarters of the width. In portrait full screen, a 1080x1920 parent
            // gives 810, so top and bottom margins of 555 and side margins of 0; landscape full
            // screen and all other modes use zero margins.
            int vlHeight = vlWidth*3/4;
            int orientation = mActivity.getResources().getConfiguration().orientation;
            if(mode == Mode.FULL_SCREEN){
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    vlWidth = pWidth;
                    vlHeight = vlWidth*3/4;

                    params.leftMargin = (pWidth-vlWidth)/2;
                    params.rightMargin = params.leftMargin;

                    params.topMargin = (pHeight-vlHeight)/2;
                    params.bottomMargin = params.topMargin;
                } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    params.topMargin = 0;
                    params.bottomMargin = 0;
                }
            } else {
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.topMargin = 0;
                params.bottomMargin = 0;
            }
        }
        inPlaceFrameLayout.requestLayout();
    }
    
    public void onEvent(final VdoStreamEvent event) {
        // Events for other guids are ignored, and unregistering first means a matching event is
        // handled once. EventBus delivers onEvent on the posting thread, so the id update and the
        // new start are posted to the UI thread, where start takes the branch that has an id.
        if(content.getGuid().equals(event.guid)){
            unRegisterFromEventBus();
            content.removeProgressDialog();
            if(videoId == null || videoId.isEmpty()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoId = event.vdoId;
                        content.setSrc(videoId);
                        player.setVideoId(videoId);
                        start();
                    }
                });
            }
        }
    }
}
