/*
 * Turns a list of navigation elements into rows for a chapter list. Each row is freshly inflated
 * and filled with the element's title. One row, chosen with setClickedPosition, gets highlight
 * colors and a visible selection marker, while the others get the plain scheme.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;

public class ChapterButtons extends BaseAdapter {
	protected Context mContext;
	/**
	 * Entries are cast to NavigationElement when read, so any other type makes getView and getItem
	 * throw ClassCastException.
	 */
	private List<?> myTree=null;
	/**
	 * Starts at 0, so the first row is highlighted until setClickedPosition is called; changing it
	 * does not refresh the list by itself.
	 */
	protected int clickedPosition = 0;
	public ChapterButtons(Context c, List<?> tree) {
		mContext = c;
		myTree=tree;
	
	}
	
	public int getCount() {
		return myTree.size();	
	}

	public long getItemId(int position) {
		return position;
	}

	public void setClickedPosition(int clickedPosition) {
		this.clickedPosition = clickedPosition;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so every call inflates a new row.
		LinearLayout l=(LinearLayout)vi.inflate(R.layout.chapterlist_item, null);
		l.setGravity(Gravity.CENTER);
		 
		View select_identifier = l.findViewById(R.id.select_identifier);
		TextView chapterButton=(TextView)l.findViewById(R.id.chapterlist_chapter_text);
		if(clickedPosition == position) {
			
			chapterButton.setBackgroundColor(Color.parseColor("#ffffff"));
			select_identifier.setBackgroundColor(Color.parseColor("#003865"));
			chapterButton.setTextColor(Color.parseColor("#003865"));
			select_identifier.setBackgroundColor(Color.parseColor("#003865"));
		}
		else {
			chapterButton.setBackgroundColor(Color.parseColor("#ffffff"));
			select_identifier.setBackgroundColor(Color.parseColor("#ffffff"));
			chapterButton.setTextColor(Color.parseColor("#4e4e4e"));
		}
		l.setBackgroundResource(R.drawable.topic_browser_border);
				
		NavigationElement tempTreeNode = (NavigationElement) myTree.get(position);
		String nodeName = tempTreeNode.getTitle();
		chapterButton.setText(nodeName);
		// Keeping the text view unclickable and unfocusable lets touches reach the list's own item
		// click handling.
		chapterButton.setClickable(false);
		chapterButton.setFocusable(false);
		chapterButton.setFocusableInTouchMode(false);
		return l;
	}

	
	public NavigationElement getItem(int position) {
		return (NavigationElement) myTree.get(position);
	}
	
	

}
