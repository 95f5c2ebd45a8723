package com.altelin.ignitorreader.ignitorlite.view;

import android.app.Activity;

import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;

/**
 * Holds the views of the reading screen the controller drives.
 */
public class ReaderViewController {

	public ViewHolder viewHolder;

	public ReaderViewController(Activity activity) {
		viewHolder = new ViewHolder(activity);
	}
}
