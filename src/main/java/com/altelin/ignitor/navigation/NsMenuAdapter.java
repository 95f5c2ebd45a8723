package com.altelin.ignitor.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.ignitor.R;

/**
 * The side drawer's rows: icon, title and counter of each NsMenuItemModel.
 */
public class NsMenuAdapter extends ArrayAdapter<NsMenuItemModel> {

    public NsMenuAdapter(Context context) {
        super(context, 0);
    }

    public void addItem(NsMenuItemModel item) {
        add(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.ns_menu_row, parent, false);
        NsMenuItemModel item = getItem(position);
        ((TextView) row.findViewById(R.id.menurow_title)).setText(item.title);
        ImageView icon = row.findViewById(R.id.menurow_icon);
        icon.setVisibility(item.iconRes != 0 ? View.VISIBLE : View.GONE);
        if (item.iconRes != 0) {
            icon.setImageResource(item.iconRes);
        }
        TextView counter = row.findViewById(R.id.menurow_counter);
        counter.setVisibility(item.counter > 0 ? View.VISIBLE : View.GONE);
        counter.setText(String.valueOf(item.counter));
        return row;
    }
}
