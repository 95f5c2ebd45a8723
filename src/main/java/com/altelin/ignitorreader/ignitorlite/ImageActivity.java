/*
 * Full-screen viewer for one image from the open book. onCreate reads the image through the
 * content reader using the intent's data path, decodes it, centers it in the visible window frame
 * and shows it with a matrix scale type. onTouch turns one-finger drags into translations and
 * two-finger pinches into scaling of the shared matrix, each computed from savedMatrix. After
 * every event the matrix is checked against a 50-pixel margin and a 0.2 to 4 scale range, and if
 * either check fails the view keeps its previous image matrix.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Book;

/**
 * Class for custom image viewer
 * 
 */

public class ImageActivity extends Activity implements View.OnTouchListener {
	/**
	 * Transform under construction; it reaches the view only when it passes the bound and scale
	 * checks.
	 */
	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at ACTION_DOWN, at the start of a pinch, or on the first event past a limit.
	 * Moves are computed from it, so they do not compound.
	 */
	Matrix savedMatrix = new Matrix();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * NONE, DRAG after one finger goes down, or ZOOM after a second finger lands far enough away.
	 */
	int mode = NONE;
	private static final String TAG = "Image View";
	private Book mBook;
	private Rect outRect;
	private float imgWidth;
	private float imgHeight;
	/**
	 * Margin in pixels: at least this much of the image must stay inside the window frame on each
	 * side.
	 */
	private final float BOUND_LIMIT = 50;
	/**
	 * Both hold the previous event's results, so the checks save a snapshot only on the first
	 * event that crosses a limit.
	 */
	private boolean outOfBounds, maxedOut;
	float[] values = new float[9];
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	private Bitmap bitmap;
	private ImageView view;
	private ImageButton closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_layout);
		view = (ImageView) findViewById(R.id.zimage_view);
		closeButton = (ImageButton) findViewById(R.id.zimage_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	
				finish();
			}
		});

		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// The decoded path of the intent's data URI is the location the content reader resolves
		// inside the book. The extras bundle must also be present, or nothing is loaded.
		String bitmapURL = intent.getData().getEncodedPath();
		bitmapURL = Uri.decode(bitmapURL);
		if (bitmapURL != null && data != null) {
			mBook = ReaderContext.getInstance().getCurrentBook();
			String shortImagePath = data.getString("imagepath");
			data.getString("bookpath");
			Log.___altelinLog("image_book", "cleanResourceUrl bookUrl "
					+ shortImagePath);
			try {

				InputStream cis = BookController
						.getInstance().getContentReader().getInputStreamFromFile(bitmapURL, null);
				if (cis != null) {
					bitmap = BitmapFactory.decodeStream(cis);
					cis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the image could not be read or decoded, the activity closes at once.
			if (bitmap == null) {
				this.finish();
			} else {
				view.setOnTouchListener(this);
				view.setImageBitmap(bitmap);
				setOrientation();
				outRect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
				Log.e("IMAGE_VIEW", outRect.top);
				Log.e("IMAGE_VIEW", outRect.left);
				Log.e("IMAGE_VIEW", outRect.right);
				Log.e("IMAGE_VIEW", outRect.bottom);
				Log.e("IMAGE_VIEW", outRect.centerX());
				Log.e("IMAGE_VIEW", outRect.centerY());
				float exactCenterY = 0, exactCenterX = 0;
				// Centers only along axes where the image is smaller. A 400-pixel-tall bitmap in a
				// frame from 0 to 1200 gets offset 600 - 200 = 400, while a taller image keeps
				// offset 0.
				if (bitmap.getHeight() < (outRect.bottom - outRect.top)) {
					exactCenterY = (outRect.exactCenterY() - bitmap.getHeight() / 2);
					Log.e("IMAGE_VIEW", exactCenterY);
				}
				if (bitmap.getWidth() < (outRect.right - outRect.left)) {
					exactCenterX = (outRect.exactCenterX() - (bitmap.getWidth() / 2));
					Log.e("IMAGE_VIEW", exactCenterX);
				}
				Log.e("IMAGE_VIEW",
						"---------------------------------------------------------");
				Log.e("IMAGE_VIEW", "exactCenterY " + exactCenterY);
				Log.e("IMAGE_VIEW", "exactCenterX " + exactCenterX);

				matrix.postTranslate(exactCenterX, exactCenterY);
				view.setImageMatrix(matrix);
				view.setMaxHeight((outRect.bottom - outRect.top));
				view.setMaxWidth((outRect.right - outRect.left));
				// The MATRIX scale type is what makes the view draw with setImageMatrix instead of
				// its own scaling.
				view.setScaleType(ImageView.ScaleType.MATRIX);
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean resetToPrevMatrix = false;
		ImageView view = (ImageView) v;

		// If the last event hit the scale limit during a pinch, the matrix is rewound to the
		// snapshot before this event is handled.
		if (maxedOut && (mode == ZOOM))
			matrix.set(savedMatrix);

		// Masking strips the pointer index bits, so second-finger events match ACTION_POINTER_DOWN
		// and ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);

			// here previous matrix remains the same as current position.
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Check for a minimum of spacing between the fingers
			// avoid a small finger flicker leading to weird scaling
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// Fingers 5 pixels apart or closer do not start a zoom, which also keeps oldDist well
			// away from zero as a divisor.
			if (oldDist > 5f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, so the remaining finger moves nothing until a new
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_MOVE:
			// finger is moving, so adjust picture in real time
			if (mode == DRAG) {
				matrix.set(savedMatrix);// first take the previous position and
										// transforms to be applied

				matrix.getValues(values);
				imgWidth = values[Matrix.MSCALE_X] * bitmap.getWidth();
				imgHeight = values[Matrix.MSCALE_Y] * bitmap.getHeight();
				Log.i("Image", "Image width " + imgWidth);
				Log.i("Image", "Image Height " + imgHeight);
				Log.i("Matrix", "Trans " + values[Matrix.MTRANS_X]);
				Log.i("Matrix", "Event " + event.getX());
				float startingX = values[Matrix.MTRANS_X];
				float startingY = values[Matrix.MTRANS_Y];
				// Target translation is the gesture-start translation plus finger travel. With
				// start tx 100 and the finger moving from 300 to 350, the target is 150 before
				// clamping.
				float finalTransX = (event.getX() - start.x) + startingX;
				float finalTransY = (event.getY() - start.y) + startingY;
				PointF finalCoord = new PointF((finalTransX), (finalTransY));
				finalCoord = getDragCord(finalCoord);
				// The clamped target is turned back into a delta because postTranslate adds to the
				// snapshot's translation.
				finalTransX = finalCoord.x - startingX;
				finalTransY = finalCoord.y - startingY;
				matrix.postTranslate(finalTransX, finalTransY);
			}
			else if (mode == ZOOM) {
				// pinch zooming
				float newDist = spacing(event);
				if (newDist > 5f) {
					matrix.set(savedMatrix);
					// Ratio of current to initial spacing, e.g. 300 / 150 = 2. It is applied to
					// the snapshot around the pinch midpoint, so moves do not compound.
					float scale = newDist / oldDist; // setting the scaling of
														// the
					// matrix...if scale > 1 means
					// zoom in...if scale < 1 means
					// zoom out
					matrix.postScale(scale, scale, mid.x, mid.y);
					// the x and y coordinates are the canvas index where the
					// transformation matrix is going to be applied with the given
					// scale value
				}
			}
			break;
		}
		Log.d("ZOOM", "newDist=" + view.getMeasuredWidth());
		display(matrix);
		// Both checks run on every event, and each may overwrite savedMatrix the first time its
		// limit is crossed.
		maxedOut = isMaxedOut(matrix);
		outOfBounds = isOutOfBounds(matrix);
		// A drag out of bounds or a pinch past the scale limits leaves the previous image on
		// screen, even though matrix holds the new values.
		if (outOfBounds || (maxedOut && (mode == ZOOM))) {
			resetToPrevMatrix = true;
		}
		if (!resetToPrevMatrix)
			view.setImageMatrix(matrix); // display the transformation on screen
		return true;
	}

	private boolean isOutOfBounds(Matrix matrix) {
		boolean isOutBounds = false;
		float[] values = new float[9];
		matrix.getValues(values);
		float x = (values[Matrix.MTRANS_X]);
		float y = values[Matrix.MTRANS_Y];
		// Also refreshes the shared imgWidth and imgHeight that getDragCord uses on the next drag.
		imgWidth = values[Matrix.MSCALE_X] * bitmap.getWidth();
		imgHeight = values[Matrix.MSCALE_Y] * bitmap.getHeight();

		// Out of bounds when the image's right or bottom edge comes within 50 pixels of the
		// frame's left or top, or its left or top edge comes within 50 pixels of the frame's right
		// or bottom.
		if ((imgWidth + x < outRect.left + BOUND_LIMIT)
				|| (imgHeight + y < outRect.top + BOUND_LIMIT)
				|| (x > outRect.right - BOUND_LIMIT)
				|| (y > outRect.bottom - BOUND_LIMIT)) {
			Log.e("Bounds", "Out of Bounds");
			isOutBounds = true;
			if (!outOfBounds)
				savedMatrix.set(matrix);
		} else
			Log.e("Bounds", "In Bounds");

		return isOutBounds;
	}

	private PointF getDragCord(PointF finalCoord) {
		// Clamps the proposed top-left corner so part of the image stays visible. With frame right
		// 1080, x is capped at 1030; a 500-wide image with frame left 0 has x raised to at least
		// 50 - 500 = -450.
		if ((finalCoord.x > outRect.right - BOUND_LIMIT)) {
			finalCoord.x = outRect.right - BOUND_LIMIT;
		}
		if (finalCoord.y > outRect.bottom - BOUND_LIMIT) {
			finalCoord.y = outRect.bottom - BOUND_LIMIT;
		}
		if ((finalCoord.x + imgWidth) < outRect.left + BOUND_LIMIT) {
			finalCoord.x = outRect.left + BOUND_LIMIT - (imgWidth);
		}
		if ((finalCoord.y + imgHeight) < outRect.top + BOUND_LIMIT) {
			finalCoord.y = outRect.top + BOUND_LIMIT - (imgHeight);
		}

		return finalCoord;
	}

	private boolean isMaxedOut(Matrix matrix) {
		boolean maxExtension = false;
		float[] values = new float[9];
		matrix.getValues(values);
		Log.e("MAXED_OUT",
				"======================================================= "
						+ values[Matrix.MSCALE_X]);
		// Only the X scale is tested, since pinches scale both axes equally; 4.5 or 0.15 counts as
		// maxed out.
		if (values[Matrix.MSCALE_X] > 4 || values[Matrix.MSCALE_X] < 0.2) {
			maxExtension = true;
			matrix.setValues(values);
			if (!maxedOut)
				savedMatrix.set(matrix);
		}
		return maxExtension;
	}

	private void display(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		for (float each : values)
			Log.e("MATRIX", " " + each);
		Log.e("MATRIX",
				"=======================================================");
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/*
	 * Setting orientation to either landscape / portrait / sensor based on user
	 * preferences
	 */
	private void setOrientation() {

		SharedPreferences mSharedPreferences = getSharedPreferences("ORIENTATION",
				Activity.MODE_PRIVATE);
		// 0 means sensor-driven rotation, 1 landscape and 2 portrait. -1, meaning nothing saved,
		// and any other value leave the orientation as it is.
		int orientation = mSharedPreferences.getInt("orientation", -1);
		if (orientation != -1) {
			if (orientation == 0)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (orientation == 1)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (orientation == 2)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
