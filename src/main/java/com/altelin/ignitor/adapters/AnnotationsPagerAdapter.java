package com.altelin.ignitor.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;
import com.altelin.ignitor.AnnotationsActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;

import java.util.ArrayList;
import java.util.List;

/**
 * The two pages of the annotations screen: the marks (bookmarks, highlights, underlines) and the
 * sticky notes. Ticked rows can be sent as text or deleted; a tapped row opens its book there.
 */
public class AnnotationsPagerAdapter extends FragmentPagerAdapter {

	public AnnotationsPagerAdapter(FragmentManager fm, BookMarks bookMarks) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Page page = new Page();
		Bundle args = new Bundle();
		args.putBoolean(Page.NOTES, position == 1);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return 2;
	}

	public static class Page extends Fragment implements AnnotationListAdapter.AdapterInterface {

		static final String NOTES = "notes";

		private final ArrayList<BookMark> marks = new ArrayList<BookMark>();
		private AnnotationListAdapter adapter;
		private Button send;
		private Button delete;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.annotation_list_page, container, false);
			final AnnotationsActivity activity = (AnnotationsActivity) getActivity();
			boolean notes = getArguments().getBoolean(NOTES);
			for (BookMark bm : activity.getBookmarks().getBookMarks()) {
				if ((bm.getType() == BookMark.TYPE_NOTE) == notes) {
					marks.add(bm);
				}
			}
			adapter = new AnnotationListAdapter(activity, R.layout.annotation_list_item, marks);
			adapter.buttonListener = this;
			ListView list = (ListView) root.findViewById(R.id.annotation_list);
			list.setEmptyView(root.findViewById(R.id.annotation_empty));
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					activity.onAnnotationSelected(marks.get(position));
				}
			});
			send = (Button) root.findViewById(R.id.annotation_send);
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendSelected();
				}
			});
			delete = (Button) root.findViewById(R.id.annotation_delete);
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelected();
				}
			});
			deactivateSendDeleteButton();
			return root;
		}

		@Override
		public void checkboxclick() {
			send.setEnabled(true);
			delete.setEnabled(true);
		}

		@Override
		public void deactivateSendDeleteButton() {
			send.setEnabled(false);
			delete.setEnabled(false);
		}

		private List<BookMark> selected() {
			List<BookMark> list = new ArrayList<BookMark>();
			for (int i = 0; i < marks.size(); i++) {
				if (adapter.getSelectedItems().contains(i)) {
					list.add(marks.get(i));
				}
			}
			return list;
		}

		private void sendSelected() {
			StringBuilder text = new StringBuilder();
			for (BookMark bm : selected()) {
				text.append(bm.getTopicName()).append(" | ").append(bm.getSectionName()).append('\n')
						.append(bm.getText()).append("\n\n");
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, text.toString());
			startActivity(Intent.createChooser(send, "Send"));
		}

		private void deleteSelected() {
			BookMarks bookMarks = ((AnnotationsActivity) getActivity()).getBookmarks();
			for (BookMark bm : selected()) {
				bookMarks.deleteBookMark(bm);
				bookMarks.removeBookMarkCache(bm);
				BookController.deleteBookmarkDeferred(bm);
				marks.remove(bm);
			}
			adapter.clearSelectedCheckboxes();
			adapter.notifyDataSetChanged();
			deactivateSendDeleteButton();
		}
	}
}
