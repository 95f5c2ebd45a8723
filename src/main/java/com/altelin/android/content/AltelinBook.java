/*
 * Holds one book's metadata, its per-book access-info cache and in-memory new-content and download
 * state, and resolves the book's cover icon from its folder on disk. The path-based constructor
 * reads a bookpackage.json file, lets Gson parse it into a temporary instance and copies selected
 * fields across. The caller must then set the book folder with setBookFilePath, because
 * getBookIcon builds its icon lookup from that folder. The usage percentage is not part of the
 * JSON: it is read from the PRODUCTIVE_USAGE shared preferences, keyed by book id.
 */
package com.altelin.android.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.altelin.android.datamanagers.AccessInfoCacheBuilder;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AltelinBook {
	
	public static enum bookStatus {DEFAULT, NEWCONTENT, NEWBOOK};
	public static enum bookDownloadStatus {DEFAULT, DOWNLOAD, DOWNLOADING, PAUSE, COMPLETE, CANCELLED, ERROR};
	private String key;
	private String bookFilePath;
	/**
	 * Stays null until buildCache or AltelinCatalog.buildAccessinfoCache fills it, and the catalog
	 * treats null as "cache not built yet".
	 */
	private HashMap<String,AccessInfo> accessInfoCacheMap;
	/**
	 * Read only as a fallback in getDatabaseVersion. Gson fills it by field name when the JSON
	 * spells the key with a capital D, while the lowercase field covers the other spelling.
	 */
	private String DatabaseVersion;

	private String bookId;
	private String displayName;
	private String packageName;
	private String bookType;
	private String author;
	private String publisher;
	private String subject;
	private String academicClass;
	private String isbn;
	private String infoTimeStamp;
	private String infoUpdatedTimeStamp;
	private String databaseVersion;
	private boolean isAccessible;
	
	private long startDate;
	private long endDate;
	public boolean hasAssessments;
	
	private boolean hasNewContent = false;
	private int noOfNewContent = 0;
	
	private boolean hasNewAssessmentContent = false;
	private int noOfNewAssessmentContent = 0;
	
	private boolean isDownloading = false;
	private int bookDownloadingPercentage = 0;
	
	// Productive usage percentage, read from the PRODUCTIVE_USAGE preferences
	private int usagePercentage;

	//** Default empty book constructor **//
	public AltelinBook() {}
	
	/** Construct book with book path 
	 * @param bookPackageJsonFilePath **/
	public AltelinBook(Context mContext, String bookPackageJsonFilePath) {
		// The whole file is read into a string first, and Gson then builds a throwaway AltelinBook
		// from it.
		String catlogJsonString = getJsonString(bookPackageJsonFilePath);
		final Gson gson = new Gson();
		// Only the fields copied below reach this object. Timestamps, counters, download flags,
		// accessibility and the file path keep their defaults, so the caller has to set
		// bookFilePath afterwards.
		AltelinBook altelinBook = gson.fromJson(catlogJsonString, AltelinBook.class);

		
		this.setBookId(altelinBook.getBookId());
		this.setDisplayName(altelinBook.getDisplayName());
		this.setPackageName(altelinBook.getPackageName());
		this.setAuthor(altelinBook.getAuthor());
		this.setPublisher(altelinBook.getPublisher());
		this.setIsbn(altelinBook.getIsbn());
		this.setSubject(altelinBook.getSubject());
		this.setAcademicClass(altelinBook.getAcademicClass());
		this.setBookType(altelinBook.getBookType());
		// Must run after setBookId, because the preference lookup uses this.bookId as its key.
		this.setUsagePercentage(mContext);
		this.setStartDate(altelinBook.getStartDate());
		this.setEndDate(altelinBook.getEndDate());
		
		// A package without any database version gets "0", so getDatabaseVersion does not return
		// null for books built here.
		this.setDatabaseVersion(altelinBook.getDatabaseVersion() != null ? altelinBook.getDatabaseVersion() : "0");
	}
	
	/** Construct a book with only id and name set
	 * @param book_id, book_name**/
	public AltelinBook(Context mContext, String book_id, String book_name) {
		this.setBookId(book_id);
		this.setDisplayName(book_name);
		this.setPackageName("");
		this.setAuthor("");
		this.setPublisher("");
		this.setIsbn("");
		this.setSubject("");
		this.setAcademicClass("");
		this.setBookType("");
		// As in the other constructor, this runs after the id is set. For example, id "B1" reads
		// PRODUCTIVE_USAGE["B1"] and gets 0 when nothing is stored under that key.
		this.setUsagePercentage(mContext);
		this.setStartDate(0);
		this.setEndDate(0);
		this.setDatabaseVersion("0");
	}
	
	public HashMap<String,AccessInfo> getAccessInfoCacheMap() {
		return accessInfoCacheMap;
	}
	public void setAccessInfoCacheMap(HashMap<String,AccessInfo> accessInfoCacheMap) {
		this.accessInfoCacheMap = accessInfoCacheMap;
	}

	/**
	 * Always replaces any existing map, whereas AltelinCatalog.buildAccessinfoCache keeps a map
	 * that already exists unless an update is asked for.
	 */
	public void buildCache() {
		
		AccessInfoCacheBuilder aicb = new AccessInfoCacheBuilder();
		HashMap<String,AccessInfo> accessInfoCache = aicb.getCache(this.bookId);
		this.setAccessInfoCacheMap(accessInfoCache);
	}
	
	/**
	 * @return the databaseVersion
	 */
	public String getDatabaseVersion() {
		// Prefers the lowercase field and falls back to the capitalised one, so either JSON
		// spelling yields a version.
		return databaseVersion == null ? DatabaseVersion : databaseVersion;
	}

	/**
	 * @param databaseVersion the databaseVersion to set
	 */
	public void setDatabaseVersion(String databaseVersion) {
		this.databaseVersion = databaseVersion;
	}
	
	
	public boolean isAccessible() {
		return isAccessible;
	}

	public void setIsAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getIsbn() {
		return isbn;
	}
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getAcademicClass() {
		return academicClass;
	}
	public void setAcademicClass(String classValue) {
		this.academicClass = classValue;
	}
	public String getBookType() {
		return bookType;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public String getIcon() {
		// A fixed file name, used by getBookIcon both as the file to open inside the chosen icons
		// folder and as the drawable's source name.
		return "cover.png";
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public long getStartDate() {
		return startDate;
	}
	public void setStartDate(final long startDate) {
		this.startDate = startDate;
	}
	public long getEndDate() {
		return endDate;
	}
	public void setEndDate(final long endDate) {
		this.endDate = endDate;
	}
	public String getBookFilePath() {
		return bookFilePath;
	}
	public void setBookFilePath(final String bookFilePath) {
		this.bookFilePath = bookFilePath;
	}

	public int getUsagePercentage() {
		// Re-reads the preference on every call through the application context, so the returned
		// value and the cached field track whatever was saved last, not the value from
		// construction time.
		SharedPreferences prefs = IgnitorApplication.getContext().getSharedPreferences("PRODUCTIVE_USAGE", Context.MODE_PRIVATE);
		usagePercentage = prefs.getInt(this.bookId, 0);
		return usagePercentage;
	}

	public void setUsagePercentage(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("PRODUCTIVE_USAGE", Context.MODE_PRIVATE);
		this.usagePercentage = prefs.getInt(this.bookId, 0);
	}

	public boolean isHasNewContent() {
		return hasNewContent;
	}

	public void setHasNewContent(boolean hasNewContent) {
		this.hasNewContent = hasNewContent;
	}

	public int getNoOfNewContent() {
		return noOfNewContent;
	}

	public void setNoOfNewContent(int noOfNewContent) {
		this.noOfNewContent = noOfNewContent;
	}

	public boolean isHasNewAssessmentContent() {
		return hasNewAssessmentContent;
	}

	public void setHasNewAssessmentContent(boolean hasNewAssessmentContent) {
		this.hasNewAssessmentContent = hasNewAssessmentContent;
	}

	public int getNoOfNewAssessmentContent() {
		return noOfNewAssessmentContent;
	}

	public void setNoOfNewAssessmentContent(int noOfNewAssessmentContent) {
		this.noOfNewAssessmentContent = noOfNewAssessmentContent;
	}
	
	public void setHasAssessments(final boolean hasAssessments){
		this.hasAssessments = hasAssessments;
	}
	
	public int getBookDownloadingPercentage() {
		return bookDownloadingPercentage;
	}

	public void setBookDownloadingPercentage(int bookDownloadingPercentage) {
		this.bookDownloadingPercentage = bookDownloadingPercentage;
	}


	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	
	public String getInfoTimeStamp() {
		return infoTimeStamp;
	}

	public void setInfoTimeStamp(String timeStamp) {
		this.infoTimeStamp = timeStamp;
	}
	
	public String getInfoUpdatedTimeStamp() {
		return infoUpdatedTimeStamp;
	}

	public void setInfoUpdatedTimeStamp(String infoUpdatedTimeStamp) {
		this.infoUpdatedTimeStamp = infoUpdatedTimeStamp;
	}
	
	
	private String getJsonString(String absFilePath){
		File jsonCatalogFileLocation = new File(absFilePath);
    	FileInputStream jsonCatalogFileLocationStream = null;
    	// The buffer is sized from File.length(), so a missing file gives a zero-length array and
    	// an empty string.
    	byte[] bytes = new byte[(int) jsonCatalogFileLocation.length()];
    	try
    	{
    		//read content from the file
    		jsonCatalogFileLocationStream = new FileInputStream(jsonCatalogFileLocation);
    		// A single read call fills the buffer.
    		jsonCatalogFileLocationStream.read(bytes);
    	}catch (FileNotFoundException e) {
    		e.printStackTrace();
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	}
    	finally
    	{
    		if (jsonCatalogFileLocationStream != null) {
   			 try {
   				jsonCatalogFileLocationStream.close();
   			 } catch (IOException e) {
   				e.printStackTrace();
   			 }
    		}

    	}
    	// The bytes are decoded with the platform default charset.
    	return  new String(bytes);
	}

	public Drawable getBookIcon(){
		String iconsDirAbsPath = getIconsDir();
		Drawable icon = null;
		try {
			// If cover.png is absent from the chosen folder, the FileNotFoundException is caught
			// below and the method returns null.
			InputStream ims = new FileInputStream(new File(iconsDirAbsPath,this.getIcon()));
			try {
				// The inner finally closes the stream whether or not decoding succeeds.
				icon = Drawable.createFromStream(ims, this.getIcon());
			} finally {
				try {
					ims.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}

	/** Picks the best existing icon folder for the screen density, falling back to the icons root */
	private String getIconsDir() {
        // Tiers are tried from highest to lowest, and each is considered only when the device
        // density reaches it. For example, a 480 dpi device skips xxxhdpi (640) and tries xxhdpi,
        // xhdpi, hdpi, mdpi and ldpi in turn, returning the first folder that exists.
        DisplayMetrics displayMetrics = IgnitorApplication.getContext().getResources().getDisplayMetrics();
        String iconFolder = this.getBookFilePath() + "/icons";
        
        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            String xxxhdpiFolder = iconFolder + "/drawables_xxxhdpi";
            File xxxhdpiFolderFile = new File(xxxhdpiFolder);
            if (xxxhdpiFolderFile.exists()) {
                return xxxhdpiFolder;
            }
        }
        
        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            String xxhdpiFolder = iconFolder + "/drawables_xxhdpi";
            File xxhdpiFolderFile = new File(xxhdpiFolder);
            if (xxhdpiFolderFile.exists()) {
                return xxhdpiFolder;
            }
        }
        
        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            String xhdpiFolder = iconFolder + "/drawables_xhdpi";
            File xhdpiFolderFile = new File(xhdpiFolder);
            if (xhdpiFolderFile.exists()) {
                return xhdpiFolder;
            }
        }

        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            String hdpiFolder = iconFolder + "/drawables_hdpi";
            File hdpiFolderFile = new File(hdpiFolder);
            if (hdpiFolderFile.exists()) {
                return hdpiFolder;
            }
        }

        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
            String mdpiFolder = iconFolder + "/drawables_mdpi";
            File mdpiFolderFile = new File(mdpiFolder);
            if (mdpiFolderFile.exists()) {
                return mdpiFolder;
            }
        }

        if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_LOW) {
            String ldpiFolder = iconFolder + "/drawables_ldpi";
            File ldpiFolderFile = new File(ldpiFolder);
            if (ldpiFolderFile.exists()) {
                return ldpiFolder;
            }
            // subject_icons is checked only inside the LOW branch, so a device below 120 dpi goes
            // straight to the icons root.
            String subjectIconsFolder = iconFolder + "/subject_icons";
            File subjectIconsFolderFile = new File(subjectIconsFolder);
            if (subjectIconsFolderFile.exists()) {
                return subjectIconsFolder;
            }
        }

        // Used when no density folder exists. cover.png is then expected directly under icons.
        return iconFolder;
    }

}
