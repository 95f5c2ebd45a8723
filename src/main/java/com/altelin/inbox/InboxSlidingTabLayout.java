package com.altelin.inbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.altelin.app.alerts.R;

public class InboxSlidingTabLayout extends PagerSlidingTabStrip {
	
	private static Typeface robotoLightTtf;
	private static Typeface robotoRegularTtf;
	
	public InboxSlidingTabLayout(Context context) {
		super(context);
		robotoRegularTtf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf"); 
		robotoLightTtf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
	}
	
	public InboxSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InboxSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	} 
	
	public void updateTabText(String text,int tabIndex,int currentTabIndex,int msgCountInfo){
		if(tabIndex < tabCount){
			View v = tabsContainer.getChildAt(tabIndex);
			v.setBackgroundResource(tabBackgroundResId);
			if(v.getId() == R.id.custom_tab_layout){
				final TextView titleTV = (TextView) v.findViewById(R.id.title);
				final TextView messageCountTV = (TextView) v.findViewById(R.id.message_count_info);
				messageCountTV.setVisibility(View.GONE);
				titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				titleTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				titleTV.setText(text);
				messageCountTV.setVisibility(View.GONE);
				
				if(msgCountInfo >0 ){
					messageCountTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					messageCountTV.setTextColor(tabTextColor);
					messageCountTV.setText(""+msgCountInfo);
					messageCountTV.setVisibility(View.VISIBLE);
				} 
				
				titleTV.setTextColor(Color.parseColor("#006298"));
				messageCountTV.setTextColor(Color.parseColor("#006298"));
				if(tabIndex == currentTabIndex){
					titleTV.setTextColor(Color.WHITE);
					titleTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					messageCountTV.setTextColor(Color.WHITE);
					messageCountTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				} 
			}
			
		}
	}
	
	
	@Override
	public void notifyDataSetChanged() {

		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		for(int i=0; i<tabCount; i++){
			addCustomTab(i, pager.getAdapter().getPageTitle(i).toString());
		}
		
		updateTabStyles();
		
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				currentPosition = pager.getCurrentItem();
				scrollToChild(currentPosition, 0);
			}
		});

	}

	@Override
	protected void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			v.setBackgroundResource(tabBackgroundResId);
			if(v.getId() == R.id.custom_tab_layout){
				final TextView titleTV = (TextView) v.findViewById(R.id.title);
				final TextView messageCountTV = (TextView) v.findViewById(R.id.message_count_info);
				messageCountTV.setVisibility(View.GONE);
				titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				titleTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				titleTV.setTextColor(tabTextColor);
				messageCountTV.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				messageCountTV.setTextColor(tabTextColor);
				
				if (textAllCaps) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						titleTV.setAllCaps(true);
					} else {
						titleTV.setText(titleTV.getText().toString().toUpperCase(locale));
					}
				}
			}
		}
		
	}
	
	private  void addCustomTab(final int position, String title) {

		View tab = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_view, null);
		final TextView titleTV = (TextView) tab.findViewById(R.id.title);
		titleTV.setTextColor(Color.parseColor("#006298"));
		titleTV.setText(title);
		super.addTab(position, tab);
	}


}
