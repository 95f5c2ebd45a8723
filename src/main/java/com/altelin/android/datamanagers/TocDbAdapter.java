/*
 * Builds an in-memory table-of-contents tree of ContentItem nodes for one book from
 * content-provider rows, and marks each node's access, new-content and download state. init seeds
 * a book node, and readData or readPracticeTestData then fill the downloaded-asset and
 * download-queue maps before querying static and then dynamic content, because row processing
 * reads those maps. constructItemsFromCursor links each row to its parent through
 * mGuidContentItemMap, creating a placeholder parent when a child arrives first, and pushes
 * new-content counts and download ids up the ancestor chain. Callers read the result through
 * getParentNode, the guid map, the target-id map and the download maps.
 */
package com.altelin.android.datamanagers;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TocDbAdapter {

	/**
	 * Returned by getParentNode; each read sets it back to the book node built in init, so it is
	 * the same object as mTocCurrentParentNode.
	 */
	private ContentItem mTocRootNode;
	private String mBookId;
	private String mBookName;
	private String mBookIcon;
	private Context mContext;
	private String mBookFilePath;
	private String bookPackagePath = null;
	private ContentItem mTocCurrentParentNode;
	/**
	 * Non-content dynamic rows keyed by their target_guid, rebuilt by init and by every
	 * setDownloadedAssets call; a later row with the same target id replaces an earlier one.
	 */
	private HashMap<String, ContentItem> downloadedAssetMap = new HashMap<String, ContentItem>();
	/**
	 * Download requests keyed by request_id, holding only the statuses start_download, pause and
	 * pause_download.
	 */
	private HashMap<String, DownloadEntry> downloadedEntryMap = new HashMap<String, DownloadEntry>();
	/**
	 * Every node built so far, keyed by guid; can hold placeholder parents whose only field is a
	 * uri equal to their guid until their own row is read.
	 */
	private HashMap<String, ContentItem> mGuidContentItemMap = new HashMap<String, ContentItem>();
	/**
	 * Lists of guids sharing one target id, kept free of duplicates; it is never cleared, so
	 * repeated reads add to the same lists.
	 */
	private HashMap<String, ArrayList<String>> targetIdToGuidMap = new HashMap<String, ArrayList<String>>();
	private String powerChipLocation;
	/**
	 * Looked up by item guid for every row, so it must not be null when a cursor has rows.
	 */
	private HashMap<String,AccessInfo> accessInfoCacheMap;
	/**
	 * Becomes true when the book itself or any single item grants access, and nothing here sets it
	 * back to false.
	 */
	private boolean isDownloadEnabled = false;

	
	public HashMap<String, DownloadEntry> getDownloadedEntryMap() {
		return downloadedEntryMap;
	}

	/**
	 * selectedBookId is not used; the book object alone supplies the id.
	 */
	public TocDbAdapter(Context context, String selectedBookId, AltelinBook currentBook) {
		init(context,currentBook);
	
	}
	
	public TocDbAdapter(Context context, AltelinBook book) {
		init(context,book);
	
	}
	
	

	/**
	 * The book node gets uri "/" plus the book id, so book id "B1" gives "/B1", and type
	 * "subject"; its accessibility comes from AccessControlManager for the whole book.
	 */
	private void init(Context context, AltelinBook book) {
		mContext = context;
		mBookId = book.getBookId();
		mBookName = book.getDisplayName();
		mBookIcon = book.getIcon();
		mBookFilePath = book.getBookFilePath();
		accessInfoCacheMap = book.getAccessInfoCacheMap();
		mTocCurrentParentNode = new ContentItem();
		mTocCurrentParentNode.setName(mBookName);
		mTocCurrentParentNode.setUri("/" + mBookId);
		mTocCurrentParentNode.setIcon(mBookIcon);
		mTocCurrentParentNode.setType("subject");
		mTocCurrentParentNode.setBookId(book.getBookId());
		if(AccessControlManager.hasAccess(mBookId))
		{
			isDownloadEnabled = true;
			mTocCurrentParentNode.setIsAccessible(true);
		}
		else
		{
			mTocCurrentParentNode.setIsAccessible(false);
		}
		mTocRootNode = mTocCurrentParentNode;
		bookPackagePath = null;
		downloadedAssetMap = new HashMap<String, ContentItem>();
		downloadedEntryMap = new HashMap<String, DownloadEntry>();
		powerChipLocation = Constants.getPowerChipLocation();
	}


	/**
	 * The two set calls must run first: constructItemsFromCursor reads downloadedAssetMap and
	 * bookPackagePath to decide download state. Static rows are processed before dynamic ones, so
	 * a dynamic row with the same guid overwrites the static node's fields.
	 */
	public void readData() {
		setDownloadedAssets();
		setDownloadQueue();
		// for adding e-book as root node
		mGuidContentItemMap.put(mBookId, mTocCurrentParentNode);
		// cursor for static content
		HashMap<String, ContentItem> tempStorage = new HashMap<String, ContentItem>();
		tempStorage.put(mBookId, mTocCurrentParentNode);
		// uri LIKE "/%" keeps rows whose uri starts with a slash; SQLite LIKE ignores ASCII case,
		// so "TRUE" also matches "true".
		String selection = "uri LIKE ? and is_content LIKE ? and show_in_toc LIKE ? and class <> ?";
		String[] selectionArgs = { "/%", "true", "true", "assessment-insti-tests" };
		Cursor cr;
		// Points the catalog's content item path at this book's file before the static query runs.
		AltelinCatalog.getinstance().setContentItemPath(mBookFilePath);
		cr = mContext.getContentResolver().query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION,
				selection, selectionArgs, null);
		constructItemsFromCursor(tempStorage, cr, true);
		// cursor for dynamic content
		String disAllowedClassTypes = String.format("'%s','%s'", "assessment-insti-tests",
				"online-asset-info");
		// The excluded classes are spliced into the SQL as the quoted list
		// 'assessment-insti-tests','online-asset-info'.
		cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
				ContentDynamicContentProvider.projection,
				"book_id LIKE ? and is_content LIKE ? and show_in_toc LIKE ?  and class NOT IN (" + disAllowedClassTypes + ")",
				new String[] { mBookId, "true", "true" }, null);
		constructItemsFromCursor(tempStorage, cr, false);

		mTocRootNode = mTocCurrentParentNode;

	}

	/**
	 * Unlike readData, the static and dynamic queries share one selection and also filter by
	 * book_id, keeping structural classes plus assessment classes whose lowercased is_assessment
	 * is "true", assessment-insti-tests included.
	 */
	public void readPracticeTestData() {
		setDownloadedAssets();
		setDownloadQueue();
		// for adding e-book as root node
		mGuidContentItemMap.put(mBookId, mTocCurrentParentNode);
		// Builds a quoted, comma-separated list for the SQL IN clause, for example
		// 'chapter','topic',...
		String allowedClassTypes = String.format("'%s','%s','%s','%s','%s','%s'", "chapter",
				"topic", "sub-sub-sub-sub-topic", "sub-sub-sub-topic",
				"sub-sub-topic", "sub-topic");

		String allowedAssessments = String.format("'%s','%s','%s','%s','%s'",
				"assessment-practice-tests", "assessment-insti-tests",
				"assessment-mock", "assessment-iit", "assessment-subjective-test");
		// The parentheses make the class test one OR group, so the four leading conditions apply
		// to both the structural and the assessment branch; the five placeholders match
		// selectionArgs in order.
		String selection = "book_id = ? and uri LIKE ? and is_content LIKE ? and show_in_toc LIKE ?"
				+ " and (class in (" + allowedClassTypes
				+ ") " + " or (class in (" + allowedAssessments + ") and lower(is_assessment)=?))";
		String[] selectionArgs = { mBookId, "/%", "true", "true", "true" };
		Cursor cr;
		AltelinCatalog.getinstance().setContentItemPath(mBookFilePath);
		// Static rows come through ContentLogicalEntry.queryFromStatic instead of the content
		// resolver.
		cr = ContentLogicalEntry.queryFromStatic(mContext, selection, selectionArgs);
		constructItemsFromCursor(mGuidContentItemMap, cr, true);
		// cursor for dynamic content

		cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
				ContentDynamicContentProvider.projection, selection, selectionArgs, null);
		constructItemsFromCursor(mGuidContentItemMap, cr, false);
		mTocRootNode = mTocCurrentParentNode;
	}

	/**
	 * A node already in mGuidContentItemMap under the row's guid is reused, so a placeholder
	 * parent keeps the children already attached to it. isStatic chooses the columns: extras,
	 * is_streamable and target_guid are read only for static rows, and parent_path and
	 * is_new_content only for dynamic rows, which are also marked downloaded.
	 */
	private void constructItemsFromCursor(HashMap<String, ContentItem> tempStorage, Cursor cr, Boolean isStatic) {
		// for content only
		if (cr != null && cr.moveToFirst()) { // move the cursor to the first
												// block
			do { // construct the content items
				String guid = cr.getString(cr.getColumnIndex("guid"));
				ContentItem tempItem;
				if (mGuidContentItemMap.containsKey(guid))
					tempItem = mGuidContentItemMap.get(guid);
				else
					tempItem = new ContentItem();
				// Book id "B1" and uri "/ch1" give the data uri "/B1/ch1".
				String keyUri = "/" + mBookId + cr.getString(cr.getColumnIndex("uri"));
				tempItem.setFromStaticContentProvider(isStatic);
				tempItem.setName(cr.getString(cr.getColumnIndex("name")));
				tempItem.setUri(cr.getString(cr.getColumnIndex("uri")));
				tempItem.setDataUri(keyUri);
				tempItem.setIcon(mBookIcon);
				tempItem.setType(cr.getString(cr.getColumnIndex("class")));
				tempItem.setContentPassword((cr.getString(cr.getColumnIndex("passwd"))));
				if (isStatic) {
					tempItem.setExtras(cr.getString(cr.getColumnIndex("extras")));
					String isStreamable = cr.getString(cr.getColumnIndex("is_streamable"));
					tempItem.setIsStreamable(Boolean.parseBoolean(isStreamable));
					tempItem.settargetId(cr.getString(cr.getColumnIndex("target_guid")));
				}
				tempItem.setFileType(FileType.getEnum(cr.getString(cr.getColumnIndex("file_type"))));
				tempItem.setGuid(cr.getString(cr.getColumnIndex("guid")));
				tempItem.setParentGuid(cr.getString(cr.getColumnIndex("parent_guid")));
				tempItem.setBookId(cr.getString(cr.getColumnIndex("book_id")));
				// Any value containing "true" counts as true; a null column value would throw
				// here.
				tempItem.setContent(cr.getString(cr.getColumnIndex("is_content")).contains("true"));
				tempItem.setAssessment(cr.getString(cr.getColumnIndex("is_assessment")).contains("true"));
				tempItem.setHomeWork(cr.getString(cr.getColumnIndex("is_homework")).contains("true"));
				tempItem.setShowInLivePage(cr.getString(cr.getColumnIndex("show_in_live_page")).contains("true"));

				String showintoc = cr.getString(cr.getColumnIndex("show_in_toc"));
				String classType = cr.getString(cr.getColumnIndex("class"));
				// A class missing from CONTENT_TYPES_MAP leaves the class type null.
				tempItem.setClassType(ContentConstant.CONTENT_TYPES_MAP.get(classType));
				tempItem.setFilePath(cr.getString(cr.getColumnIndex("src")));
				if (showintoc.equalsIgnoreCase("true")) {
					tempItem.setShowInToc(true);

				} else {
					tempItem.setShowInToc(false);

				}
				if (!isStatic) {
					tempItem.setDownloaded(true);
					tempItem.setPackage(false);
					tempItem.setParentPath(cr.getString(cr.getColumnIndex("parent_path")));
					tempItem.setNewContent(cr.getString(cr.getColumnIndex("is_new_content")).contains("true"));
				}
				ContentItem parentItem;
				String parentGuid = tempItem.getParentGuid();
				if (mGuidContentItemMap.containsKey(parentGuid))// if parent
																// node already
																// present in
																// store, then it
																// retrives it.
																// Else it
																// creates a new
																// parent and
																// adds it to
																// the store.
				{
					parentItem = mGuidContentItemMap.get(parentGuid);
				} else {
					parentItem = new ContentItem();
					parentItem.setUri(parentGuid);
					mGuidContentItemMap.put(parentGuid, parentItem);
				}
				// The six structural types become children and every other type becomes an asset.
				// The exists and parent-node checks keep a row seen twice, static then dynamic,
				// from being attached to the same parent twice.
				if (tempItem.getType().equalsIgnoreCase("chapter")
						|| tempItem.getType().equalsIgnoreCase("topic")
						|| tempItem.getType().equalsIgnoreCase("sub-topic")
						|| tempItem.getType().equalsIgnoreCase("sub-sub-topic")
						|| tempItem.getType().equalsIgnoreCase("sub-sub-sub-topic")
						|| tempItem.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")) { // check
																											// for
																											// Content
																											// Item
																											// of
																											// type
																											// "Chapter/Topic/Sub
																											// Topic
																											// Chapter/SubSub
																											// Topic
																											// Chapter/SubSubSub
																											// Topic
																											// Chapter/SubSubSubSub
																											// Topic"
																											// or
																											// "Other
																											// Items"
					if (!exists(parentItem, tempItem))
						parentItem.addChild(tempItem); // if Chapter/topic Item
														// , then it is
														// connected with its
														// parent node by adding
														// itself as a child to
														// the parent node
				} else if (tempItem.getParentNode() != parentItem)
					parentItem.addAsset(tempItem); // if Other item, then it is
													// connect with its parent
													// node by adding itself to
													// the Asset arraylist of
													// the parent node.

				tempItem.setParentNode(parentItem); // set the parent of the
													// current Content Item to
													// the parent node retrieved
													// from the store.
				AccessInfo info = accessInfoCacheMap.get(tempItem.getGuid());
				// Access is granted per item from the book's cache, and one granted item is enough
				// to enable downloads for the whole adapter.
				if(info != null && info.hasAccess())
				{
					isDownloadEnabled = true;
					tempItem.setIsAccessible(true);
				}
				
				// Each ancestor is flagged and its count raised by one, up to the first node with
				// no parent; a new item under topic T under chapter C adds one to T and one to C.
				if (!isStatic && tempItem.isNewContent()) {
					ContentItem tempContentItem = tempItem;
					while (tempContentItem.getParentNode() != null) {
						tempContentItem.getParentNode().setNewContent(true);
						tempContentItem.getParentNode()
								.setNoOfNewContent(tempContentItem.getParentNode().getNoOfNewContent() + 1);
						tempContentItem = tempContentItem.getParentNode();
					}
				}

				// Only static leaf items get download state; glossary and weblink are skipped, and
				// streamable items take the video path.
				if (isStatic
						&& (!tempItem.getType().equalsIgnoreCase("chapter")
								&& !tempItem.getType().equalsIgnoreCase("topic")
								&& !tempItem.getType().equalsIgnoreCase("sub-topic")
								&& !tempItem.getType().equalsIgnoreCase("sub-sub-topic")
								&& !tempItem.getType().equalsIgnoreCase("sub-sub-sub-topic")
								&& !tempItem.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")
								&& !tempItem.getType().equalsIgnoreCase("glossary")
								&& !tempItem.getType().equalsIgnoreCase("weblink") // weblink
																									// condition
																									// is
																									// required
																									// to
																									// not
																									// to
																									// check
																									// or
																									// set
																									// download
																									// status
				)) {
					if (tempItem.isStreamable()) {
						setVdoDownloadStatus(tempItem);
					} else {
						setContentItemDownloadStatus(tempItem);
					}

				}
				
				// Weblinks always count as downloaded; one with no src borrows the file path of
				// the downloaded asset that has the same target id.
				if(tempItem.getType().equalsIgnoreCase("weblink"))
				{
					tempItem.setDownloaded(true);
					if((tempItem.getFilePath() == null || tempItem.getFilePath().isEmpty()) && downloadedAssetMap.containsKey(tempItem.getTargetId()))
					{
						tempItem.setFilePath(downloadedAssetMap.get(tempItem.getTargetId()).getFilePath());
					}
				}
				mGuidContentItemMap.put(tempItem.getGuid(), tempItem);
			} while (cr.moveToNext());// move the cursor to the next block in
										// content table
		}

		// The cursor is closed even when it had no rows.
		if (cr != null)
			cr.close();
	}

	/**
	 * The downloaded asset's src is used as the video id, and the item counts as downloaded only
	 * when the matching video record's status equals "completed", ignoring case; the guid is
	 * registered under its target id either way.
	 */
	private void setVdoDownloadStatus(ContentItem tempItem) {
		String parentPath = null;
		boolean isDownloaded = false;
		if (downloadedAssetMap.containsKey(tempItem.getTargetId())) {
			String id = downloadedAssetMap.get(tempItem.getTargetId()).getFilePath();
			tempItem.setFilePath(id);
			VdoDownloadModel model = VdoDownloadManger.findByVideoId(id);
			if (model != null && model.downloadStatus.equalsIgnoreCase("completed")) {
				isDownloaded = true;
				tempItem.setDownloaded(isDownloaded);
				parentPath = VdoDownloaderService.getVideoFolderPath(id);
				tempItem.setParentPath(parentPath);
			}
		}

		if (targetIdToGuidMap.containsKey(tempItem.getTargetId())) {
			ArrayList<String> list = targetIdToGuidMap.get(tempItem.getTargetId());
			if (!list.contains(tempItem.getGuid())) {
				list.add(tempItem.getGuid());
			}
		} else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(tempItem.getGuid());
			targetIdToGuidMap.put(tempItem.getTargetId(), list);
		}
		// When the item is not downloaded, the id is unused and the call only clears
		// completelyDownloaded on the ancestors.
		setIsCompletelyDownloaded(tempItem, isDownloaded, tempItem.getTargetId(), parentPath);
	}

	/**
	 * An item with a src is treated as part of the book package and is downloaded exactly when a
	 * package location exists; its id is the book id unless that location contains
	 * powerChipLocation, in which case no download id is added to ancestors. An item without src
	 * is registered by target id and is downloaded when a downloaded asset has that target id.
	 */
	private void setContentItemDownloadStatus(ContentItem tempItem) {
		boolean isDownloaded = false;
		String id = null;
		if (tempItem.getFilePath() != null && !tempItem.getFilePath().isEmpty()) {
			tempItem.setPackage(true);
			if (bookPackagePath != null) {
				isDownloaded = true;
				tempItem.setParentPath(bookPackagePath);
				if (powerChipLocation != null && bookPackagePath.contains(powerChipLocation)){
					id = null;
				} else {
					id = mBookId;
				}
			}
		} else {
			tempItem.setPackage(false);
			if (targetIdToGuidMap.containsKey(tempItem.getTargetId())) {
				ArrayList<String> list = targetIdToGuidMap.get(tempItem.getTargetId());
				if (!list.contains(tempItem.getGuid())) {
					list.add(tempItem.getGuid());
				}
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(tempItem.getGuid());
				targetIdToGuidMap.put(tempItem.getTargetId(), list);
			}
			if (downloadedAssetMap.containsKey(tempItem.getTargetId())) {
				isDownloaded = true;
				tempItem.setParentPath(downloadedAssetMap.get(tempItem.getTargetId()).getParentPath());
				tempItem.setFilePath(downloadedAssetMap.get(tempItem.getTargetId()).getFilePath());
				id = tempItem.getTargetId();
			}
		}
		tempItem.setDownloaded(isDownloaded);
		setIsCompletelyDownloaded(tempItem, isDownloaded, id, tempItem.getParentPath());
	}

	/**
	 * ArrayList.contains matches by equals, not only by reference.
	 */
	private boolean exists(ContentItem parentItem, ContentItem childItem) {
		ArrayList<ContentItem> childrenArrayList = parentItem.getChildrenArrayList();
		if (childrenArrayList.contains(childItem))
			return true;
		return false;
	}

	/**
	 * Returns the book root node after a read, not a parent of any particular item.
	 */
	public ContentItem getParentNode() {
		return mTocRootNode;

	}

	public HashMap<String, ContentItem> getmGuidContentItemMap() {
		return mGuidContentItemMap;
	}

	/**
	 * Climbs by parent guid through mGuidContentItemMap and stops at the first guid not in the
	 * map. A missing download clears completelyDownloaded on every ancestor reached, and a
	 * download with a non-null id adds that id and path to each of them; for an item under topic T
	 * under chapter C, both T and C get the id.
	 */
	private void setIsCompletelyDownloaded(ContentItem item, boolean isDownloaded, String id, String parentPath) {
		if (mGuidContentItemMap.containsKey(item.getParentGuid())) {
			ContentItem parentItem = mGuidContentItemMap.get(item.getParentGuid());
			if (!isDownloaded){
				parentItem.setCompletelyDownloaded(isDownloaded);				
			} else {
				if(id != null){
					parentItem.addDownloadId(id, parentPath);
				}
			}
			setIsCompletelyDownloaded(parentItem, isDownloaded, id, parentPath);
		}
	}

	/**
	 * The package location is looked up first because setContentItemDownloadStatus tests it; the
	 * rows are this book's dynamic entries whose is_content is "false".
	 */
	private void setDownloadedAssets() {
		bookPackagePath = AssetManager.getInstance().getBookPackageLocation(mBookId);
		Cursor cr = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
				ContentDynamicContentProvider.projection,
				"book_id LIKE ? and is_content LIKE ?", new String[] { mBookId, "false" }, null);
		downloadedAssetMap = new HashMap<String, ContentItem>();
		if (cr != null && cr.moveToFirst()) { // move the cursor to the first
												// block
			do {
				ContentItem tempItem = new ContentItem();
				tempItem.settargetId(cr.getString(cr.getColumnIndex("target_guid")));
				tempItem.setGuid(cr.getString(cr.getColumnIndex("guid")));
				tempItem.setBookId(cr.getString(cr.getColumnIndex("book_id")));
				tempItem.setFilePath(cr.getString(cr.getColumnIndex("src")));
				tempItem.setParentPath(cr.getString(cr.getColumnIndex("parent_path")));
				// add items to downloadedAssetMap, keyed by target id
				downloadedAssetMap.put(tempItem.getTargetId(), tempItem);
			} while (cr.moveToNext());// move the cursor to the next block in
										// content table
		}
		if (cr != null)
			cr.close();
	}

	/**
	 * Reads download requests of every book, since the query has no book filter; a later row with
	 * the same request_id replaces the earlier one.
	 */
	public void setDownloadQueue() {
		downloadedEntryMap = new HashMap<String, DownloadEntry>();
		Cursor cr = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION,
				"(status=? or status=? or status=?)", new String[]{"start_download","pause","pause_download"}, null);
		if (cr != null && cr.moveToFirst()) {
			do {
				DownloadEntry entry = new DownloadEntry();
				String targetId = cr.getString(cr.getColumnIndex("request_id"));
				String status = cr.getString(cr.getColumnIndex("status"));
				entry.request_id = targetId;
				entry.status = status;
				downloadedEntryMap.put(targetId, entry);
			} while (cr.moveToNext());
		}
		if (cr != null)
			cr.close();
	}
	
	/**
	 * Only meaningful after init and any reads, since rows can turn it on.
	 */
	public boolean isDownloadEnabled() {
		return isDownloadEnabled;
	}

	/**
	 * Holds guids only for static leaf items whose download state was checked by target id.
	 */
	public HashMap<String, ArrayList<String>> getTargetIdToGuidMap() {
		return targetIdToGuidMap;
	}

	/**
	 * Null until setDownloadedAssets runs, and null again if AssetManager reports no location.
	 */
	public String getBookPackagePath() {
		return bookPackagePath;
	}
}
