package com.altelin.android.content.manager;

import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

/**
 * A lecture video (.ign): it needs the full-screen lecture player, so the item is handed to the
 * app's launcher and the in-place frame closes.
 */
public class InPlaceIgnVideo extends AbstractInplaceContentPlayer {

	public InPlaceIgnVideo(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.IGN_VIDEO_PLAYER);
		mAllowRecording = false;
	}

	@Override
	public void start() {
		super.start();
		LivePageUtil.openFileContent(mActivity, contentId, mContent);
		mController.closePlayer();
	}
}
