package com.altelin.ignitor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.ignitor.R;

import java.util.ArrayList;

/**
 * The My Videos tab of CourseScreenActivity (ACE_DLP builds): the video lectures of the current
 * course's books, from the book content and the content added later.
 */
public class VideoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> names = new ArrayList<String>();
		AltelinCourse course = AltelinCatalog.getinstance().getCurrentCourse();
		if (course != null && course.getBookList() != null) {
			for (String bookId : course.getBookList()) {
				HomeWorkFragment.addNames(names, getActivity().getContentResolver().query(ContentLogicalEntry.CONTENT_URI,
						new String[]{"name"}, "class=? and book_id=?", new String[]{"video-lecture", bookId}, null));
				HomeWorkFragment.addNames(names, getActivity().getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
						new String[]{"name"}, "class=? and book_id=?", new String[]{"video-lecture", bookId}, null));
			}
		}
		if (names.isEmpty()) {
			TextView empty = new TextView(getActivity());
			empty.setText(R.string.home_no_videos);
			return empty;
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		return list;
	}
}
