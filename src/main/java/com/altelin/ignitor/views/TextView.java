/*
 * A TextView subclass sets Roboto Regular in every constructor and lets the integer
 * compound-drawable setter load, tint and place only a left icon. getResourceValue resolves
 * drawables: it prefers a drawable from ViewHandler when AttributeParser.THEME names a theme other
 * than "default", and otherwise loads the resource directly. The tint is chosen from the icon's
 * resource id and Constants.BUILD_NAME. A ContentItem can be attached to the view and read back.
 */
package com.altelin.ignitor.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ui.tools.AttributeParser;
import com.altelin.ui.tools.ViewHandler;

public class TextView extends android.widget.TextView {

	
	private ContentItem contentItem;
	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont_Roboto_Regular(context);

	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor passes the XML attributes to ViewHandler; the other two just set
		// the font.
		ViewHandler.handleAttributes(this, attrs);

		setFont_Roboto_Regular(context);
	}

	public TextView(Context context) {
		super(context);
		setFont_Roboto_Regular(context);

	}

	/**
	 * Referenced from super class
	 */
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(
			Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// The int overload below ends by calling this overload with the tinted Drawable.
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {

		Drawable drawableVal = null;
		// A left id of 0 yields null, and then nothing is set, so the current drawables stay
		// unchanged.
		drawableVal = getResourceValue(left);
		if(drawableVal != null) {
			// mutate gives this drawable its own state, so the color filter does not change other
			// drawables loaded from the same resource.
			drawableVal.mutate();
			// Branches are checked in order, so a top id of toc_live_page wins over any left id.
			// Example: left toc_assessment_mock with a build other than OXFORD_FAZAR reaches the
			// practice/mock/subjective branch and gets #008000.
			if (top == R.drawable.toc_live_page) {
				drawableVal.setColorFilter(Color.parseColor("#A9A9A9"), PorterDuff.Mode.SCREEN);
			} else if (left == R.drawable.toc_live_page) {
				drawableVal.setColorFilter(Color.parseColor("#ec5564"), PorterDuff.Mode.SCREEN);
			} else if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR && (left == R.drawable.toc_hots_guide ||
					left == R.drawable.toc_assessment_iit)) {
				drawableVal.setColorFilter(Color.parseColor("#ec5564"), PorterDuff.Mode.SCREEN);
			} else if (left == R.drawable.toc_assessment_practice_tests ||
					left == R.drawable.toc_assessment_mock ||
					left == R.drawable.toc_subjective_tests) {
				if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
					drawableVal.setColorFilter(Color.parseColor("#BC3CBC"), PorterDuff.Mode.SCREEN);
				} else {
					drawableVal.setColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.SCREEN);
				}
			} else {
				if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
					drawableVal.setColorFilter(Color.parseColor("#008000"), PorterDuff.Mode.SCREEN);
				} else {
					drawableVal.setColorFilter(Color.parseColor("#BC3CBC"), PorterDuff.Mode.SCREEN);
				}
			}


			// The top, right and bottom ids are not loaded; getResourceValue(0) returns null, so
			// those positions are cleared.
			setCompoundDrawablesWithIntrinsicBounds(drawableVal, getResourceValue(0), getResourceValue(0), getResourceValue(0));
		}

	}
	
	private Drawable getResourceValue(int attributeIntValue) {
		Drawable image = null;
		if (attributeIntValue == 0) {
			return image;
		}

		Resources resources = this.getResources();
		// equalsIgnoreCase on a null THEME returns false, so the null check after it is what keeps
		// a null theme on the direct-load path.
		if (!"default".equalsIgnoreCase(AttributeParser.THEME)
				&& AttributeParser.THEME != null) {
			try {
				String entryName = resources
						.getResourceEntryName(attributeIntValue);
				image = ViewHandler.getThemeDrawable(entryName);

				// When the theme has no matching drawable, the drawable is loaded from the app
				// resource instead.
				if (image == null && entryName != null) {
					image = resources.getDrawable(attributeIntValue);
				}
			} catch (Resources.NotFoundException e) {
				// An id with no resource entry also falls back to a direct load.
				e.printStackTrace();
				image = resources.getDrawable(attributeIntValue);
			}
		} else {
			image = resources.getDrawable(attributeIntValue);
		}
		return image;
	}
	
	/**
	 * Each call creates a Typeface from assets and replaces the current one, so the last font
	 * method called wins.
	 */
	public void setFont_Roboto_Regular(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Regular.ttf");
		this.setTypeface(tf);
	}

	public void setFont_Roboto_Bold(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Roboto-Bold.ttf");
		this.setTypeface(tf);
	}
	
	public void setFont_Georgia_Regular(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Georgia_Regular.ttf");
		this.setTypeface(tf);
	}
	
	public void setSummerRegularFont(Context context) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/Summer_Regular.ttf");
		this.setTypeface(tf);
	}

	public ContentItem getContentItem() {
		return contentItem;
	}

	public void setContentItem(ContentItem contentItem) {
		this.contentItem = contentItem;
	}
}
