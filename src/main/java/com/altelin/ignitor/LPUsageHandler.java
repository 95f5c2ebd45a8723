package com.altelin.ignitor;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.livepage.utils.Chapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How much of each live page was read: every page shown is a mile stone {page, page + 1} of its
 * chapter, and a chapter's usage is the share of its pages seen (productive_usages, with the
 * mile stones of earlier readings).
 */
public class LPUsageHandler {

	private final VirtualBook.LogicalPage mLogicalPage;
	private final Context mContext;
	private final Map<Chapter, List<Long[]>> sessions = new LinkedHashMap<Chapter, List<Long[]>>();

	public LPUsageHandler(VirtualBook.LogicalPage logicalPage, Activity activity) {
		mLogicalPage = logicalPage;
		mContext = activity.getApplicationContext();
	}

	/** Notes a logical page as shown. */
	public synchronized void addMileStone(int logicalPage) {
		if (mLogicalPage == null || !mLogicalPage.logical.contains(logicalPage)) {
			return;
		}
		int page = mLogicalPage.getContentPageNumberFromLogical(logicalPage);
		for (Chapter chapter : mLogicalPage.mergedChapters) {
			if (chapter.isPageInChapter(page)) {
				List<Long[]> spans = sessions.get(chapter);
				if (spans == null) {
					spans = new ArrayList<Long[]>();
					sessions.put(chapter, spans);
				}
				long first = chapter.getStartPage();
				spans.add(new Long[] { page - first, page - first + 1 });
				return;
			}
		}
	}

	/** Stores the chapters' usage in the background, joined with what was stored before. */
	public void updateUsageAsync() {
		final Map<Chapter, List<Long[]>> toStore;
		synchronized (this) {
			if (sessions.isEmpty()) {
				return;
			}
			toStore = new LinkedHashMap<Chapter, List<Long[]>>(sessions);
			sessions.clear();
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (Map.Entry<Chapter, List<Long[]>> e : toStore.entrySet()) {
					store(e.getKey(), e.getValue());
				}
				return null;
			}
		}.execute();
	}

	private void store(Chapter chapter, List<Long[]> spans) {
		ProductiveUsageEntry before = ProductiveUsageEntry.getProductiveUsage(mContext, chapter.getLogicalPath(),
				chapter.getBookId());
		Session session = before == null ? null : before.getMileStone();
		if (session == null) {
			session = new Session();
		}
		for (Long[] span : spans) {
			session.addMileStone(span);
		}
		ProductiveUsageEntry usage = new ProductiveUsageEntry(0, chapter.getLogicalPath(), null,
				mContext.getPackageName(), 0, null, before == null ? 0 : before.view_count,
				chapter.getEndPage() - chapter.getStartPage() + 1, chapter.getBookId());
		usage.updateProductiveUsage(mContext, session, chapter.getBookId());
	}
}
