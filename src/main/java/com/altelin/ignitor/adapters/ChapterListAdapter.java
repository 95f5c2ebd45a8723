/*
 * Lists chapters in a drawer, highlights one selected position, greys out chapters that cannot be
 * opened and flags new content. Tapping an openable row calls setSelectedPosition, which redraws
 * the list, saves the position per book in Preferences, closes the drawers and, if the chapter
 * changed, asks the host to show it. setSelectedPosition casts the context to
 * TopicBrowserActivity, so the adapter must be built with that activity.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.views.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChapterListAdapter extends ArrayAdapter<ContentItem> {

    /**
     * The row count and row contents come from this list rather than the superclass's storage.
     */
    List<ContentItem> chaptersLsit = null;
    /**
     * Defaults to 0, so the first row is highlighted until a selection is set.
     */
    private int selectedPos;
    Context context;
    /**
     * Starts at -1 so that the first selection of any position, including 0, counts as a change.
     */
    private int currentSelectedChapterIndex = -1;
    private String mBookId;

    public ChapterListAdapter(Context context, int LchapterListviewElement, int LchapterresourceId, int LchapterTextViewResourceId,
                              ArrayList<ContentItem> childrenArrayList, String bookId) {
        super(context, LchapterresourceId, LchapterTextViewResourceId, childrenArrayList);
        this.context = context;
        this.chaptersLsit = childrenArrayList;
        mBookId = bookId;
    }


    public int getSelectedPos() {
        return selectedPos;
    }


    public void setChaptersLsit(ArrayList<ContentItem> chapterList){
        this.chaptersLsit = chapterList;
    }

    @Override
    public int getCount() {
        return chaptersLsit.size();
    }

    /**
     * Passing draw as false still marks pos as current without navigating. For example, after
     * setSelectedPosition(3, false), a later setSelectedPosition(3, true) does not open chapter 3.
     */
    public void setSelectedPosition(final int pos, boolean draw) {
        this.selectedPos = pos;
        this.notifyDataSetChanged();

        Preferences.getInstance(context).setEpubChapterPosition(mBookId, selectedPos);
        ((TopicBrowserActivity) context).closeDrawers();
        if (currentSelectedChapterIndex != pos) {
            if (draw) {
                ((TopicBrowserActivity) context).setCurrentParentNode(chaptersLsit.get(pos), pos);
            }
            currentSelectedChapterIndex = pos;
        }
    }

    @Override
    public void addAll(Collection<? extends ContentItem> collection) {
        // Replaces the list contents in place but does not call notifyDataSetChanged itself.
        chaptersLsit.clear();
        chaptersLsit.addAll(collection);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A new row is inflated on every call, and convertView is not reused.
		View row = inflater.inflate(R.layout.chapters_layout, null);

		View selectedIdentifier = row.findViewById(R.id.select_identifier);

		TextView chaptername = (TextView) row.findViewById(R.id.element_name);
		chaptername.setText(chaptersLsit.get(position).getName());
		if(chaptersLsit.get(position).isNewContent()){
			row.findViewById(R.id.new_assest_icon_in_listview).setVisibility(View.VISIBLE);
		}else{
			row.findViewById(R.id.new_assest_icon_in_listview).setVisibility(View.GONE);
		}

        if (selectedPos == position) {
            selectedIdentifier.setBackgroundColor(Color.parseColor("#00a9e0"));
            chaptername.setTextColor(Color.parseColor("#003865"));
        } else {
            selectedIdentifier.setBackgroundColor(Color.TRANSPARENT);			
			// For a row that is not selected, the text is black if accessible and light grey if
			// not.
			if(chaptersLsit.get(position).isAccessible()) {
				chaptername.setTextColor(Color.BLACK);
			}else{
				chaptername.setTextColor(Color.LTGRAY);
			}
        }

	// Rows with neither assets nor children get no click listener. This block's colour overrides
	// the one chosen above, so a selected row with assets ends up black, not dark blue, and an
	// unopenable row ends up grey.
	if(chaptersLsit.get(position).getNoOfAssets() > 0 || chaptersLsit.get(position).getNoOfChildren() > 0){
		row.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
				setSelectedPosition(position,true);
			}
		});

		chaptername.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
				setSelectedPosition(position,true);
			}
		});

		chaptername.setTextColor(Color.BLACK);		
	}else{
	    chaptername.setTextColor(Color.LTGRAY);
	}

        return row;
    }

}
