package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The shelf's grid: one cover per book (a BookThumbnailImageView). A book whose cover is not
 * loaded yet shows the loading picture while BookIconManager reads the cover in the background;
 * CatalogManager then tells the shelf to put it in.
 */
public class ShelfGridViewAdapter extends ArrayAdapter<BookIconInfo> {

	private final int resource;
	private final Set<BookIconInfo> loading = new HashSet<BookIconInfo>();

	public ShelfGridViewAdapter(Context context, int resource, List<BookIconInfo> books) {
		super(context, resource, books);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookThumbnailImageView view = (BookThumbnailImageView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false));
		final BookIconInfo book = getItem(position);
		view.setContentDescription(book.getName());
		if (book.getImage() != null) {
			view.setImageBitmap(book.getImage());
		} else {
			view.setImageBitmap(BookIconManager.getInstance().getLoadingIcon());
			if (loading.add(book)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						BookIconManager.getInstance().updateBookIcon(book);
					}
				}).start();
			}
		}
		return view;
	}
}
