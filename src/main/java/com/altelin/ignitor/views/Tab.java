/*
 * A horizontal tab view inflates the tabview layout into itself and shows a title taken from the
 * customtitle attribute. It also shows an optional two-digit message-count badge, and a 4-pixel
 * underline while selected. Child views are looked up, and the parent is cast to TabContainer, in
 * onAttachedToWindow, so setCount and selectTabUI need the tab to be attached first. A touch-down
 * on an unselected tab hands the tab to the container's setSelectedTab and then to the registered
 * TabClickListener. A global-layout listener redraws the underline whenever the inner button's
 * width changes while the tab is selected, and that listener is removed on detach.
 */
package com.altelin.ignitor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.altelin.app.alerts.R;

public class Tab extends LinearLayout {
	
	private RelativeLayout content_count_parent;
	private LinearLayout button_inner;
	
	private String title_text;
	private android.widget.TextView title;
	TabContainer tabPanel;
	RelativeLayout button_outer;
	/**
	 * dispatchTouchEvent reads this to ignore touches on the current tab, and refreshTabLayout
	 * reads it to choose the underline and the text color.
	 */
	boolean isSelected = false;
	private int msgCount;
	/**
	 * Last width of button_inner seen by the layout listener; the listener compares it with the
	 * new width to detect a resize.
	 */
	private int tabWidth;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	// For Listeners Registration
	TabClickListener tlistener;
	
	LayoutInflater minflater;
	Context mContext;

	public Tab(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Tab, 0, 0);
		try {
			// The title is only stored here; it is applied in onAttachedToWindow, once the title
			// view has been looked up.
			title_text = a.getString(R.styleable.Tab_customtitle);
		} finally {
			a.recycle();
		}
		
		msgCount = 0;
		tabWidth = 0;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mContext = context;
		minflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's views become children of this tab and findViewById
		// on this tab finds them.
		minflater.inflate(com.altelin.ignitor.R.layout.tabview, this, true);
	}

	public void setCount(int count) {
		android.widget.TextView tv = (android.widget.TextView) this.findViewById(com.altelin.ignitor.R.id.message_count_info);
		Log.d("Tab", "Setting count for tab: " + title_text);
		// Example: 7 shows "07" and 123 shows "123"; zero or a negative count hides the badge but
		// is still stored in msgCount.
		if (count > 0) {
			tv.setText(""+String.format("%02d", count));
			content_count_parent.setVisibility(RelativeLayout.VISIBLE);
		} else {
			content_count_parent.setVisibility(RelativeLayout.GONE);
		}
		msgCount = count;
	}
	public int getMsgCount() {
		return msgCount;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Log.e("Tab", "touched");
			// tlistener and tabPanel are both dereferenced here, so setTabClickListener must have
			// been called and the tab must be attached.
			if (!isSelected) {
				tabPanel.setSelectedTab(Tab.this);
				tlistener.onTabClick(Tab.this);
			}
        }else if (event.getAction() == MotionEvent.ACTION_UP) {
        	Log.e("Tab", "Released");
        }
		// The event is always passed on, so child views still receive it.
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("Tab", "Attched to window");
		tabPanel = (TabContainer) this.getParent();
		button_outer = (RelativeLayout) this.findViewById(com.altelin.ignitor.R.id.button_outer);
		button_inner = (LinearLayout) this.findViewById(com.altelin.ignitor.R.id.button_inner);
		content_count_parent = (RelativeLayout) this.findViewById(com.altelin.ignitor.R.id.content_count_parent);
		title = (android.widget.TextView) this.findViewById(com.altelin.ignitor.R.id.title);
		
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int currWidth = button_inner.getWidth();
				// The underline's width is fixed when the underline is created, so a selected tab
				// that resizes needs a fresh one.
				if (isSelected && tabWidth != currWidth) {
					refreshTabLayout();
				}
				tabWidth = currWidth;
			}
		};
		button_inner.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		title.setText(title_text);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (layoutListener != null) {
			// onAttachedToWindow adds a new listener on every attach, so removing it here keeps
			// repeated attaches from stacking listeners.
			button_inner.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			layoutListener = null;
		}
		super.onDetachedFromWindow();
	}
	
	public void selectTabUI(boolean isSel) {
		isSelected = isSel;
		refreshTabLayout();
	}
	
	private void refreshTabLayout() {
		// Index 0 is taken to be the inflated content and index 1 the underline added below, so at
		// most one underline exists.
		if (button_outer.getChildAt(1) != null) {
			Log.d("Tab", "Removing underline: " + title_text);
			button_outer.removeViewAt(1);
		}
		if (isSelected) {
			Log.d("Tab", "Underlining tab: " + title_text + " of width " + button_inner.getWidth());
			View view = new View(mContext);	
			RelativeLayout.LayoutParams layoutParams = 
					new RelativeLayout.LayoutParams(button_inner.getWidth(), 4);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, com.altelin.ignitor.R.id.button_inner);
			view.setLayoutParams(layoutParams);
			view.setBackgroundColor(Color.parseColor("#006298"));
			button_outer.addView(view);
			
			title.setTextColor(Color.parseColor("#006298"));
		} else {
			button_outer.setEnabled(true);
			title.setTextColor(Color.parseColor("#636363"));
		}
	}
	
	public void setTabClickListener(TabClickListener t) {
		tlistener = t;
	}

	public static interface TabClickListener
	{
		void onTabClick(Tab tab);
	}
}
