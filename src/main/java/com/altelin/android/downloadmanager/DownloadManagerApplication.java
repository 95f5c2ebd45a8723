package com.altelin.android.downloadmanager;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;

import com.altelin.android.lib.pojos.DownloadEntry;

import java.util.Comparator;
import java.util.PriorityQueue;

/*
                                Priority queue properties:
                1.The priority queue does not permit null elements.
                2.It is unbounded.
                3.The head of this queue is the least element with respect to the specified
                  ordering. If multiple elements are tied for least value, the head is one
                  of those elements -- ties are broken arbitrarily. The queue retrieval 
                  operations poll, remove, peek, and element access the element at the head
                  of the queue.
                4.It provides method offer, which does not permit insertion of null elements.
                5.It provides methods to remove and examine the head element: poll, remove,
                  peek, and element.
                6.To insert an element, we can use call add or offer method. Methods remove and
                  poll both remove and return the head of the queue and Methods peek and element
                  examine but do not remove the head of the queue.
*/
public class DownloadManagerApplication extends Application {

	/**
	 * Both queues are ordered by updated_at ascending, so the oldest entry is the head. 11 is only
	 * the initial capacity; the queue grows without bound.
	 */
	private PriorityQueue<DownloadEntry> downloadQueue = new PriorityQueue<DownloadEntry>(
			11, new UpdatedAtComparator());

	private PriorityQueue<DownloadEntry> executionQueue = new PriorityQueue<DownloadEntry>(
			11, new UpdatedAtComparator());

	/**
	 * Compares explicitly instead of subtracting, so the int result cannot overflow. Example:
	 * updated_at 5 against 9 gives -1, so 5 is polled first.
	 */
	private class UpdatedAtComparator implements Comparator<DownloadEntry> {
		@Override
		public int compare(DownloadEntry object1, DownloadEntry object2) {
			return (object1.updated_at > object2.updated_at) ? 1
					: (object1.updated_at == object2.updated_at) ? 0 : -1;
		}
	}

	/**
	 * With a null handler, onChange runs on the thread that delivers the notification rather than
	 * being posted to a looper.
	 */
	class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			super(null);
		}

		@Override
		public void onChange(final boolean selfChange) {
			super.onChange(selfChange);

			// Any change under DownloadEntry.CONTENT_URI triggers a reload of both the download
			// queue and the execution queue.
			Intent download_start_queue = new Intent();
			download_start_queue
					.setAction("com.b2c.cengage.com.altelin.start.download.queue");
			download_start_queue.setPackage(getPackageName());
			DownloadManagerApplication.this.startService(download_start_queue);

			final Intent execution_queue = new Intent();
			execution_queue
					.setAction("com.b2c.cengage.com.altelin.start.execution.queue");
			execution_queue.setPackage(getPackageName());
			DownloadManagerApplication.this.startService(execution_queue);
		}
	}

	public void onCreate() {
		super.onCreate();
		try {
			MyContentObserver contentObserver = new MyContentObserver();
			// notifyForDescendants is true, so changes to individual entry URIs below CONTENT_URI
			// also trigger the observer.
			getContentResolver().registerContentObserver(
					DownloadEntry.CONTENT_URI, true, contentObserver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int downloadQueueSize() {
		return downloadQueue.size();
	}

	public int executionQueueSize() {
		return executionQueue.size();
	}

	/**
	 * contains() uses DownloadEntry.equals and scans linearly, so entries already present are
	 * skipped. add() throws NullPointerException on null.
	 */
	public void insertDownloadElement(DownloadEntry temp) {
		if (!downloadQueue.contains(temp)) {
			downloadQueue.add(temp);
		}
	}

	/**
	 * Retrieves, but does not remove, the head of this queue, or returns null
	 * if this queue is empty.
	 */
	public DownloadEntry downloadQueuePeek() {
		return downloadQueue.peek();
	}

	/**
	 * Retrieves and removes the head of this queue, or returns null if this
	 * queue is empty.
	 */
	public DownloadEntry downloadQueuePoll() {
		return downloadQueue.poll();
	}

	public boolean isDownloadQueueEmpty() {
		return downloadQueue.isEmpty();
	}

	/**
	 * Same de-duplication rule as insertDownloadElement, applied to the execution queue.
	 */
	public void insertExecutionElement(DownloadEntry temp) {
		if (!executionQueue.contains(temp)) {
			executionQueue.add(temp);
		}
	}

	/**
	 * Retrieves, but does not remove, the head of this queue, or returns null
	 * if this queue is empty.
	 */
	public DownloadEntry executionQueuePeek() {
		return executionQueue.peek();
	}

	/**
	 * Retrieves and removes the head of this queue, or returns null if this
	 * queue is empty.
	 */
	public DownloadEntry executionQueuePoll() {
		return executionQueue.poll();
	}

	public boolean isExecutionQueueEmpty() {
		return executionQueue.isEmpty();
	}
}
