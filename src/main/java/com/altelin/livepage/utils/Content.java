package com.altelin.livepage.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.RectF;

import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.ContentConstant.ContentTypes;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An item of a live page: a row of the book's table of contents under a live-page chapter (an
 * audio, a video, a web link, a glossary word, ...). Its "extras" JSON may place it on the page:
 * "page" (the PDF page, from 1) and "hs_rect" ([left, top, right, bottom] in PDF points from the
 * page's top-left corner) make it a hotspot there. The same extras are what a third-party item
 * hands to its app.
 */
public class Content {

	/** The row's show_in_live_page: the item's tool tip shows when its page opens. */
	public boolean showInLivePage;
	/** Set once the item's tool tip was shown on its page's first display. */
	public boolean isHsInitialToolTipShown;

	private final String logicalPath;
	private final String displayName;
	private final ContentTypes contentType;
	private final String guid;
	private final String targetId;
	private final String parentGuid;
	private final String bookId;
	private final String glossaryMeaning;
	private final String extras;
	private final int page;
	private final RectF hsRect;
	private String src;
	private String physicalPath;
	private String isStreamable;
	private boolean isPackage;
	private boolean toolTipShowing;
	private ProgressDialog progressDialog;

	public Content(String logicalPath, String displayName, String classType, String guid, String targetId,
			String parentGuid, String bookId, String src, String isStreamable, String glossaryMeaning,
			String extras, boolean showInLivePage) {
		this.logicalPath = logicalPath;
		this.displayName = displayName;
		this.contentType = ContentConstant.CONTENT_TYPES_MAP.get(classType);
		this.guid = guid;
		this.targetId = targetId;
		this.parentGuid = parentGuid;
		this.bookId = bookId;
		this.src = src == null ? "" : src;
		this.physicalPath = this.src;
		this.isStreamable = isStreamable == null ? "false" : isStreamable;
		this.glossaryMeaning = glossaryMeaning;
		this.extras = extras;
		this.showInLivePage = showInLivePage;
		int p = 0;
		RectF r = null;
		try {
			JSONObject json = new JSONObject(extras);
			p = json.optInt("page", 0);
			JSONArray a = json.optJSONArray("hs_rect");
			if (a != null && a.length() == 4) {
				r = new RectF((float) a.getDouble(0), (float) a.getDouble(1), (float) a.getDouble(2),
						(float) a.getDouble(3));
			}
		} catch (Exception e) {
			// no extras, or not JSON: the item is not placed on a page
		}
		this.page = p;
		this.hsRect = r;
	}

	/** The item as a file the live page opens: its logical uri and its name. */
	public static class ExternalFile {
		private final String uri;
		private final String displayName;

		ExternalFile(String uri, String displayName) {
			this.uri = uri;
			this.displayName = displayName;
		}

		public String getUri() {
			return uri;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	public Object getData() {
		return new ExternalFile(logicalPath, displayName);
	}

	public ContentTypes getContentType() {
		return contentType;
	}

	public String getLogicalPath() {
		return logicalPath;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getGuid() {
		return guid;
	}

	public String getTargetId() {
		return targetId;
	}

	String getParentGuid() {
		return parentGuid;
	}

	public String getBookId() {
		return bookId;
	}

	public String getGlossaryMeaning() {
		return glossaryMeaning;
	}

	public String getThirdPartyExtras() {
		return extras;
	}

	/** The PDF page (from 1) the item is on; 0 when it is on none. */
	public int getPage() {
		return page;
	}

	/** The item's area on its page in PDF points, or null. */
	public RectF getHsRect() {
		return hsRect;
	}

	/** True for an item with an area on its page. */
	public boolean isHotspot() {
		return hsRect != null;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	/** The file to play: src until the downloaded asset's path is set. */
	public String getPhysicalPath() {
		return physicalPath;
	}

	public void setPhysicalPath(String physicalPath) {
		this.physicalPath = physicalPath;
	}

	/** "true" for a streamed video. */
	public String getIsStreamable() {
		return isStreamable;
	}

	public boolean isPackage() {
		return isPackage;
	}

	public void setIsPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}

	public boolean isToolTipShowing() {
		return toolTipShowing;
	}

	public void setToolTipShowing(boolean toolTipShowing) {
		this.toolTipShowing = toolTipShowing;
	}

	public void showProgressDailog(Activity activity, String message) {
		removeProgressDialog();
		progressDialog = ProgressDialog.show(activity, null, message, true, true);
	}

	public void removeProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}
}
