package com.altelin.livepage.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import c3.e1.w0.NCIS;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.ignitor.StoreFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A live-page item of a book (class "live-page"): its .elp file and, beside it, the PDF it shows
 * (same name, .pdf). The chapter is pages startPage..endPage of that PDF (from 1); the row's extras
 * may give "start_page" and "end_page", else the chapter starts on page 1 and endPage is 0 until
 * the PDF's page count is known. Several chapters may show parts of one PDF.
 */
public class Chapter {

	private final String guid;
	private final String logicalPath;
	private final String bookId;
	private final String targetId;
	private final String src;
	private final DisplayName displayName;
	private final int chapterIndex;
	private int startPage;
	private int endPage;
	private String physicalPath;
	private String parentPath;
	private boolean resolved;

	Chapter(Content row, int chapterIndex) {
		this.guid = row.getGuid();
		this.logicalPath = row.getLogicalPath();
		this.bookId = row.getBookId();
		this.targetId = row.getTargetId();
		this.src = row.getSrc();
		this.displayName = new DisplayName(row.getDisplayName());
		this.chapterIndex = chapterIndex;
		this.startPage = 1;
		this.endPage = 0;
		try {
			org.json.JSONObject json = new org.json.JSONObject(row.getThirdPartyExtras());
			startPage = Math.max(1, json.optInt("start_page", 1));
			endPage = Math.max(0, json.optInt("end_page", 0));
		} catch (Exception e) {
			// no page range given: the whole PDF
		}
	}

	public String getGuid() {
		return guid;
	}

	public String getLogicalPath() {
		return logicalPath;
	}

	public String getBookId() {
		return bookId;
	}

	public DisplayName getDisplayName() {
		return displayName;
	}

	/** The chapter's position in the book's list of live pages, from 1. */
	public int getChapterIndex() {
		return chapterIndex;
	}

	public int getStartPage() {
		return startPage;
	}

	/** 0 while not known. */
	public int getEndPage() {
		return endPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	public boolean isPageInChapter(int pageNum) {
		return pageNum >= startPage && pageNum <= (endPage == 0 ? startPage : endPage);
	}

	/** Which download the chapter's files come in, and which file: chapters alike share a PDF. */
	public String getFileKey() {
		return targetId + "|" + src;
	}

	/** Where the launcher found the chapter's .elp file (the one this screen was opened with). */
	public void setPhysicalPath(String physicalPath, String parentPath) {
		this.physicalPath = physicalPath;
		this.parentPath = parentPath;
		this.resolved = true;
	}

	/** The chapter's .elp file: its downloaded asset's folder and src; null when not downloaded. */
	public String getPhysicalPath() {
		if (!resolved) {
			AssetMetadata metadata = AssetManager.getInstance().getMetadata(logicalPath, bookId);
			if (metadata != null) {
				physicalPath = metadata.getParentPath() + metadata.getSrc();
				parentPath = metadata.getParentPath();
			}
			resolved = metadata != null;
		}
		return physicalPath;
	}

	/** The folder the chapter's files were downloaded to, or null for the current content folder. */
	public String getParentPath() {
		getPhysicalPath();
		return parentPath;
	}

	/** The PDF beside the .elp file, or null when not downloaded. */
	public String getPdfPath() {
		return pdfPathOf(getPhysicalPath());
	}

	public static String pdfPathOf(String physicalPath) {
		if (physicalPath == null) {
			return null;
		}
		return physicalPath.endsWith(".elp") ? physicalPath.substring(0, physicalPath.length() - 4) + ".pdf"
				: physicalPath;
	}

	/** True when the chapter's PDF can be read (as is, or through the folder's key table). */
	public boolean isDownloaded() {
		String pdf = getPdfPath();
		if (pdf == null) {
			return false;
		}
		try {
			InputStream in = NCIS.getNCIS(new File(pdf), com.altelin.ignitor.application.IgnitorApplication.getContext(),
					parentPath);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Tells the reader to fetch the chapter first: a button to go back and one to download it. */
	public void showDownloadOption(final Activity activity, String message, int backLabel, int downloadLabel) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setNegativeButton(backLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton(downloadLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AssetManager.getInstance().fetchDownloadUrl(
								new AssetManager.AssetInfo(targetId, bookId, logicalPath, guid, false));
						dialog.dismiss();
					}
				}).show();
	}

	/** The chapter is not licensed: one button jumps to a page the reader may open, one buys it. */
	public void showBuyOption(Activity activity, int message, int jumpLabel, int buyLabel,
			DialogInterface.OnClickListener jump, DialogInterface.OnClickListener buy) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(jumpLabel, jump)
				.setNegativeButton(buyLabel, buy).show();
	}

	/** Opens the store at the book's page. */
	public void startStoreActivity(Context context, String bookId) {
		Intent store = new Intent(context, StoreFragmentActivity.class);
		store.putExtra("STORE_URL_EXTENSION", "/product_by_guid/" + bookId);
		context.startActivity(store);
	}
}
