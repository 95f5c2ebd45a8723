package com.altelin.ignitor.application;

import android.view.View;

import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One node of a book's table of contents. Structural rows (chapter, topic, sub-topic, ...) are the
 * node's children; every other row hangs on it as an asset, and the assets are also kept in one
 * list per content class ("live-page", "video-lecture", ...), in the order they were added. A
 * class list is null while the node has no asset of that class.
 * Identity is the object itself: two items with the same guid are different nodes.
 */
public class ContentItem {

	private String name;
	private String uri;
	private String dataUri;
	private String icon;
	private String type;
	private ContentConstant.ContentTypes classType;
	private String guid;
	private String parentGuid;
	private String targetId;
	private String bookId;
	private String filePath;
	private String parentPath;
	private FileType fileType;
	private String extras;
	private String contentPassword;

	private ContentItem parentNode;
	private final ArrayList<ContentItem> childrenArrayList = new ArrayList<ContentItem>();
	private final ArrayList<ContentItem> assetArrayList = new ArrayList<ContentItem>();
	private final HashMap<String, ArrayList<ContentItem>> assetsByType = new LinkedHashMap<String, ArrayList<ContentItem>>();

	private boolean accessible;
	private boolean downloaded;
	private boolean completelyDownloaded = true;
	private final HashMap<String, String> downloadIds = new HashMap<String, String>();
	private boolean isPackage;
	private boolean streamable;
	private boolean fromStaticContentProvider;
	private boolean newContent;
	private int noOfNewContent;
	private boolean content;
	private boolean assessment;
	private boolean homeWork;
	private boolean showInLivePage;
	private boolean showInToc;

	private boolean testAttempted;
	private long firstAttemptModifiedTime;
	private int rightAnswersCount;
	private int wrongAnswersCount;
	private int naAnswersCount;
	/** Scores show unless the paper holds them back for some hours (the lists then set this). */
	private boolean showTestScores = true;
	private float productiveUsage;

	private View row;
	private View tocElementView;
	private ArrayList<View> primaryAssetView;
	private ArrayList<View> secondaryAssetGridView;
	private ArrayList<View> secondaryAssetVerticalView;

	public ContentItem() {
	}

	// ---- tree

	public ArrayList<ContentItem> getChildrenArrayList() {
		return childrenArrayList;
	}

	public ArrayList<ContentItem> getAssetArrayList() {
		return assetArrayList;
	}

	public void addChild(ContentItem child) {
		childrenArrayList.add(child);
	}

	/**
	 * Adds the asset to the node's assets and to the list of its content class (its type, in
	 * lower case).
	 */
	public void addAsset(ContentItem asset) {
		assetArrayList.add(asset);
		if (asset.getType() != null) {
			String key = asset.getType().toLowerCase();
			ArrayList<ContentItem> list = assetsByType.get(key);
			if (list == null) {
				list = new ArrayList<ContentItem>();
				assetsByType.put(key, list);
			}
			list.add(asset);
		}
	}

	public int getNoOfChildren() {
		return childrenArrayList.size();
	}

	public int getNoOfAssets() {
		return assetArrayList.size();
	}

	public ContentItem getParentNode() {
		return parentNode;
	}

	public void setParentNode(ContentItem parentNode) {
		this.parentNode = parentNode;
	}

	/** The assets of one content class, e.g. "live-page"; null when the node has none. */
	public ArrayList<ContentItem> getPrimaryAssetList(String type) {
		return type == null ? null : assetsByType.get(type.toLowerCase());
	}

	public ArrayList<ContentItem> getLivePageList() {
		return getPrimaryAssetList("live-page");
	}

	public ArrayList<ContentItem> getHeaderList() {
		return getPrimaryAssetList("header");
	}

	public ArrayList<ContentItem> getThirdPartyList() {
		return getPrimaryAssetList("thirdparty");
	}

	public ArrayList<ContentItem> getVideoLectureList() {
		return getPrimaryAssetList("video-lecture");
	}

	public ArrayList<ContentItem> getAnimationList() {
		return getPrimaryAssetList("animation");
	}

	public ArrayList<ContentItem> getTspList() {
		return getPrimaryAssetList("tsp");
	}

	public ArrayList<ContentItem> getActivityList() {
		return getPrimaryAssetList("activity");
	}

	public ArrayList<ContentItem> getConceptMapList() {
		return getPrimaryAssetList("concept-map");
	}

	public ArrayList<ContentItem> getWebLinkList() {
		return getPrimaryAssetList("weblink");
	}

	public ArrayList<ContentItem> getTextBookList() {
		return getPrimaryAssetList("text-book");
	}

	public ArrayList<ContentItem> getAudioBookList() {
		return getPrimaryAssetList("audio");
	}

	public ArrayList<ContentItem> getImageGalleryList() {
		return getPrimaryAssetList("image-gallery");
	}

	public ArrayList<ContentItem> getIcFlashcardList() {
		return getPrimaryAssetList("ic-flashcard");
	}

	public ArrayList<ContentItem> getIcImageGalleryList() {
		return getPrimaryAssetList("ic-imagegallery");
	}

	public ArrayList<ContentItem> getIcConceptMapList() {
		return getPrimaryAssetList("ic-conceptmap");
	}

	public ArrayList<ContentItem> getIcMatchtheitemList() {
		return getPrimaryAssetList("ic-matchtheitem");
	}

	public ArrayList<ContentItem> getIcNametheImageList() {
		return getPrimaryAssetList("ic-nametheimage");
	}

	public ArrayList<ContentItem> getAssessmentQuizList() {
		return getPrimaryAssetList("assessment-quiz");
	}

	public ArrayList<ContentItem> getPowerPointList() {
		return getPrimaryAssetList("power-point");
	}

	public ArrayList<ContentItem> getSummaryList() {
		return getPrimaryAssetList("summary");
	}

	public ArrayList<ContentItem> getKnowDiscoveryList() {
		return getPrimaryAssetList("know-discovery");
	}

	public ArrayList<ContentItem> getLearnObjectivesList() {
		return getPrimaryAssetList("learn-objectives");
	}

	public ArrayList<ContentItem> getAdditionalResourceList() {
		return getPrimaryAssetList("additional-resource");
	}

	public ArrayList<ContentItem> getWorkSheetList() {
		return getPrimaryAssetList("worksheet");
	}

	public ArrayList<ContentItem> getClassRoomQuestions() {
		return getPrimaryAssetList("classroom-questions");
	}

	public ArrayList<ContentItem> getHomeWorkList() {
		return getPrimaryAssetList("homework");
	}

	public ArrayList<ContentItem> getAssessmentPracticeTestList() {
		return getPrimaryAssetList("assessment-practice-tests");
	}

	public ArrayList<ContentItem> getAssessmentMockList() {
		return getPrimaryAssetList("assessment-mock");
	}

	public ArrayList<ContentItem> getAssessmentIITList() {
		return getPrimaryAssetList("assessment-iit");
	}

	public ArrayList<ContentItem> getAssessmentInstituteList() {
		return getPrimaryAssetList("assessment-insti-tests");
	}

	public ArrayList<ContentItem> getFacultyNotesList() {
		return getPrimaryAssetList("faculty-notes");
	}

	public ArrayList<ContentItem> getPracticeQuestionsList() {
		return getPrimaryAssetList("practice-questions");
	}

	public ArrayList<ContentItem> getQuestionsList() {
		return getPrimaryAssetList("question");
	}

	// ---- identity and paths

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/** The book-scoped uri, "/" + book id + uri. */
	public void setDataUri(String dataUri) {
		this.dataUri = dataUri;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** The class column text, e.g. "chapter" or "live-page". */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ContentConstant.ContentTypes getClassType() {
		return classType;
	}

	public void setClassType(ContentConstant.ContentTypes classType) {
		this.classType = classType;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getParentGuid() {
		return parentGuid;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	public String getTargetId() {
		return targetId;
	}

	public void settargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getContentPassword() {
		return contentPassword;
	}

	public void setContentPassword(String contentPassword) {
		this.contentPassword = contentPassword;
	}

	// ---- state

	/**
	 * A node is accessible when it is licensed itself or lies under a licensed node: a licence for
	 * the book or a chapter covers everything below it.
	 */
	public boolean isAccessible() {
		return accessible || (parentNode != null && parentNode.isAccessible());
	}

	public void setIsAccessible(boolean accessible) {
		this.accessible = accessible;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/** True until one asset below the node is found not downloaded. */
	public boolean isCompletelyDownloaded() {
		return completelyDownloaded;
	}

	public void setCompletelyDownloaded(boolean completelyDownloaded) {
		this.completelyDownloaded = completelyDownloaded;
	}

	/** The downloads below this node: download id to the folder it was stored in. */
	public HashMap<String, String> getDownloadIds() {
		return downloadIds;
	}

	public void addDownloadId(String id, String parentPath) {
		downloadIds.put(id, parentPath);
	}

	public int getDownloadCount() {
		return downloadIds.size();
	}

	public boolean isPackage() {
		return isPackage;
	}

	public void setPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}

	public boolean isStreamable() {
		return streamable;
	}

	public void setIsStreamable(boolean streamable) {
		this.streamable = streamable;
	}

	public boolean isFromStaticContentProvider() {
		return fromStaticContentProvider;
	}

	public void setFromStaticContentProvider(Boolean fromStaticContentProvider) {
		this.fromStaticContentProvider = fromStaticContentProvider;
	}

	public boolean isNewContent() {
		return newContent;
	}

	public void setNewContent(boolean newContent) {
		this.newContent = newContent;
	}

	/** How many new items lie below this node. */
	public int getNoOfNewContent() {
		return noOfNewContent;
	}

	public void setNoOfNewContent(int noOfNewContent) {
		this.noOfNewContent = noOfNewContent;
	}

	public void setContent(boolean content) {
		this.content = content;
	}

	public void setAssessment(boolean assessment) {
		this.assessment = assessment;
	}

	public void setHomeWork(boolean homeWork) {
		this.homeWork = homeWork;
	}

	public void setShowInLivePage(boolean showInLivePage) {
		this.showInLivePage = showInLivePage;
	}

	public void setShowInToc(boolean showInToc) {
		this.showInToc = showInToc;
	}

	// ---- test results

	public boolean isTestAttempted() {
		return testAttempted;
	}

	public void setTestAttempted() {
		this.testAttempted = true;
	}

	/** When the shown attempt was last modified, as stored with the result (seconds). */
	public long getTestAttemptedTime() {
		return firstAttemptModifiedTime;
	}

	public void setFirstAttemptModifiedTime(long firstAttemptModifiedTime) {
		this.firstAttemptModifiedTime = firstAttemptModifiedTime;
	}

	public int getRightAnswersCount() {
		return rightAnswersCount;
	}

	public void setRightAnswersCount(int rightAnswersCount) {
		this.rightAnswersCount = rightAnswersCount;
	}

	public int getWrongAnswersCount() {
		return wrongAnswersCount;
	}

	public void setWrongAnswersCount(int wrongAnswersCount) {
		this.wrongAnswersCount = wrongAnswersCount;
	}

	public int getNaAnswersCount() {
		return naAnswersCount;
	}

	public void setNaAnswersCount(int naAnswersCount) {
		this.naAnswersCount = naAnswersCount;
	}

	public boolean showTestScores() {
		return showTestScores;
	}

	public void setShowTestScores(boolean showTestScores) {
		this.showTestScores = showTestScores;
	}

	/** Percentage of the item used. */
	public float getProductiveUsage() {
		return productiveUsage;
	}

	public void setProductiveUsage(float productiveUsage) {
		this.productiveUsage = productiveUsage;
	}

	public void setProductiveUsage(double productiveUsage) {
		this.productiveUsage = (float) productiveUsage;
	}

	// ---- views drawn for the node by the chapter drawer

	public View getRow() {
		return row;
	}

	public void setRow(View row) {
		this.row = row;
	}

	public View getTocElementView() {
		return tocElementView;
	}

	public void setTocElementView(View tocElementView) {
		this.tocElementView = tocElementView;
	}

	/** The tables drawn for the node's assets of this kind (one per list drawn), or null. */
	public ArrayList<View> getPrimaryAssetView() {
		return primaryAssetView;
	}

	public void setPrimaryAssetView(View primaryAssetView) {
		if (this.primaryAssetView == null) {
			this.primaryAssetView = new ArrayList<View>();
		}
		this.primaryAssetView.add(primaryAssetView);
	}

	/** The tables drawn for the node's assets of this kind (one per list drawn), or null. */
	public ArrayList<View> getSecondaryAssetGridView() {
		return secondaryAssetGridView;
	}

	public void setSecondaryAssetGridView(View secondaryAssetGridView) {
		if (this.secondaryAssetGridView == null) {
			this.secondaryAssetGridView = new ArrayList<View>();
		}
		this.secondaryAssetGridView.add(secondaryAssetGridView);
	}

	/** The tables drawn for the node's assets of this kind (one per list drawn), or null. */
	public ArrayList<View> getSecondaryAssetVerticalView() {
		return secondaryAssetVerticalView;
	}

	public void setSecondaryAssetVerticalView(View secondaryAssetVerticalView) {
		if (this.secondaryAssetVerticalView == null) {
			this.secondaryAssetVerticalView = new ArrayList<View>();
		}
		this.secondaryAssetVerticalView.add(secondaryAssetVerticalView);
	}
}
