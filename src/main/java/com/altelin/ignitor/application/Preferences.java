/*
 * Keeps a single shared wrapper around Android SharedPreferences with typed getters and setters
 * for login state, license agreement, profile, purchase time and per-book reading positions. Both
 * getInstance overloads build the instance from the application context and call Initialize on
 * every call, which points mPrefs at a store named by the "altelin_id" entry of the USER_INFO
 * file, or at the default store when that entry is missing or empty. Every accessor reads and
 * writes through mPrefs, so a value written before Initialize switches stores cannot be read
 * afterwards. Per-book keys join a prefix, "#" and the book id.
 */
package com.altelin.ignitor.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class Preferences {

	public static final String STAY_SIGNED_IN = "STAY_SIGNED_IN";
	private static final String TIMES_URL = "TIMES_URL";
	private static final String USER_PROFILE_NAME = "USER_PROFILE_NAME";
	private static final String USER_PROFILE_IMAGE_URL = "USER_PROFILE_IMAGE_URL";
	private static final String USER_PROFILE_GRADE = "USER_PROFILE_GRADE";
	private static final String STORE_URL = "STORE_URL";
	private static final String LAST_CONTENT_PURCHASED = "LAST_CONTENT_PURCHASED";
	/**
	 * The stored key is "IS_AGREE", not the constant's name; values already on a device are found
	 * only by this exact string, so changing it makes earlier agreements unreadable.
	 */
	private static final String IS_AGREED = "IS_AGREE";
	private static final String EMAIL = "EMAIL";
	private static final String MOBILE = "MOBILE";
	private static final String AUTOLOGIN_TOKEN = "AUTOLOGIN_TOKEN";

	public static final String FIRST_LOGIN_ATTEMPT = "FIRST_LOGIN_ATTEMPT";
	public static final String LAST_SELECTED_COURSE_POSITION = "LAST_SELECTED_COURSE_POSITION";
	
	private static final String LAST_READ_BOOK_ID = "LAST_READ_BOOK_ID";
	
	private static final String IS_MYLESTONE_LOGIN = "IS_MYLESTONE_LOGIN";
	
	
	public static final String IS_PASSWORD_CHANGED="IS_PASSWORD_CHANGED";
	
	private static final String USER_AGREEMENT_DISPLAY="USER_AGREEMENT_DISPLAY";
	
	private static final String ALTELIN_ID="ALTELIN_ID";
	
	private static final String DEVICE_ID="DEVICE_ID";

	/**
	 * The key text differs from the constant name; as with the other keys, the string itself is
	 * what is stored on disk.
	 */
	private static final String EPUB_CHAPTER_POSITION = "LAST_SELECTED_CHAPTER_EPUB";
	
	private static final String EPUB_TOPIC_POSITION = "LAST_READ_TOPIC_EPUB";
	
	// Key prefix for the selected PDF topic of a book
	private static final String PDF_TOPIC="PDF_TOPIC";
	
	/**
	 * Shared by both getInstance overloads and replaced only when reset is true or it is still
	 * null.
	 */
	private static Preferences mInstance;
	private Context mContext;
	private SharedPreferences mPrefs;
	private String mAltelinId;

	private Preferences(Context ctx) {
		mContext = ctx;
	}

	/**
	 * With reset true a new instance is always created; either way Initialize runs, so the backing
	 * store matches whatever USER_INFO holds at this moment.
	 */
	public static Preferences getInstance(Context ctx, boolean reset) {
		if(reset || mInstance == null) {
			mInstance = new Preferences(ctx.getApplicationContext());
		}
		mInstance.Initialize(ctx);
		return mInstance;
	}
	
	public static Preferences getInstance(Context ctx) {
		if(mInstance == null) {
			mInstance = new Preferences(ctx.getApplicationContext());
		}
		mInstance.Initialize(ctx);
		return mInstance;
	}

	// Uses a per-user preference file when an altelin id is stored, otherwise the default one
	public void Initialize(Context ctx){
		this.mContext = ctx.getApplicationContext();
		SharedPreferences pref = ctx.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE);
		String altelin_id = pref.getString("altelin_id", null);
		// A null or empty id both mean no user, so the default store is used.
		if(altelin_id == null || altelin_id.isEmpty()){
			mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		}else{
			// The id itself is the file name, so each id gets its own separate set of values.
			mPrefs = ctx.getSharedPreferences(altelin_id, Context.MODE_PRIVATE);
		}
	}
	
	public void writePreference(String key, String value) {
		Editor editor = mPrefs.edit();
		editor.putString(key, value);
		// apply updates memory at once and writes to disk in the background, reporting no failure.
		editor.apply();
	}

	public void writePreference(String key, boolean value) {
		Editor editor = mPrefs.edit();
		editor.putBoolean(key, value);
		editor.apply();

	}
	
	public void writePreference(String key, int value) {
		Editor editor = mPrefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public String getString(String setting, String defaultValue) {
		return mPrefs.getString(setting, defaultValue);
	}

	public boolean getBoolean(String setting, boolean defaultValue) {
		return mPrefs.getBoolean(setting, defaultValue);
	}

	public boolean getIsLicenseAgreed() {
		return mPrefs.getBoolean(IS_AGREED, false);
	}

	public void setIsLicenseAgreed(boolean isLicenseAgreed) {
		Editor editor = mPrefs.edit();
		editor.putBoolean(IS_AGREED, isLicenseAgreed);
		editor.apply();
	}

	public long getPrevLastPurchaseTime() {
		// Returns 0 when no purchase time has been stored.
		return mPrefs.getLong(LAST_CONTENT_PURCHASED, 0);
	}

	public void setLastPurchaseTime(long latestPurchaseTime) {
		Editor editor = mPrefs.edit();
		editor.putLong(LAST_CONTENT_PURCHASED, latestPurchaseTime);
		editor.apply();
	}

	public void setTimesUrl(String timesUrl)    {
		writePreference(TIMES_URL, timesUrl);
	}

	public String getTimesUrl() {
		return mPrefs.getString(TIMES_URL, "");
	}

	public String getAutologinToken() {
		return mPrefs.getString(AUTOLOGIN_TOKEN, "" );
	}

	public void setAutologinToken(String token) {
		Editor editor = mPrefs.edit();
		editor.putString(AUTOLOGIN_TOKEN, token);
		// Unlike most setters this uses commit, which writes synchronously and returns a success
		// flag that is ignored here.
		editor.commit();
	}
	public void setIsPasswordChanged(boolean value) {
		writePreference(IS_PASSWORD_CHANGED, value);
	}
	public boolean getIsPasswordChanged() {
		return mPrefs.getBoolean(IS_PASSWORD_CHANGED, false);
	}
	
	public void setFirstLoginAttempt(boolean value) {
		writePreference(FIRST_LOGIN_ATTEMPT, value);
	}
	
	public boolean getFirstLoginAttempt() {
		// Defaults to true, so a fresh store reports a first attempt until false is written.
		return mPrefs.getBoolean(FIRST_LOGIN_ATTEMPT, true);
	}
	
	public void setUserAgreementDisplay(String userId, boolean value) {
		// userId is joined to the suffix with no separator, and getUserAgreementDisplay must build
		// the same key.
		writePreference(userId + USER_AGREEMENT_DISPLAY, value);
	}
	public boolean getUserAgreementDisplay(String userId) {
		// Defaults to true, meaning the agreement is shown until a false value is stored for this
		// user.
		return mPrefs.getBoolean(userId + USER_AGREEMENT_DISPLAY, true);
	}
	
	public int getLastSelectedCoursePosition() {
		// -1 means no course has been selected yet.
		return mPrefs.getInt(LAST_SELECTED_COURSE_POSITION, -1);
	}
	public void setLastSelectedCoursePosition(int pos) {
		writePreference(LAST_SELECTED_COURSE_POSITION, pos);
	}
	
	
	public void setEpubChapterPosition(String bookId,int epubChapClickedPos){
		// For book id "42" the key is "LAST_SELECTED_CHAPTER_EPUB#42"; getEpubChapterPosition
		// builds the same key to read it back.
		writePreference(EPUB_CHAPTER_POSITION + "#" + bookId, epubChapClickedPos);
	}
	
	
	/********************************************************************************************
	 -: Store Selected Topic for PDF Topics 
	 *********************************************************************************************
	
	 **/
	public void setPdfTopic(String bookId,String topicId){
		// The key ends with "#", e.g. "PDF_TOPIC#42#", and getPdfTopic must match it exactly.
		writePreference(PDF_TOPIC + "#" + bookId+"#", topicId);
	}
	
	
	public String getPdfTopic(String bookId){
		// Returns the fixed string "nothingthingno" instead of null when no topic is stored, so
		// callers compare against that value.
		return mPrefs.getString(PDF_TOPIC + "#" + bookId+"#", "nothingthingno");
	}
	
	
	public void setEpubTopicPosition(String bookId,String chapterName,String lastReadTopic){
		// The chapter name is normalized, so " Chapter 1: Intro " becomes "chapter1intro" and the
		// key is "LAST_READ_TOPIC_EPUB#42#chapter1intro".
		writePreference(EPUB_TOPIC_POSITION + "#" + bookId+ "#" + trimString(chapterName),lastReadTopic);
	}
	
	public String trimString(String mString){
    	// [^\w] removes everything except letters, digits and underscores; a null argument throws
    	// NullPointerException.
    	return mString.trim().toLowerCase().replaceAll("[^\\w]", "");
    }
	
	public String getEpubTopicPosition(String bookId,String chapterName){
		// Repeats trimString inline; both must stay identical or stored topics will not be found.
		chapterName = chapterName.trim().toLowerCase().replaceAll("[^\\w]", "");
		// Returns null when no topic is stored for this chapter.
		return mPrefs.getString(EPUB_TOPIC_POSITION + "#" + bookId+ "#" + chapterName,null);
	}
	
	/**
	 * Last selected chapter position for the given book, 0 if none is stored.
	 */
	public int getEpubChapterPosition(String bookId){
		return mPrefs.getInt(EPUB_CHAPTER_POSITION + "#" + bookId, 0);
	}
	
	public void setDeviceId(String deviceId) {
		Editor editor = mPrefs.edit();
		editor.putString(DEVICE_ID, deviceId);
		editor.apply();
	}
	
	public String getDeviceId() {
		return mPrefs.getString(DEVICE_ID, "");
	}
	
	
public void setAltelinId(String edutorid) {
	Editor editor = mPrefs.edit();
	// This writes "ALTELIN_ID" into the current store. Initialize reads "altelin_id" from USER_INFO,
	// so this call does not change which store is used.
	editor.putString(ALTELIN_ID, edutorid);
	editor.apply();
	}
	
	public String getAltelinId() {
		// Reads from the store currently selected, returning "" when unset.
		return mPrefs.getString(ALTELIN_ID, "");
	}
	
	public void setLastReadBookId(String bookId) {
		Editor editor = mPrefs.edit();
		editor.putString(LAST_READ_BOOK_ID, bookId);
		editor.apply();
	}
	
	public String getLastReadBookId() {
		return mPrefs.getString(LAST_READ_BOOK_ID, "");
	}
	
	public void setIsMylestoneLogin(boolean isMylestone) {
		Editor editor = mPrefs.edit();
		editor.putBoolean(IS_MYLESTONE_LOGIN, isMylestone);
		editor.apply();
	}
	
	public boolean getIsMylestoneLogin(){
		return mPrefs.getBoolean(IS_MYLESTONE_LOGIN, false);
	}
	
	public void setUserProfileImageURL(String imageUrl){
		Editor editor = mPrefs.edit();
		editor.putString(USER_PROFILE_IMAGE_URL, imageUrl);
		editor.apply();
	}
	public String getUserProfileImageURL(){
        // Defaults to null, unlike the other string getters, which default to "".
        return  mPrefs.getString(USER_PROFILE_IMAGE_URL, null);
    }
	
}
