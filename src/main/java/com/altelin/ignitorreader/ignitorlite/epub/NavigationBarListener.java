package com.altelin.ignitorreader.ignitorlite.epub;

import android.widget.SeekBar;

/**
 * The page slider of the bottom bar: letting it go opens that page of the current part of the
 * book (the slider counts BookController.SLIDER_FACTOR steps a page).
 */
public class NavigationBarListener implements SeekBar.OnSeekBarChangeListener {

	private final BookController controller;

	public NavigationBarListener(BookController controller) {
		this.controller = controller;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (controller.idRef == null || controller.totalPages < 1) {
			return;
		}
		int page = Math.min(seekBar.getProgress() / BookController.SLIDER_FACTOR, controller.totalPages - 1);
		if (page != controller.pageNumber) {
			controller.openSpineItemPage(controller.idRef, page);
		}
	}
}
