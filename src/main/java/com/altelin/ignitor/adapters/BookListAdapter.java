/*
 * Binds a list of AltelinBook objects to rows that show each book's display name, icon and a
 * coloured divider. getView reuses convertView when one is given and reads the book at the row's
 * position from the list passed to the constructor.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.altelin.android.content.AltelinBook;
import com.altelin.ignitor.R;
import com.altelin.ignitor.views.TextView;

import java.util.List;

public class BookListAdapter extends ArrayAdapter<AltelinBook>{
	
	Context context; 
	int layoutResourceId;
	int textViewResourceId;

	List<AltelinBook> assets = null;
	
	public BookListAdapter(Context context, int layoutResourceId, int textViewResourceId, List<AltelinBook> assets) {
        super(context, layoutResourceId, textViewResourceId, assets);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.assets = assets;
       
    }
    
   

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        
        if(row == null){
        	 // Inflated with no parent, so layout parameters declared on the layout's root are not
        	 // applied.
        	 row = inflater.inflate(R.layout.booklist_element, null);
        }

        TextView assetName = (TextView)row.findViewById(R.id.booklist_element_name);
        // Reads the stored assets list by position rather than through getItem.
        assetName.setText(assets.get(position).getDisplayName());
		
		ImageView bookIcon = (ImageView)row.findViewById(R.id.booklist_element_icon);
		bookIcon.setImageDrawable(assets.get(position).getBookIcon());

		View divider = row.findViewById(R.id.booklist_element_divider);
		// The divider colour is set on every bind, so reused rows always get it.
		divider.setBackgroundColor(Color.parseColor("#006298"));

        return row;
    }
}
