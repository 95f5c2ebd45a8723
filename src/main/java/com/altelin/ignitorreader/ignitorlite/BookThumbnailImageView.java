package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cover of one book in the shelf's grid.
 */
public class BookThumbnailImageView extends ImageView {

	public BookThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
