/*
 * Builds a chapter's table-of-contents view inside a TopicBrowserActivity from a tree of
 * ContentItem nodes. The constructor clears the target layout and calls drawContentItem, which
 * walks the tree recursively. Headers and dividers go straight into chapterLayout. Asset tables
 * collect in a scratch LinearLayout, and addViewToChapterLayout moves them into chapterLayout, so
 * the order of those flushes sets the on-screen order. Asset rows hand taps to the activity's
 * setContentItem, and their options popups ask AssetManager to download or delete files.
 * Assessment rows read stored test results to show take, review and score controls. Padding, test
 * type and assessment count are instance state that changes during the walk, so each draw must run
 * top-down in one pass.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.videocipher.VdoDownloadEvent;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.views.Tab;
import com.altelin.ignitor.views.TabContainer;
import com.altelin.ui.CircularProgressView;
import com.altelin.ui.TableLayout;
import com.altelin.ui.tools.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance draws the tree once from its constructor. In the tests category it redraws the same
 * root whenever a tab is tapped. The fields below are read and overwritten as the tree is walked.
 */
@SuppressLint("WrongViewCast")
public class ChapterDrawer {

	/**
	 * These two labels are both the popup item text and the values that onItemClick compares the
	 * tapped text against, so renaming one changes how taps are dispatched. showOptionsMenu builds
	 * its list from literal strings, which must keep matching these labels when case is ignored.
	 */
	private static final String DOWNLOAD = "Download";
	private static final String DELETE = "Delete";

	private Context mContext;
	/**
	 * Scratch container that receives the asset tables of the node being drawn. It reaches the
	 * screen only when addViewToChapterLayout moves it into chapterLayout.
	 */
	private LinearLayout linearLayout;
	private ContentItem lastDrawnContentItem;
	/**
	 * Target layout in the host activity, looked up by the id passed to the constructor. It is
	 * cleared on construction and again before each tab redraw.
	 */
	public LinearLayout chapterLayout;
	/**
	 * Set to true by drawAssets before any secondary assets are drawn, and read at the end of each
	 * row loop in the grid and vertical drawers.
	 */
	private boolean isLastTopic = false;
	/**
	 * Stays 0 unless practice or institute test lists were drawn during the walk, in which case
	 * drawSecondaryAssets sets it to 1. A value of 0 after a draw in the tests category adds the
	 * no-assessments message. It must be reset before each redraw because it is never set back to
	 * 0 during drawing.
	 */
	private int noOfAssessments;
	/**
	 * Flipped by each grid or vertical table: it becomes true only when an empty list is drawn
	 * while it was false, and false in every other case.
	 */
	private boolean hideDivider = false;
	ArrayList<ContentItem> childrenArrayList;
	private String bookid;
	private HashMap<String, ContentItem> downloadAssestMap;
	/**
	 * Keyed by target id. When an entry is present, a non-package item shows its progress ring and
	 * cancel button while it downloads.
	 */
	private HashMap<String, DownloadEntry> downloadEntryMap;
	/**
	 * Shared dialog builder, created after the first draw. Every delete confirmation reconfigures
	 * its title, message and buttons before showing.
	 */
	AlertDialog.Builder builder;
	String titleStr;
	/**
	 * Indent in pixels for the current hierarchy depth, set by setPadding when each node is drawn.
	 * Asset rows read whatever value was last set, so rows take the indent of the node that is
	 * currently being drawn.
	 */
	private int leftPadding = 0;
	/**
	 * Category label such as "MY TESTS" or "MY BOOKS". It decides whether test tabs appear, how
	 * drawAssets splits primary and secondary lists, and the fixed indent of assessment rows.
	 */
	private final String mContentCategory;
	/**
	 * Static, so the chosen tab survives into later ChapterDrawer instances: 0 selects practice
	 * tests and 1 selects institute tests.
	 */
	private static int tabSelected = 0;
	/**
	 * Stays empty outside the tests category. Inside it, this holds the type of assessment list
	 * the current tab allows, which drawSecondaryAssets and drawPrimaryAssetsItem use to filter.
	 */
	private String currentTestType = "";
	private boolean mDrawGroupIndicator = false;
	/**
	 * Tag values for the group indicator button. COLLAPSE marks a group whose deeper tables are
	 * hidden, so the next tap expands it. EXPAND marks an open group, so the next tap collapses
	 * it.
	 */
	private final String EXPAND = "EXPAND";
	private final String COLLAPSE = "COLLAPSE";
	/**
	 * Location of the book package. Options buttons for downloaded packages are hidden when this
	 * path contains the power chip location.
	 */
	private String bookPackageLocation = null;
	/**
	 * Root node of the drawing, kept so that a tab switch can redraw the same tree.
	 */
	private ContentItem currentSelectedChapter;
	/**
	 * Decides the grid layout: in portrait each grid item gets its own row, in landscape two items
	 * share a row.
	 */
	private boolean isPortrait;
	/**
	 * The most recently shown options popup, kept so that onPause can dismiss it.
	 */
	private ListPopupWindow mPopupWindow;
	/**
	 * Name of the last opened topic, loaded from Preferences for this book. drawLastVisited
	 * compares it to live-page item names.
	 */
	private String lastTopic;
	
	/**
	 * Returns the list given to the constructor, not the children of any node drawn later.
	 */
	public ArrayList<ContentItem> getChildrenArrayList() {
		return childrenArrayList;
	}

	/**
	 * Fields must be set before initialize(), because it reads mContentCategory and sets
	 * currentTestType, which the draw then uses to filter assessments. lastTopic must be loaded
	 * before drawContentItem, because drawLastVisited calls equals on it.
	 */
	public ChapterDrawer(ContentItem tocCurrentParentNode,
			int chapterLayout, Context ctx, String contentCategory,
			ArrayList<ContentItem> childrenArrayList,
			HashMap<String, ContentItem> downloadAssestMap,
			HashMap<String, DownloadEntry> downloadEntryMap,
			String bookPackageLocation, String bookid,
			boolean isPortrait) {
		this.currentSelectedChapter = tocCurrentParentNode;
		this.downloadAssestMap = downloadAssestMap;
		this.downloadEntryMap = downloadEntryMap;
		this.bookPackageLocation = bookPackageLocation;
		this.bookid = bookid;
		this.mContext = ctx;
		this.isPortrait = isPortrait;
		this.childrenArrayList = childrenArrayList;
		// The scratch container is inflated with no parent. addViewToChapterLayout later attaches
		// it to chapterLayout.
		this.linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.sample_linear_layout, null);
		// The context must be a TopicBrowserActivity; any other Context fails this cast with a
		// ClassCastException.
		this.chapterLayout = (LinearLayout) ((TopicBrowserActivity) ctx)
				.findViewById(chapterLayout);
		// Drops views from any earlier drawing so that repeated construction does not stack
		// duplicate rows.
		this.chapterLayout.removeAllViewsInLayout();
		this.mContentCategory = contentCategory;
		// An unlicensed root still gets drawn. The toast only warns the user, and its rows are
		// greyed out and lose their options buttons further down.
		if (currentSelectedChapter.isAccessible() == false) {
			Toast.makeText(mContext, "This item is not licensed",
					Toast.LENGTH_SHORT).show();
		}
		initialize();
		// Loaded here because drawContentItem on the next line reaches drawLastVisited, which
		// needs this value.
		lastTopic = Preferences.getInstance(mContext).getPdfTopic(bookid);
		drawContentItem(currentSelectedChapter);
		builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light));
		if (mContentCategory.equalsIgnoreCase("MY TESTS")
				&& Constants.BUILD_NAME == BuildName.AAKASH) {
			// The walk has finished, so 0 here means neither a practice nor an institute test list
			// was found anywhere in the tree.
			if (noOfAssessments == 0) {
				noAssessmentsAvailable();
			}
		}
	}

	/**
	 * Only the tests category gets tabs. The tab container is shown, its selection is restored
	 * from the static tabSelected, and the matching test type is set before the first draw. Each
	 * tab listener changes the selection, clears the layout and redraws.
	 */
	private void initialize() {

		if (mContentCategory.equals("MY TESTS")) {
			TabContainer layout = (TabContainer) ((TopicBrowserActivity) mContext)
					.findViewById(R.id.tab_container);
			// View.findViewById returns the view itself when its own id matches, so this line
			// makes the container visible.
			layout.findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			layout.init(tabSelected);
			Tab practiceTab = (Tab) layout.findViewById(R.id.tab_practice_test);
			Tab instituteTab = (Tab) layout
					.findViewById(R.id.tab_institution_test);
			// Maps the restored tab index to its test type: index 0 gives practice tests and any
			// other index gives institute tests.
			if (tabSelected == 0) {
				currentTestType = "assessment-practice-tests";
			} else {
				currentTestType = "assessment-insti-tests";
			}

			// The order matters here. The static tab index and test type are updated first so the
			// redraw filters by the new tab. The layout is cleared so old rows go away. The
			// counter is reset so that the empty check after the redraw reflects only this draw.
			practiceTab.setTabClickListener(new Tab.TabClickListener() {

				@Override
				public void onTabClick(Tab v) {
					setTabSelected(0);
					currentTestType = "assessment-practice-tests";
					chapterLayout.removeAllViewsInLayout();
					noOfAssessments = 0;
					drawContentItem(currentSelectedChapter);
					if (noOfAssessments == 0 && Constants.BUILD_NAME == BuildName.AAKASH) {
						noAssessmentsAvailable();
					}
				}

			});

			// Works the same way as the practice tab, with index 1 and the institute test type.
			instituteTab.setTabClickListener(new Tab.TabClickListener() {

				@Override
				public void onTabClick(Tab v) {
					setTabSelected(1);
					currentTestType = "assessment-insti-tests";
					chapterLayout.removeAllViewsInLayout();
					noOfAssessments = 0;
					drawContentItem(currentSelectedChapter);
					if (noOfAssessments == 0 && Constants.BUILD_NAME == BuildName.AAKASH) {
						noAssessmentsAvailable();
					}
				}

			});
		}
	}

	/**
	 * Adds the "no assessments" message view to the chapter layout.
	 */
	private void noAssessmentsAvailable() {
		// Added after the drawn rows, so the message appears at the bottom of whatever headers
		// were drawn.
		View rootView = LayoutInflater.from(mContext).inflate(
				R.layout.no_assessments_text, null, false);
		chapterLayout.addView(rootView);
	}

	/**
	 * Static, so it also sets which tab the next ChapterDrawer opens on.
	 */
	public static void setTabSelected(int position) {
		tabSelected = position;
	}

	/**
	 * For a chapter, the steps run as: header and divider, the chapter's own assets, a flush, then
	 * the topic header between dividers (skipped for one particular BUILD_NAME), then children.
	 * For a topic, the assets of the topic and of all its sub-topic descendants build up in the
	 * same scratch container, and the flush at the end puts them on screen as one block.
	 */
	public void drawContentItem(ContentItem contentItem) {
		// Sets the indent for this node's depth before any of its rows are built. Chapter and
		// unknown types keep the previous indent.
		setPadding(contentItem);
		if (contentItem.getType().equalsIgnoreCase("chapter")) {
			drawChapterHeader(contentItem);
			drawTopicDivider();
		}
		if (contentItem.getNoOfAssets() > 0) {
			// A leaf topic first flushes whatever is waiting in the scratch container, so earlier
			// rows are placed ahead of this topic's rows.
			if (contentItem.getNoOfChildren() == 0 && contentItem.getType().equalsIgnoreCase("topic")) {
				addViewToChapterLayout();
			}
			drawAssets(contentItem, contentItem);
		}
		if (contentItem.getType().equalsIgnoreCase("chapter")) {
			// Flushes the chapter's own asset tables so they sit above the topic header drawn
			// next.
			addViewToChapterLayout();
			if (Constants.BUILD_NAME != BuildName.OXFORD_FAZAR) {
				drawTopicDivider();
				drawTopicHeader(contentItem);
				drawTopicDivider();
			}
		}
		// Sub-topics do not flush on their own, so their tables stay in the scratch container
		// until the enclosing topic flushes at the end of this method.
		if (contentItem.getNoOfChildren() > 0) {
			drawChildren(contentItem);
		}
		if (contentItem.getType().equalsIgnoreCase("topic")) {
			addViewToChapterLayout();
		}
	}

	/**
	 * Swapping in a fresh container matters: the added instance now has a parent, so adding it to
	 * chapterLayout again would throw an IllegalStateException.
	 */
	private void addViewToChapterLayout() {
		chapterLayout.addView(linearLayout);
		linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.sample_linear_layout, null);
	}

	/**
	 * The chapter header carries a bulk options button for downloading or deleting the whole
	 * chapter. It also has a progress ring and a cancel button tagged with the chapter guid, and
	 * both start hidden.
	 */
	private void drawChapterHeader(final ContentItem contentItem) {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.chapter_header, null, false);
		TextView tv = (TextView) rootView.findViewById(R.id.chapter_header_name);
		tv.setText(contentItem.getName());
		if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {

			((ImageView) rootView.findViewById(R.id.chapter_icon))
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.assessment_topbar));

		} else {
			((ImageView) rootView.findViewById(R.id.chapter_icon))
					.setBackgroundColor(Color.parseColor("#00a9e0"));
		}

		final ImageView ib = (ImageView) rootView.findViewById(R.id.options_btn);
		// Inaccessible chapters, and chapters that are fully downloaded but report zero downloads,
		// get no options button at all.
		if (contentItem.isAccessible() == false) {
			ib.setVisibility(View.GONE);
		}
		if(contentItem.isCompletelyDownloaded()&& contentItem.getDownloadCount()==0){
			ib.setVisibility(View.GONE);
		}
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
				listPopupWindow.setModal(true);
				String[] items = new String[] { DOWNLOAD, DELETE };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView i = (TextView) super.getView(position,convertView, parent);
						if (contentItem.isCompletelyDownloaded()&& contentItem.getDownloadCount()>0) {
							if (position == 0) {
								i.setTextColor(Color.LTGRAY);
								i.setLinksClickable(false);
							} else {
								i.setTextColor(Color.BLACK);
								i.setLinksClickable(true);
							}
						} else if (!contentItem.isCompletelyDownloaded()&& contentItem.getDownloadCount()>0) {
							if (position == 0) {
								i.setTextColor(Color.BLACK);
								i.setLinksClickable(true);
							} else {
								i.setTextColor(Color.BLACK);
								i.setLinksClickable(true);
							}
						} else if (!contentItem.isCompletelyDownloaded()&& contentItem.getDownloadCount() == 0) {
							if (position == 0) {
								i.setTextColor(Color.BLACK);
								i.setLinksClickable(true);
							} else {
								i.setTextColor(Color.LTGRAY);
								i.setLinksClickable(false);
							}
						}
						return i;
					}
				};

				listPopupWindow.setContentWidth(Utils.dpToPx(120));
				listPopupWindow.setAdapter(adapter);
				listPopupWindow.setAnchorView(ib);
				AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Popup rows remain tappable even when greyed out, so the action runs only
						// if the row's clickable flag is set. The popup is dismissed in every
						// case.
						String text = ((TextView) view).getText().toString();
						AssetManager manager = AssetManager.getInstance();
						if (text.equalsIgnoreCase(DOWNLOAD)) {
							if (((TextView) view).getLinksClickable()) {
								manager.fetchDownloadUrl(new AssetManager.AssetInfo(contentItem.getTargetId(), contentItem.getBookId(), contentItem.getUri(), contentItem.getGuid(),false));
							}
						} else if (text.equalsIgnoreCase(DELETE)) {
							if (((TextView) view).getLinksClickable()) {
								// Scope 0 tells showDeleteDialog to delete every download id of
								// the chapter.
								ChapterDrawer.this.showDeleteDialog(contentItem,view, manager, 0);
							}
						}
						listPopupWindow.dismiss();
					}
				};
				listPopupWindow.setOnItemClickListener(onItemClickListener);
				listPopupWindow.show();
				// Only the latest popup is kept, so onPause can dismiss the one that was shown
				// last.
				mPopupWindow = listPopupWindow;
			}
		});

		CircularProgressView circularProgressView = (CircularProgressView) rootView.findViewById(R.id.download_progress);
		circularProgressView.setShowPercentage(false);
		circularProgressView.showSingleColorWhileDownload(true);
		// The progress ring is tagged with the guid and the cancel button with the guid plus
		// "cancel", the same tag scheme the asset rows use.
		circularProgressView.setTag(contentItem.getGuid());
		ImageView imgView = (ImageView) rootView.findViewById(R.id.cancel_button);
		imgView.setTag(contentItem.getGuid() + "cancel");
		rootView.findViewById(R.id.download_progress_layout).setVisibility(View.GONE);
		circularProgressView.setVisibility(View.GONE);
		imgView.setVisibility(View.GONE);
		chapterLayout.addView(rootView);
	}

	/**
	 * Adds the topic count header only when the node has children. Counts below 10 get a leading
	 * zero: 7 becomes "07 " and 12 stays "12 ".
	 */
	private void drawTopicHeader(ContentItem contentItem) {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.topic_header, null, false);

		if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
			((ImageView) rootView.findViewById(R.id.topics_icon))
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.assessment_topbar));
			TextView tv = (TextView) rootView.findViewById(R.id.topics_header_name);
			tv.setText("CONTENTS");
			tv.setGravity(Gravity.CENTER);
		} else {
			((ImageView) rootView.findViewById(R.id.topics_icon))
					.setBackgroundColor(Color.parseColor("#00a9e0"));
		}
		// Because the header is added only inside this if, a chapter without children still gets
		// its surrounding dividers but no header.
		int topicCount = contentItem.getNoOfChildren();
		if (topicCount != 0) {
			if (topicCount < 10) {
				com.altelin.ignitor.views.TextView tv = (com.altelin.ignitor.views.TextView) rootView
						.findViewById(R.id.topic_count);
				tv.setText("0" + topicCount + " ");
			} else {
				com.altelin.ignitor.views.TextView tv = (com.altelin.ignitor.views.TextView) rootView
						.findViewById(R.id.topic_count);
				tv.setText(topicCount + " ");
			}
			chapterLayout.addView(rootView);
		}
	}

	/**
	 * Loops over getNoOfChildren() indices, so the child list must hold at least that many items.
	 * Only hierarchy types recurse, and items of any other type are skipped.
	 */
	private void drawChildren(ContentItem contentItem) {
		ArrayList<ContentItem> childrenArrayList = contentItem.getChildrenArrayList();
		int size = contentItem.getNoOfChildren();

		for (int i = 0; i < size; i++) {
			ContentItem childContentItem = childrenArrayList.get(i);
			if (childContentItem.getType().equalsIgnoreCase("chapter")
					|| childContentItem.getType().equalsIgnoreCase("topic")
					|| childContentItem.getType().equalsIgnoreCase("sub-topic")
					|| childContentItem.getType().equalsIgnoreCase("sub-sub-topic")
					|| childContentItem.getType().equalsIgnoreCase("sub-sub-sub-topic")
					|| childContentItem.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")) {
				drawContentItem(childContentItem);
			}
			// A divider follows each topic, after that topic's own flush in drawContentItem, so it
			// separates consecutive topic blocks.
			if (childContentItem.getType().equalsIgnoreCase("topic")) {
				drawTopicDivider();
			}
		}
	}

	private void drawTopicDivider() {
		// A 3dp grey bar. TableRow.LayoutParams extends LinearLayout.LayoutParams, so it is valid
		// inside chapterLayout.
		View topicDivider = new View(mContext);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, Utils.dpToPx(3),
				1.0f);
		topicDivider.setLayoutParams(lp);
		topicDivider.setBackgroundColor(Color.parseColor("#dfdfdf"));
		chapterLayout.addView(topicDivider);
	}

	/**
	 * The caller has already checked getNoOfAssets() > 0, and the first asset's type picks the
	 * primary list. In the books category, that list is drawn as primary rows only for live-page
	 * or epub types, and secondary lists then skip live-page. Other categories skip header lists
	 * instead.
	 */
	private void drawAssets(ContentItem contentItem, ContentItem parent) {

		contentItem.getNoOfAssets();
		// Assumes the asset list is non-empty, which drawContentItem guarantees by checking the
		// asset count first.
		ContentItem assetContentItem = contentItem.getAssetArrayList().get(0);
		String type = assetContentItem.getType();

		if (mContentCategory.equals("MY BOOKS")) {
			ArrayList<ContentItem> assetList = contentItem.getPrimaryAssetList(assetContentItem.getType());
			if(type.equalsIgnoreCase("live-page") || type.equalsIgnoreCase("epub")){
				drawPrimaryAssets(assetList, contentItem);
			}
			setLastTopic(true);
			drawSecondaryAssets(contentItem, "live-page", parent);
			
		} else {
			setLastTopic(true);
			drawSecondaryAssets(contentItem, "header", parent);
		}
	}

	/**
	 * Builds one table with one row per primary asset. Tables at sub-sub-topic depth or deeper
	 * start hidden until a group indicator expands them. The table is registered on the parent so
	 * that expand and collapse can find it.
	 */
	private void drawPrimaryAssets(ArrayList<ContentItem> assetList, ContentItem parent) {
		if (assetList != null) {
			TableLayout tbl = new TableLayout(mContext);
			
			if (parent.getType().equalsIgnoreCase("sub-sub-topic")||parent.getType().equalsIgnoreCase("sub-sub-sub-topic")||parent.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")) {
				tbl.setVisibility(View.GONE);
			}
			parent.setPrimaryAssetView(tbl);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			tbl.setLayoutParams(lp);
			tbl.setBackgroundResource(R.drawable.table_or_row_background);

			int size = assetList.size();
			for (int i = 0; i < size; i++) {

				com.altelin.ui.TableRow tr = new com.altelin.ui.TableRow(mContext);
				tr.setBackgroundResource(R.drawable.table_or_row_background);
				LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				tr.setLayoutParams(lp1);
				tr.setPadding(1, 1, 1, 1);
				// Runs on every iteration, so the parent ends up holding its last row. That is the
				// row where drawPrimaryAssetsItem places the group indicator and where
				// closeHierarchy looks for it.
				parent.setRow(tr);
				
				// For one particular BUILD_NAME, a first name containing ":" is split with a limit
				// of 2. "Motion: Intro: Part 1" gives an unclickable header "Motion" above the
				// rows, while drawPrimaryAssetsItem shows " Intro: Part 1", leading space
				// included.
				if (i == 0 && assetList.get(0).getName().contains(":") && Constants.BUILD_NAME == BuildName.AAKASH) {
					String[] topicName = assetList.get(0).getName().split(":",2);
					com.altelin.ui.TableRow tr1 = new com.altelin.ui.TableRow(mContext);
					tr1.setLayoutParams(lp1);
					tr1.setPadding(1, 1, 1, 1);
					parent.setRow(tr);
					drawUnclickableTopicName(topicName[0],tr1);
					tbl.addView(tr1);
				}		
				
				drawPrimaryAssetsItem(assetList, i, tr, parent);
				tbl.addView(tr);
			}						
			// The table goes into the scratch container, so it appears on screen only after the
			// next flush.
			linearLayout.addView(tbl);
		}

	}

	/**
	 * Header row text with two leading spaces, 17sp and a left icon, and no listeners. The
	 * explicit padding must follow setAssetTextProperties, which would otherwise reset it to
	 * leftPadding.
	 */
	private void drawUnclickableTopicName(String topicName,com.altelin.ui.TableRow tr1) {
		com.altelin.ignitor.views.TextView assetText = new com.altelin.ignitor.views.TextView(mContext);
		topicName = "  "+topicName;
		assetText.setText(topicName);
		setAssetTextProperties(assetText);
		assetText.setTextSize(17.0f);
		assetText.setPadding(leftPadding + Utils.dpToPx(10), 10, 10, 10);
		assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_live_page,0, 0, 0);
		tr1.addView(assetText);
	}
	
	private void addControlLayout(final ContentItem contentItem, com.altelin.ui.TableRow tr){
		LayoutInflater inflater = ((TopicBrowserActivity) mContext).getLayoutInflater();
		View v = inflater.inflate(R.layout.toc_control_layout, null);
		final CircularProgressView circularProgressView = (CircularProgressView)v.findViewById(R.id.download_progress);
		circularProgressView.setTag(contentItem.getGuid());
		circularProgressView.setShowPercentage(false);
		circularProgressView.showSingleColorWhileDownload(true);
	}
	
	/**
	 * Text colour follows state: accessible and either downloaded or streamable is black,
	 * accessible but neither is grey on white, and inaccessible is grey. The click handler is
	 * attached in every case. The order matters: setAssetTextProperties resets padding, so the
	 * per-type padding below must come after it, and drawAssetIcon reads the text, so it must come
	 * after setText.
	 */
	private void drawPrimaryAssetsItem(ArrayList<ContentItem> assetList,
			int i,  com.altelin.ui.TableRow tr, ContentItem parent) {

		final com.altelin.ignitor.views.TextView assetText = new com.altelin.ignitor.views.TextView(
				mContext);
		assetText.setSingleLine(true);
		assetText.setBackgroundResource(R.drawable.table_or_row_background_clickable);		

		final ContentItem contentItem = assetList.get(i);
		
		if (contentItem.isAccessible()) {
			if (contentItem.isDownloaded() || contentItem.isStreamable()) {
				assetText.setTextColor(Color.BLACK);
			} else {
				assetText.setTextColor(Color.LTGRAY);
				assetText.setBackgroundColor(Color.WHITE);
			}
		} else {
			assetText.setTextColor(Color.LTGRAY);
		}
		assetText.setText(contentItem.getName());		
		
		// Keeps only the part after the first colon, matching the header row that
		// drawPrimaryAssets added above.
		if (i == 0 && assetList.get(0).getName().contains(":") && Constants.BUILD_NAME == BuildName.AAKASH) {
			String[] topicName = assetList.get(0).getName().split(":",2);
			assetText.setText(topicName[1]);			
		}	
		assetText.setContentItem(contentItem);
		addControlLayout(contentItem, tr);
		setAssetTextProperties(assetText);
		drawAssetIcon(assetText, contentItem);
		
		// Topic and chapter rows raise the text to 17sp from the 14sp set by
		// setAssetTextProperties.
		if (parent.getType().equalsIgnoreCase("topic") || parent.getType().equalsIgnoreCase("chapter")) {
			assetText.setTextSize(17.0f);
		}
		assetText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!contentItem.getType().equalsIgnoreCase("header")) {
					
				}
				// Saving the name here drives the last-visited marker the next time the tree is
				// drawn, because the constructor reads it back through getPdfTopic.
				Preferences.getInstance(mContext).setPdfTopic(bookid, contentItem.getName());
				((TopicBrowserActivity) mContext).setContentItem(assetText.getContentItem());
			}
		});
		// Fires for every key event, both down and up, and returns false so default key handling
		// still runs.
		assetText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				((TopicBrowserActivity) mContext).setContentItem(assetText.getContentItem());
				return false;
			}
		});
		int size = assetList.size();
		// The group indicator goes only on the last primary row of a sub-topic through
		// sub-sub-sub-topic node that has children. With three assets that is i == 2. The text's
		// right padding of 30 leaves room for the indicator.
		if (i == size - 1
				&& (parent.getType().equalsIgnoreCase("sub-topic")
						|| parent.getType().equalsIgnoreCase("sub-sub-topic")
						|| parent.getType().equalsIgnoreCase("sub-sub-sub-topic"))
				&& parent.getChildrenArrayList().size() > 0) {
			drawGroupIndicator(tr, parent);
			assetText.setPadding(0, 10, 30, 10);
		}else if (parent.getType().equalsIgnoreCase("topic") || parent.getType().equalsIgnoreCase("chapter")) {
			assetText.setPadding(Utils.dpToPx(10), 10, 10, 10);
			
		}
		tr.addView(assetText);

		// The first row of a live-page list gets the full misc strip: progress, last-visited
		// marker, new-content bell, download progress and options. Other new items get just the
		// bell strip with its progress ring hidden.
		if ( i == 0 && contentItem.getType().equalsIgnoreCase("live-page") 
				&& !contentItem.getType().equalsIgnoreCase("assessment-practice-tests") 
				&& !contentItem.getType().equalsIgnoreCase("assessment-subjective-test") 
				&& !contentItem.getType().equalsIgnoreCase("assessment-iit")) {
			drawMisc(tr, contentItem);
			if (i > 0) {
				tr.findViewById(R.id.topic_progress).setVisibility(View.GONE);
			}
			tr.setGravity(Gravity.CENTER_VERTICAL);
		} else if(contentItem.isNewContent()
				&& !contentItem.getType().equalsIgnoreCase("assessment-practice-tests") 
				&& !contentItem.getType().equalsIgnoreCase("assessment-subjective-test") 
				&& !contentItem.getType().equalsIgnoreCase("assessment-iit")){
			LinearLayout miscLayout = (LinearLayout) ((TopicBrowserActivity) mContext).getLayoutInflater().inflate(R.layout.misc, null);
			drawNewContent(miscLayout, tr, contentItem);
			miscLayout.findViewById(R.id.topic_progress).setVisibility(View.GONE);
			tr.addView(miscLayout);
		}
		
		// && binds tighter than ||, so this reads as (assessment type and the test type is empty
		// or practice) or (the institute tab is active and the item is an institute test).
		if ((contentItem.getType().equalsIgnoreCase("assessment-practice-tests")
				|| contentItem.getType().equalsIgnoreCase("assessment-subjective-test")
				|| contentItem.getType().equalsIgnoreCase("assessment-iit"))
				&& (currentTestType.equals("") || currentTestType.equalsIgnoreCase("assessment-practice-tests"))
				|| (currentTestType.equalsIgnoreCase("assessment-insti-tests")
						&& contentItem.getType().equalsIgnoreCase("assessment-insti-tests"))) {
			if (contentItem.isNewContent() && !contentItem.isTestAttempted()) {
				LinearLayout miscLayout = (LinearLayout) ((TopicBrowserActivity) mContext).getLayoutInflater().inflate(R.layout.misc, null);
				drawNewContent(miscLayout, tr, contentItem);
				miscLayout.findViewById(R.id.topic_progress).setVisibility(View.GONE);
				tr.addView(miscLayout);
			}
			// Queries stored results before drawTestScores, which depends on the attempted flag
			// and score visibility set there. Scores are drawn only for accessible, downloaded
			// items.
			updateTestResults(contentItem);
			if(contentItem.isAccessible() && contentItem.isDownloaded()){
				drawTestScores(tr, contentItem);
			}
		}
		// Registers the row on its item so that visibility can later be toggled per item.
		contentItem.setTocElementView(tr);
	}

	/**
	 * Appends the indicator to the row. With a sub-topic, leftPadding is 80dp, so the indicator's
	 * left padding is 80 - 25 = 55dp. Expanding shows only the direct children's tables, while
	 * collapsing goes through closeHierarchy to hide every level below.
	 */
	private void drawGroupIndicator(final com.altelin.ui.TableRow tr,final ContentItem parent) {

		RelativeLayout v = (RelativeLayout) ((TopicBrowserActivity) mContext)
				.getLayoutInflater().inflate(R.layout.group_indicator, null);
		tr.addView(v);
		v.setMinimumWidth(Utils.dpToPx(40));
		v.setPadding(leftPadding - Utils.dpToPx(25), 10, 10, 10);
		final ImageButton button = (ImageButton) v
				.findViewById(R.id.group_image_button);
		button.setTag(COLLAPSE);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((String) button.getTag()).equals(COLLAPSE)) {
					button.setTag(EXPAND);
					// Only direct children are made visible, so grandchildren keep whatever
					// visibility they already had.
					for (ContentItem item : parent
							.getChildrenArrayList()) {
						ArrayList<View> assetGrid = item
								.getSecondaryAssetGridView();
						ArrayList<View> assetVertical = item
								.getSecondaryAssetVerticalView();
						ArrayList<View> primaryAsset = item
								.getPrimaryAssetView();
						if (assetGrid != null) {
							for (View a : assetGrid) {
								a.setVisibility(View.VISIBLE);
							}
						}
						if (assetVertical != null) {
							for (View a : assetVertical) {
								a.setVisibility(View.VISIBLE);
							}
						}
						if (primaryAsset != null) {
							for (View a : primaryAsset) {
								a.setVisibility(View.VISIBLE);
							}
						}
					}
					// The minimize icon together with the EXPAND tag means the next tap collapses
					// the group.
					button.setBackgroundResource(R.drawable.toc_minimize);
				} else {
					closeHierarchy(parent);
				}
			}
		});
	}

	/**
	 * Works depth-first. Each child is collapsed first, and then its grid, vertical and primary
	 * tables are hidden. A node without children returns at once, leaving its own row untouched.
	 * Afterwards, any group indicator in the parent's stored row is reset to COLLAPSE with the
	 * maximize icon.
	 */
	private void closeHierarchy(ContentItem parent) {
		if (parent.getChildrenArrayList().size() == 0) {
			return;
		} else {
			for (ContentItem item : parent.getChildrenArrayList()) {
				closeHierarchy(item);
				ArrayList<View> assetGrid = item.getSecondaryAssetGridView();
				ArrayList<View> assetVertical = item
						.getSecondaryAssetVerticalView();
				ArrayList<View> primaryAsset = item.getPrimaryAssetView();
				if (assetGrid != null) {
					for (View a : assetGrid) {
						a.setVisibility(View.GONE);
					}
				}
				if (assetVertical != null) {
					for (View a : assetVertical) {
						a.setVisibility(View.GONE);
					}
				}
				if (primaryAsset != null) {
					for (View a : primaryAsset) {
						a.setVisibility(View.GONE);
					}
				}
			}

			com.altelin.ui.TableRow tr = (com.altelin.ui.TableRow) parent.getRow();
			if (tr != null) {
				// For each RelativeLayout child, the indicator is looked up by id within the whole
				// row, and that lookup result is then cast and used.
				for (int i = 0; i < tr.getChildCount(); i++) {
					View view = tr.getChildAt(i);
					if (view instanceof RelativeLayout) {
						RelativeLayout v = (RelativeLayout) tr
								.findViewById(R.id.group_indicator);
						ImageButton btn = (ImageButton) v
								.findViewById(R.id.group_image_button);
						btn.setTag(COLLAPSE);
						btn.setBackgroundResource(R.drawable.toc_maximize);
					}
				}
			}
		}
	}
	
	/**
	 * Applies the visibility to the row view of every asset of this item and then recurses into
	 * all children, so an entire subtree changes together.
	 */
	private void setVisibilityOfContentItem(ContentItem item, int visiblity) {
		for (ContentItem temp : item.getAssetArrayList()) {
			if (temp.getTocElementView() != null) {
				temp.getTocElementView().setVisibility(visiblity);
			}
		}

		for (ContentItem temp : item.getChildrenArrayList()) {
			setVisibilityOfContentItem(temp,visiblity);
		}
	}

	/**
	 * The strip is filled in a fixed order and appended after the asset text, so it sits to the
	 * right of the name.
	 */
	private void drawMisc(com.altelin.ui.TableRow tr, ContentItem contentItem) {
		LinearLayout miscLayout = (LinearLayout) ((TopicBrowserActivity) mContext)
				.getLayoutInflater().inflate(R.layout.misc, null);
		drawProgress(miscLayout, tr, contentItem);
		drawLastVisited(miscLayout, tr, contentItem);
		drawNewContent(miscLayout, tr, contentItem);
		drawDownloadProgress(miscLayout, tr, contentItem);
		drawOptions(miscLayout, tr, contentItem);
		tr.addView(miscLayout);
	}

	/**
	 * The ring and cancel button start hidden and appear only for non-package items whose target
	 * id has a download entry. Cancel hides both and pauses the download, keyed by book id for
	 * packages and by target id otherwise.
	 */
	private void drawDownloadProgress(LinearLayout miscLayout,
			com.altelin.ui.TableRow tr, final ContentItem contentItem) {

		final CircularProgressView circularProgressView = (CircularProgressView) miscLayout
				.findViewById(R.id.download_progress);
		circularProgressView.setTag(contentItem.getGuid());
		circularProgressView.setShowPercentage(false);
		circularProgressView.showSingleColorWhileDownload(true);
		final ImageView imageView = (ImageView) miscLayout.findViewById(R.id.cancel_button);
		imageView.setTag(contentItem.getGuid() + "cancel");
		circularProgressView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		if (!contentItem.isPackage()
				&& downloadEntryMap.containsKey(contentItem.getTargetId())) {
			circularProgressView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
		}
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				circularProgressView.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				if (contentItem.isPackage()) {
					AssetManager.getInstance().pauseDownload(
							contentItem.getBookId());
				} else {
					AssetManager.getInstance().pauseDownload(
							contentItem.getTargetId());
				}
			}
		});

	}

	/**
	 * Shows options only for items from the static content provider that are accessible and not
	 * weblinks. A downloaded package whose path contains the power chip location has its button
	 * hidden. The popup has two states: a downloaded item can only be deleted and any other item
	 * can only be downloaded.
	 */
	private void drawOptions(LinearLayout miscLayout,
			com.altelin.ui.TableRow tr, final ContentItem contentItem) {
		final ImageView optionsButton = (ImageView) miscLayout.findViewById(R.id.options_btn);
		if (contentItem.isFromStaticContentProvider() && !contentItem.getType().equalsIgnoreCase("weblink")) {
			if (contentItem.isAccessible()==false) {
				optionsButton.setVisibility(View.GONE);
			} else {
				if (contentItem.isPackage()&& contentItem.isDownloaded()) {
					String powerChipLocation = Constants.getPowerChipLocation();
					if (powerChipLocation!= null && bookPackageLocation != null && bookPackageLocation.contains(powerChipLocation)) {
						optionsButton.setVisibility(View.GONE);
						// Returning here skips attaching the click listener, so the hidden button
						// never opens a popup.
						return;
					}
				}
				optionsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);

						listPopupWindow.setModal(true);
						String[] items = new String[] { DOWNLOAD, DELETE };
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								mContext,
								android.R.layout.simple_list_item_1, items) {
							@Override
							public View getView(int position,
									View convertView, ViewGroup parent) {
								TextView i = (TextView) super.getView(
										position, convertView, parent);
								if (contentItem.isDownloaded()) {
									if (position == 0) {
										i.setTextColor(Color.LTGRAY);
										i.setLinksClickable(false);
									} else {
										i.setTextColor(Color.BLACK);
										i.setLinksClickable(true);
									}
								} else {
									if (position == 0) {
										i.setTextColor(Color.BLACK);
										i.setLinksClickable(true);
									} else {
										i.setTextColor(Color.LTGRAY);
										i.setLinksClickable(false);
									}
								}
								return i;
							}
						};
						listPopupWindow.setContentWidth(Utils.dpToPx(120));
						listPopupWindow.setAdapter(adapter);
						listPopupWindow.setAnchorView(optionsButton);
						AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								AssetManager manager = AssetManager
										.getInstance();
								String text = ((TextView) view).getText()
										.toString();
								if (text.equalsIgnoreCase(DOWNLOAD)) {
									if (((TextView) view).getLinksClickable()) {
										manager.fetchDownloadUrl(new AssetManager.AssetInfo(
												contentItem
														.getTargetId(),
												contentItem
														.getBookId(),
												contentItem
														.getUri(),
												contentItem
														.getGuid(),false));
									}
								} else if (text
										.equalsIgnoreCase(DELETE)) {
									if (((TextView) view)
											.getLinksClickable()) {
										// Scope 1 makes showDeleteDialog delete a single item, or
										// the whole book if the item is a package.
										ChapterDrawer.this
										.showDeleteDialog(
												contentItem,
												view,
												manager,1);
									}
								}
								listPopupWindow.dismiss();

							}
						};
						listPopupWindow
								.setOnItemClickListener(onItemClickListener);
						listPopupWindow.show();
						mPopupWindow=listPopupWindow;
					}
				});
			}
		}else{
			optionsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses only the most recently shown popup, because each show replaces mPopupWindow.
	 */
	public void onPause() {
		if (mPopupWindow!=null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		
	}
	
	/**
	 * contentType names the one list to skip: "live-page" when the primary rows already came from
	 * live pages, and "header" otherwise. The remaining lists are drawn in the fixed order below,
	 * which sets their order on screen. Null lists are skipped, but an empty list still adds an
	 * empty table.
	 */
	private void drawSecondaryAssets(ContentItem contentItem,
			String contentType, ContentItem parent) {
		ArrayList<ContentItem> assetList;
		if (!contentType.equalsIgnoreCase("live-page")) {
			assetList = contentItem.getLivePageList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("header")) {
			assetList = contentItem.getHeaderList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("thirdparty")) {
			assetList = contentItem.getThirdPartyList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("video-lecture")) {
			assetList = contentItem.getVideoLectureList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("animation")) {
			assetList = contentItem.getAnimationList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("tsp")) {
			assetList = contentItem.getTspList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("activity")) {
			assetList = contentItem.getActivityList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("concept-map")) {
			assetList = contentItem.getConceptMapList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("weblink")) {
			assetList = contentItem.getWebLinkList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("text-book")) {
			assetList = contentItem.getTextBookList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
				}
			}
		if (!contentType.equalsIgnoreCase("audio")) {
			assetList = contentItem.getAudioBookList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("image-gallery")) {
			assetList = contentItem.getImageGalleryList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("ic-flashcard")) {
			assetList = contentItem.getIcFlashcardList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("ic-imagegallery")) {
			assetList = contentItem.getIcImageGalleryList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("ic-conceptmap")) {
			assetList = contentItem.getIcConceptMapList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("ic-matchtheitem")) {
			assetList = contentItem.getIcMatchtheitemList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("ic-nametheimage")) {
			assetList = contentItem.getIcNametheImageList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("assessment-quiz")) {
			assetList = contentItem.getAssessmentQuizList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("power-point")) {
			assetList = contentItem.getPowerPointList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("summary")) {
			assetList = contentItem.getSummaryList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("know-discovery")) {
			assetList = contentItem.getKnowDiscoveryList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("learn-objectives")) {
			assetList = contentItem.getLearnObjectivesList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("additional-resource")) {
			assetList = contentItem.getAdditionalResourceList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("worksheet")) {
			assetList = contentItem.getWorkSheetList();
			if (assetList != null) {
				drawAssetsGrid(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("classroom-questions")) {
			assetList = contentItem.getClassRoomQuestions();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("homework")) {
			assetList = contentItem.getHomeWorkList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("model-paper")) {
			assetList = contentItem.getPrimaryAssetList("model-paper");
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("self-assess")) {
			assetList = contentItem.getPrimaryAssetList("self-assess");
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}

		if (!contentType.equalsIgnoreCase("exam-practice")) {
			assetList = contentItem.getPrimaryAssetList("exam-practice");
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("zoom-in")) {
			assetList = contentItem.getPrimaryAssetList("zoom-in");
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		// Practice and subjective lists appear only when no test type is set or the practice tab
		// is active. Drawing one marks that assessments exist, so the constructor and tab handlers
		// do not add the no-assessments message.
		if (!contentType.equalsIgnoreCase("assessment-practice-tests")
				&& !contentType
						.equalsIgnoreCase("assessment-subjective-test")
				&& (currentTestType == "" || currentTestType
						.equals("assessment-practice-tests"))) {

			assetList = contentItem.getAssessmentPracticeTestList();
			if (assetList != null) {
				noOfAssessments = 1;
				updateTestResults(assetList);
				drawAssetsVertically(assetList, parent);
			}
		}
		// Mock and IIT lists are drawn whichever tab is selected.
		if (!contentType.equalsIgnoreCase("assessment-mock")) {
			assetList = contentItem.getAssessmentMockList();
			if (assetList != null) {
				updateTestResults(assetList);
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("assessment-iit")) {
			assetList = contentItem.getAssessmentIITList();
			if (assetList != null) {
				updateTestResults(assetList);
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("faculty-notes")) {
			assetList = contentItem.getFacultyNotesList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("practice-questions")) {
			assetList = contentItem.getPracticeQuestionsList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		if (!contentType.equalsIgnoreCase("question")) {
			assetList = contentItem.getQuestionsList();
			if (assetList != null) {
				drawAssetsVertically(assetList, parent);
			}
		}
		// Institute tests appear only while the institute tab is active.
		if (!contentType.equalsIgnoreCase("assessment-insti-tests") && currentTestType.equals("assessment-insti-tests")) {
			assetList = contentItem.getAssessmentInstituteList();
			if (assetList != null) {
				noOfAssessments = 1;
				updateTestResults(assetList);
				drawAssetsVertically(assetList, parent);
			}
		}
	}

	/**
	 * In portrait each item gets its own row. In landscape an even index starts a new row and an
	 * odd index joins the row before it, so five items give rows [0,1], [2,3] and [4]. drawItem
	 * appends its views after any already in the row. The table is registered as the parent's grid
	 * view for expand and collapse.
	 */
	private void drawAssetsGrid(ArrayList<ContentItem> assetList,
			ContentItem parent) {

		TableLayout tbl = new TableLayout(mContext);
		tbl.setColumnStretchable(0, true);
		tbl.setColumnStretchable(2, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		tbl.setLayoutParams(lp);
		tbl.setBackgroundResource(R.drawable.table_or_row_background);

		// Tables at sub-sub-topic depth or deeper start hidden, the same as primary tables.
		if (parent.getType().equalsIgnoreCase("sub-sub-topic")||parent.getType().equalsIgnoreCase("sub-sub-sub-topic")||parent.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")) {
			tbl.setVisibility(View.GONE);
		}
		com.altelin.ui.TableRow tr = null;

		int size = assetList.size();
		// Two empty lists in a row flip the flag to true and then back to false. A non-empty list
		// always clears it.
		if (size == 0 && hideDivider == false) {
			hideDivider = true;
		} else {
			hideDivider = false;
		}
		for (int i = 0; i < size; i++) {
			if (isPortrait) {
				tr = new com.altelin.ui.TableRow(mContext);
				LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				tr.setLayoutParams(lp1);
				tr.setPadding(1, 1, 1, 1);
				tr.setBackgroundResource(R.drawable.table_or_row_background);
				new com.altelin.ui.TableRow(mContext);
				drawItem(assetList, i, tr);
				tbl.addView(tr);

			} else if (i % 2 == 0) {

				tr = new com.altelin.ui.TableRow(mContext);
				LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				tr.setLayoutParams(lp1);
				tr.setPadding(1, 1, 1, 1);
				tr.setBackgroundResource(R.drawable.table_or_row_background);
				new com.altelin.ui.TableRow(mContext);
				drawItem(assetList, i, tr);
				tbl.addView(tr);
				if (i == size - 1 && isLastTopic()) {
				}

			} else {
				// Reuses the row created for the previous even index, placing the second item's
				// views after the first item's.
				drawItem(assetList, i, tr);
			}
		}
		linearLayout.addView(tbl);
		// Registers this table as the parent's grid view so that expand and collapse can reach it.
		parent.setSecondaryAssetGridView(tbl);
	}

	/**
	 * Works like drawAssetsGrid, except that every item always gets its own row.
	 */
	private void drawAssetsVertically(ArrayList<ContentItem> assetList,
			ContentItem parent) {

		TableLayout tbl = new TableLayout(mContext);
		tbl.setColumnStretchable(0, true);
		tbl.setColumnStretchable(2, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		tbl.setLayoutParams(lp);
		tbl.setBackgroundResource(R.drawable.table_or_row_background);

		if (parent.getType().equalsIgnoreCase("sub-sub-topic")||parent.getType().equalsIgnoreCase("sub-sub-sub-topic")||parent.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")) {
			tbl.setVisibility(View.GONE);
		}

		int size = assetList.size();
		if (size == 0 && hideDivider == false) {
			hideDivider = true;
		} else {
			hideDivider = false;
		}
		for (int i = 0; i < size; i++) {

			com.altelin.ui.TableRow tr = new com.altelin.ui.TableRow(mContext);
			LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			tr.setLayoutParams(lp1);
			tr.setPadding(1, 1, 1, 1);
			tr.setBackgroundResource(R.drawable.table_or_row_background);
			drawItem(assetList, i, tr);

			new com.altelin.ui.TableRow(mContext);
			tbl.addView(tr);
			if (i == size - 1 && isLastTopic()) {
			}
		}
		linearLayout.addView(tbl);
		// Registers this table as the parent's vertical view for expand and collapse.
		parent.setSecondaryAssetVerticalView(tbl);
	}

	/**
	 * A downloaded, accessible assessment gets the dedicated assessment row and returns early.
	 * Every other item gets four views appended from the row's current child count: a container
	 * holding the text, bell and control layout, then an empty ImageView, the options button, and
	 * a menu icon. For the second item of a landscape row, firstIndex is 4.
	 */
	private void drawItem(ArrayList<ContentItem> assetList, int i,
			com.altelin.ui.TableRow tr) {
		final com.altelin.ignitor.views.TextView assetText = new com.altelin.ignitor.views.TextView(mContext);
	
		final ContentItem contentItem = assetList.get(i);
		if (contentItem.getType().equalsIgnoreCase("assessment-practice-tests")
				|| contentItem.getType().equalsIgnoreCase("assessment-subjective-test")
				|| contentItem.getType().equalsIgnoreCase("assessment-iit")
				|| contentItem.getType().equalsIgnoreCase("assessment-insti-tests")
				|| contentItem.getType().equalsIgnoreCase("assessment-mock")) {
			// Refreshes the attempted state from stored results before deciding which layout to
			// use.
			updateTestResults(contentItem);
			if (contentItem.isAccessible() && contentItem.isDownloaded()) {
				drawTocAssessmentRow(tr, contentItem);
				return;
			}
		}		
		assetText.setBackgroundResource(R.drawable.table_or_row_background_clickable);
		drawAssetIcon(assetText, contentItem);
		assetText.setText(contentItem.getName());
		assetText.setContentItem(contentItem);
		addControlLayout(contentItem, tr);
		setAssetTextProperties(assetText);
		if(contentItem.isAccessible()){
			if(contentItem.isDownloaded() || contentItem.isStreamable()){
				assetText.setTextColor(Color.BLACK);
			}else{
				assetText.setTextColor(Color.LTGRAY);
			}
		}else{
			assetText.setTextColor(Color.LTGRAY);
		}
		
		assetText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TopicBrowserActivity) mContext).setContentItem(assetText.getContentItem());
			}
		});
		
		assetText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				((TopicBrowserActivity) mContext).setContentItem(assetText.getContentItem());
				return false;
			}
		});
		
		// This container fills the item's first column, 800px wide with weight 1. The next
		// columns hold an empty spacer, the options button and a second menu icon.
		RelativeLayout tempR = new RelativeLayout(mContext);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				800,
				LayoutParams.MATCH_PARENT,
				1f);
		tempR.setLayoutParams(lp);
		tempR.setBackgroundResource(R.drawable.table_or_row_background);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		assetText.setGravity(Gravity.CENTER_VERTICAL);
		
		// Assessment rows in the tests category use a fixed 50dp indent. Elsewhere the indent is
		// depth-based: a sub-topic gets 80 + 20 = 100dp.
		if (mContentCategory.equalsIgnoreCase("MY TESTS")) {
			assetText.setPadding(Utils.dpToPx(50), 10, 10, 10);
		} else {
			assetText.setPadding(leftPadding + Utils.dpToPx(20), 10, 10, 10);
		}
 
		if (contentItem.isNewContent()) {
			ImageView newContentImageView = new ImageView(mContext);
			newContentImageView.setImageResource(R.drawable.notification_bell);
			RelativeLayout.LayoutParams tempRlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tempRlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tempRlp.addRule(RelativeLayout.CENTER_VERTICAL);
			// Both the bell and the control layout align to the right edge. Their right margins of
			// 80dp and 120dp keep them apart.
			tempRlp.setMargins(15, 10, Utils.dpToPx(80), 10);
			newContentImageView.setLayoutParams(tempRlp);
			tempR.addView(newContentImageView);
		}
		
		LayoutInflater inflater = ((TopicBrowserActivity)mContext).getLayoutInflater();
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.toc_control_layout, null);
		final CircularProgressView circularProgressView = (CircularProgressView)view.findViewById(R.id.download_progress);
		circularProgressView.setTag(contentItem.getGuid());
		circularProgressView.setShowPercentage(false);
		circularProgressView.showSingleColorWhileDownload(true);
		
		RelativeLayout.LayoutParams tempRlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tempRlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tempRlp1.addRule(RelativeLayout.CENTER_VERTICAL);
		tempRlp1.setMargins(15, 10, Utils.dpToPx(120), 10);
		view.setLayoutParams(tempRlp1);
		tempR.addView(view);
		final CircularProgressView circularProgressViewview = (CircularProgressView)view.findViewById(R.id.download_progress);
		circularProgressViewview.setShowPercentage(false);
		circularProgressViewview.setTag(contentItem.getGuid());
		ImageView imgView = (ImageView) view.findViewById(R.id.cancel_button);
		imgView.setTag(contentItem.getGuid() + "cancel");

		// The progress ring and cancel button show only while a non-package item has a download
		// entry under its target id.
		if (!contentItem.isPackage()&& downloadEntryMap.containsKey(contentItem.getTargetId())) {
			circularProgressViewview.setVisibility(View.VISIBLE);
			imgView.setVisibility(View.VISIBLE);
		}
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				circularProgressViewview.setVisibility(View.GONE);
				v.setVisibility(View.GONE);
				// Streamable items are cancelled by posting a cancel event on the default
				// EventBus. Packages are paused by book id and everything else by target id.
				if(contentItem.isStreamable()){
					VdoDownloadEvent event = new VdoDownloadEvent();
					event.type = VdoDownloadEvent.Type.CANCEL_DOWNLOAD;
					event.targetId = contentItem.getTargetId();
					EventBus.getDefault().post(event);
				}else{
					if (contentItem.isPackage()) {
						AssetManager.getInstance().pauseDownload(contentItem.getBookId());
					}else{
						AssetManager.getInstance().pauseDownload(contentItem.getTargetId());
					}
				}
			}
		});
		
		int firstIndex = tr.getChildCount();
		tr.addView(tempR, firstIndex);
		
		final ImageView optionsButton = new ImageView(mContext);
		optionsButton.setImageResource(R.drawable.menu_icon); 
		optionsButton.setBackgroundResource(R.drawable.circle_around_grey_white);
		optionsButton.setPadding(Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1));
		// Same rule as drawTocAssessmentRow: accessible items get the options popup, except
		// downloaded packages stored under the power chip location. Inaccessible items have the
		// button hidden.
		if(contentItem.isAccessible()){
			if(contentItem.isDownloaded() && contentItem.isPackage()){
				String powerchipLocation = Constants.getPowerChipLocation();
				if(bookPackageLocation != null && powerchipLocation != null
						&& bookPackageLocation.contains(powerchipLocation)){
					optionsButton.setVisibility(View.GONE);
				}else{
					showOptionsMenu(optionsButton, contentItem);
				}
			}else{
				showOptionsMenu(optionsButton, contentItem);
			}
		} else {
			optionsButton.setVisibility(View.GONE);
		}
		tr.addView(new ImageView(mContext), firstIndex + 1);
		tr.addView(optionsButton, firstIndex + 2);
		ImageView dummyImageView = new ImageView(mContext);
		dummyImageView.setImageResource(R.drawable.menu_icon);
		dummyImageView.setBackgroundResource(R.drawable.table_or_row_background);
		dummyImageView.setPadding(-Utils.dpToPx(8), 10, Utils.dpToPx(0), 10);
		tr.addView(dummyImageView, firstIndex + 3);
		// The text goes into the container last, after the bell and control layout have been
		// placed.
		tempR.addView(assetText, params);
	}
	
	// Assessment row in the TOC with take/review buttons and options menu
	@SuppressLint("NewApi")
	private void drawTocAssessmentRow(com.altelin.ui.TableRow tr, final ContentItem contentItem) {
		final TopicBrowserActivity topicBrowserActivity = (TopicBrowserActivity) mContext;
		LinearLayout testScoresLayout = (LinearLayout) topicBrowserActivity.getLayoutInflater().inflate(R.layout.toc_assessment_row, null,false);
		testScoresLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		
		final com.altelin.ignitor.views.TextView assetText = (com.altelin.ignitor.views.TextView)testScoresLayout.findViewById(R.id.assessment_text);
		assetText.setText(contentItem.getName());
		drawAssetIcon(assetText, contentItem);
		assetText.setContentItem(contentItem);	
		setAssetTextProperties(assetText);
		assetText.setSingleLine(false);
		assetText.setMaxLines(2);
		if(contentItem.isAccessible()){
			if(contentItem.isDownloaded() || contentItem.isStreamable()){
				assetText.setTextColor(Color.BLACK);
			}else{
				assetText.setTextColor(Color.LTGRAY);
			}
		}else{
			assetText.setTextColor(Color.LTGRAY);
		}
		assetText.setGravity(Gravity.CENTER_VERTICAL);
		if (mContentCategory.equalsIgnoreCase("MY TESTS")) {
			assetText.setPadding(Utils.dpToPx(50), 10, 10, 10);
		} else {
			assetText.setPadding(leftPadding + Utils.dpToPx(20), 10, 10, 10);
		}
		
		final com.altelin.ignitor.views.TextView review_btn = (com.altelin.ignitor.views.TextView) testScoresLayout.findViewById(R.id.review_btn);
		final com.altelin.ignitor.views.TextView take_test_btn = (com.altelin.ignitor.views.TextView) testScoresLayout.findViewById(R.id.take_test_btn);
		
		// An attempted test offers Re-Take, plus Review only when scores may be shown and the
		// class type is not subjective tests. An unattempted test offers Take and hides Review.
		if (contentItem.isTestAttempted()) {
					
			take_test_btn.setText("Re-Take");
			take_test_btn.setEnabled(true);
			take_test_btn.setBackgroundColor(Color.parseColor("#006298"));
			take_test_btn.setTextColor(Color.parseColor("#FFFFFF"));
			take_test_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topicBrowserActivity.setReviewMode(false);
					topicBrowserActivity.setContentItem(contentItem);
				}

			});

			if (contentItem.showTestScores()
					&& !contentItem.getClassType().equals(
							ContentConstant.ContentTypes.ASSESSMENT_SUBJECTIVE_TESTS)) {
				
				review_btn.setText("Review");
				review_btn.setEnabled(true);
				review_btn.setBackgroundColor(Color.parseColor("#006298"));
				review_btn.setTextColor(Color.parseColor("#FFFFFF"));
				review_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						topicBrowserActivity.setReviewMode(true);
						topicBrowserActivity.setContentItem(contentItem);
					}

				});

			} else {
				review_btn.setVisibility(View.GONE);
			}
			
		} else {
			
			review_btn.setText("Review");
			review_btn.setEnabled(false);
			review_btn.setBackgroundColor(Color.parseColor("#f2f2f2"));
			review_btn.setVisibility(View.GONE);
			take_test_btn.setText("  Take  ");
			take_test_btn.setEnabled(true);
			take_test_btn.setBackgroundColor(Color.parseColor("#006298"));
			take_test_btn.setTextColor(Color.parseColor("#FFFFFF"));
			take_test_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topicBrowserActivity.setReviewMode(false);
					topicBrowserActivity.setContentItem(contentItem);
				}
			});
		}
		
		// The inflated layout fills the row width with weight 1.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.MATCH_PARENT,
				1f);
		testScoresLayout.setLayoutParams(lp);		
		tr.addView(testScoresLayout);
		
		final ImageView optionsButton = (ImageView)testScoresLayout.findViewById(R.id.assessment_options_menu);
		optionsButton.setPadding(Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1), Utils.dpToPx(1));
		if(contentItem.isAccessible()){
			if(contentItem.isDownloaded() && contentItem.isPackage()){
				String powerchipLocation = Constants.getPowerChipLocation();
				if(bookPackageLocation != null && powerchipLocation != null
						&& bookPackageLocation.contains(powerchipLocation)){
					optionsButton.setVisibility(View.GONE);
				}else{
					showOptionsMenu(optionsButton, contentItem);
				}
			}else{
				showOptionsMenu(optionsButton, contentItem);
			}
		} else {
			optionsButton.setVisibility(View.GONE);
		}
		// The menu icon goes into the layout's own image container rather than into the row.
		LinearLayout ll = (LinearLayout)testScoresLayout.findViewById(R.id.image_views_parent);
		ImageView dummyImageView = new ImageView(mContext);
		dummyImageView.setImageResource(R.drawable.menu_icon);
		dummyImageView.setBackgroundResource(R.drawable.table_or_row_background);
		dummyImageView.setPadding(-Utils.dpToPx(8), 10, Utils.dpToPx(0), 10);
		ll.addView(dummyImageView);		
	}
	
	/**
	 * Items from the static provider that are not weblinks get the popup, except VIDEO_CIPHER
	 * files, whose button is hidden. All other items also have the button hidden. Download and
	 * Delete are enabled from isDownloaded in the same way as drawOptions, and deletes use scope
	 * 1.
	 */
	private void showOptionsMenu(final ImageView optionsButton,final ContentItem contentItem) {
		
		if(contentItem.isFromStaticContentProvider()&& !contentItem.getType().equalsIgnoreCase("weblink")){
			if(contentItem.getFileType() == FileType.VIDEO_CIPHER){
				optionsButton.setVisibility(View.GONE);
			}else{
				optionsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
					listPopupWindow.setModal(true);
					String[] items = new String[] { "Download", "Delete" };
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							mContext,
							android.R.layout.simple_list_item_1, items) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							// Use the super class to create the View
							TextView i = (TextView) super.getView(position,convertView, parent);
							if (contentItem.isDownloaded()) {
								if (position == 0) {
									i.setTextColor(Color.LTGRAY);
									i.setLinksClickable(false);
								} else {
									i.setTextColor(Color.BLACK);
									i.setLinksClickable(true);
								}
							} else {
								if (position == 0) {
									i.setTextColor(Color.BLACK);
									i.setLinksClickable(true);
								} else {
									i.setTextColor(Color.LTGRAY);
									i.setLinksClickable(false);
								}
							}
							return i;
						}
					};
					listPopupWindow.setContentWidth(Utils.dpToPx(120));
					listPopupWindow.setAdapter(adapter);
					listPopupWindow.setAnchorView(optionsButton);
					AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							AssetManager manager = AssetManager.getInstance();
							String text = ((TextView) view).getText()
									.toString();
							if (text.equalsIgnoreCase(DOWNLOAD)) {
								if (((TextView) view).getLinksClickable()) {
									manager.fetchDownloadUrl(new AssetManager.AssetInfo(contentItem.getTargetId(), contentItem.getBookId(),contentItem.getUri(), contentItem.getGuid(),false));
								}
							} else if (text.equalsIgnoreCase(DELETE)) {
								if (((TextView) view).getLinksClickable()) {
									ChapterDrawer.this.showDeleteDialog(contentItem,view, manager,1);
								}
							}
							listPopupWindow.dismiss();
						}
					};
					listPopupWindow.setOnItemClickListener(onItemClickListener);
					listPopupWindow.show();
					mPopupWindow=listPopupWindow;
					}
				});
			}
		}else{
			optionsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The message depends on scope: a package warns that the whole book goes, scope 0 warns about
	 * the whole chapter, and anything else uses the generic wording. The positive slot holds
	 * Cancel, which does nothing, and the negative slot holds Delete. The tapped row's clickable
	 * flag is checked again at confirm time.
	 */
	private void showDeleteDialog(final ContentItem contentItem,
			final View view, final AssetManager manager,final Integer deleteScope) {
			if (contentItem.isPackage()) {
				titleStr = "Are you sure you want to delete? This will delete the entire book";
			} else if(deleteScope==0){
				titleStr = "Are you sure you want to delete the entire chapter?";
			}else{
				titleStr = "Are you sure you want to delete?";
			}
			builder
			.setTitle("Delete selected item?")
			.setMessage(titleStr)
			.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {

						}
					})
					.setNegativeButton("Delete",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (deleteScope==0) {
										if (((TextView) view).getLinksClickable()) {
											// Chapter scope removes every download id of the
											// chapter in one call.
											manager.deleteAssetFiles(contentItem.getDownloadIds(), bookid);
										}
									}else{
										if (((TextView) view).getLinksClickable()) {
											if (contentItem.isPackage()) {
												// Deleting a package removes the whole book package
												// location, passing the book id as both the second
												// and third argument.
												manager.deleteAssetFile(bookPackageLocation, bookid, bookid, true);
											} else {
												manager.deleteAssetFile(
														contentItem.getParentPath(),
														contentItem.getTargetId(),
														bookid, true);
											}
										}
									}
								}
							});
					builder.setCancelable(true).create().show();
					
	}

	/**
	 * Builds a ContentValues record with a single is_new_content column taken from the item.
	 */
	private ContentValues getContentValues(ContentItem tempContentItem) {

		ContentValues bookDetailsRecord = new ContentValues();
		bookDetailsRecord.put("is_new_content", tempContentItem.isNewContent());
		return bookDetailsRecord;

	}

	/**
	 * Inserts the scores layout at index 1, just after the asset text, so the row must already
	 * hold at least one child. An attempted test shows Re-Take Test, plus the review button and
	 * score counts when scores may be shown. An unattempted test shows only Take Test.
	 */
	@SuppressLint("NewApi")
	private void drawTestScores(com.altelin.ui.TableRow tr, final ContentItem contentItem) {

		final TopicBrowserActivity topicBrowserActivity = (TopicBrowserActivity) mContext;
		LinearLayout testScoresLayout = (LinearLayout) topicBrowserActivity
				.getLayoutInflater().inflate(R.layout.test_scores, null);
		testScoresLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

		// initializing buttons
		Button testStatus_btn = (Button) testScoresLayout
				.findViewById(R.id.test_status);
		Button review_btn = (Button) testScoresLayout
				.findViewById(R.id.review_btn);
		Button take_test_btn = (Button) testScoresLayout
				.findViewById(R.id.take_test_btn);
		Button score_btn = (Button) testScoresLayout
				.findViewById(R.id.score_btn);
		Button correct_btn = (Button) testScoresLayout
				.findViewById(R.id.correct_btn);
		Button wrong_btn = (Button) testScoresLayout
				.findViewById(R.id.wrong_btn);
		Button na_btn = (Button) testScoresLayout.findViewById(R.id.na_btn);

		if (contentItem.isTestAttempted()) {
			LinearLayout scores_layout = (LinearLayout) testScoresLayout
					.findViewById(R.id.score_layout);

			testStatus_btn.setVisibility(View.GONE);
			take_test_btn.setText("Re-Take Test");
			take_test_btn.setEnabled(true);
			take_test_btn.setBackgroundColor(Color.parseColor("#006298"));
			take_test_btn.setTextColor(Color.parseColor("#FFFFFF"));
			take_test_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topicBrowserActivity.setReviewMode(false);
					topicBrowserActivity.setContentItem(contentItem);
				}

			});

			if (!contentItem.showTestScores()) {

				scores_layout.setVisibility(View.GONE);
				review_btn.setVisibility(View.GONE);
			} else {

				scores_layout.setVisibility(View.VISIBLE);
				scores_layout.setBackgroundColor(Color.parseColor("#00a9e0"));
				review_btn.setText("Review Test");
				review_btn.setEnabled(true);
				review_btn.setBackgroundColor(Color.parseColor("#00a9e0"));
				review_btn.setTextColor(Color.parseColor("#FFFFFF"));
				review_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						topicBrowserActivity.setReviewMode(true);
						topicBrowserActivity.setContentItem(contentItem);
					}

				});

				// The percentage comes from setTestScoresInfo, which stores the result's
				// percentage column as productive usage. A stored 75 shows as "Percentage -
				// 75.0%".
				score_btn.setText("Percentage - "
						+ contentItem.getProductiveUsage() + "%");
				score_btn.setEnabled(false);
				score_btn.setBackgroundColor(Color.parseColor("#f2f2f2"));
				correct_btn.setText("" + contentItem.getRightAnswersCount());
				correct_btn.setEnabled(false);
				correct_btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
				wrong_btn.setText("" + contentItem.getWrongAnswersCount());
				wrong_btn.setEnabled(false);
				wrong_btn.setBackgroundColor(Color.parseColor("#FFFFFF"));
				na_btn.setText("" + contentItem.getNaAnswersCount());
				na_btn.setEnabled(false);
				na_btn.setBackgroundColor(Color.parseColor("#FFFFFF"));

			}

			scores_layout.setVisibility(contentItem.showTestScores() ? View.VISIBLE : View.GONE);

		} else {
			testStatus_btn.setText("Not Attempted");
			testStatus_btn.setEnabled(false);
			testStatus_btn.setBackgroundColor(Color.TRANSPARENT);
			testStatus_btn.setVisibility(View.GONE);
			review_btn.setText("Review");
			review_btn.setEnabled(false);
			review_btn.setBackgroundColor(Color.parseColor("#f2f2f2"));
			review_btn.setVisibility(View.GONE);
			take_test_btn.setText("Take Test");
			take_test_btn.setEnabled(true);
			take_test_btn.setBackgroundColor(Color.parseColor("#006298"));
			take_test_btn.setTextColor(Color.parseColor("#FFFFFF"));
			take_test_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topicBrowserActivity.setReviewMode(false);
					topicBrowserActivity.setContentItem(contentItem);
				}
			});
		}

		tr.addView(testScoresLayout, 1);
	}

	/**
	 * A 1px black divider for a row, with weight 1.
	 */
	private void drawDivider(com.altelin.ui.TableRow dr) {
		View v = new View(mContext);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, 1, 1.0f);
		v.setLayoutParams(lp);
		v.setBackgroundColor(Color.parseColor("#000000"));
		dr.addView(v);
	}

	/**
	 * Reloads the stored usage for the item, truncates it to an int and caps it at 100. A stored
	 * 42.9 shows 42, and 130 shows 100.
	 */
	private void drawProgress(LinearLayout miscLayout,
			com.altelin.ui.TableRow tr, ContentItem contentItem) {
		CircularProgressView productiveUsage = (CircularProgressView) miscLayout
				.findViewById(R.id.topic_progress);
		setProductiveUsage(contentItem);
		int usage = (int) contentItem.getProductiveUsage();
		if (usage > 100) {
			usage = 100;
		}
		productiveUsage.setProgress(usage);
	}

	private void drawLastVisited(LinearLayout miscLayout,
			com.altelin.ui.TableRow tr, ContentItem contentItem) {
		ImageView lastVisitedTopic = (ImageView) miscLayout
				.findViewById(R.id.last_visited_topic);
		// lastTopic must be non-null. The marker is only ever made visible here, and only for an
		// exact name match.
		if (lastTopic.equals(contentItem.getName())) {
			lastVisitedTopic.setVisibility(View.VISIBLE);
		}
	}

	private void drawNewContent(LinearLayout miscLayout,
			com.altelin.ui.TableRow tr, ContentItem contentItem) {

		ImageView newContentSymbol = (ImageView) miscLayout
				.findViewById(R.id.new_assest);
		boolean isNewContent = contentItem.isNewContent();
		if (isNewContent) {
			newContentSymbol.setVisibility(View.VISIBLE);
		} else {
			newContentSymbol.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Every call resets the padding to leftPadding, so callers that need their own padding must
	 * set it afterwards. Text becomes 14sp, single-line and marquee-ellipsized, with weight 1 and
	 * 1px top and bottom margins.
	 */
	private void setAssetTextProperties(
			com.altelin.ignitor.views.TextView assetText) {
		assetText.setPadding(leftPadding, 10, 10, 10);
		assetText.setTextSize(14.0f);
		assetText.setGravity(Gravity.CENTER_VERTICAL);
		assetText.setSingleLine();
		assetText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		assetText.setSingleLine();
		assetText.setVerticalScrollBarEnabled(true);
		assetText.setMovementMethod(new ScrollingMovementMethod());
		LayoutParams lp = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,
				1f);
		lp.setMargins(0, 1, 0, 1);
		assetText.setLayoutParams(lp);
		lp.gravity = Gravity.CENTER_VERTICAL;

	}

	/**
	 * The top drawable flags items that cannot open yet: accessible but neither downloaded nor
	 * streamable, or not accessible at all. The left icon follows the type, and unlisted types
	 * keep the default quiz icon. The "HOTS Guide" check reads the current text, so setText must
	 * come before this call.
	 */
	private void drawAssetIcon(com.altelin.ignitor.views.TextView assetText,ContentItem item) {
		int top = 0;
	
		if(item.isAccessible()&& item.isDownloaded()==false){
			top = R.drawable.toc_live_page;
			if(item.isStreamable()==true && item.isAccessible()){
				top = 0;
			}
		} else if(item.isAccessible()==false){
			top = R.drawable.toc_live_page;
		}
		assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_quiz, top, 0, 0);

		if (item.getType().equalsIgnoreCase("assessment-practice-tests")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_practice_tests, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("assessment-subjective-test")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_subjective_tests, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("live-page")) {
			if (assetText.getText().toString().equalsIgnoreCase("HOTS Guide")) {
				assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_hots_guide, top, 0, 0);
			} else {
				assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_live_page, top, 0, 0);
			}

		} else if (item.getType().equalsIgnoreCase("header")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_live_page, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("faculty-notes")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_faculty_notes, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("practice-questions")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_practice_questions, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("animation")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_animation, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("activity")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_activity, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("tsp")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_tsp, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("concept-map")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_concept_map, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("weblink")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_weblink, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("text-book")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_text_book, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("assessment-quiz")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_quiz, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("assessment-mock")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_mock, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("assessment-iit")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_iit, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("homework")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_homework, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("audio")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_audio, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("glossary")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_glossary, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("video-lecture")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_video_lecture, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("thirdparty")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_video_lecture, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("image-gallery")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_image_gallery, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("power-point")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_power_point, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("summary")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_summary, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("know-discovery")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_know_discovery, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("learn-objectives")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_learn_objectives, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("additional-resource")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_additional_resource, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("worksheet")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_worksheet, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("classroom-questions")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_classroom_questions, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("assessment-insti-tests")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_assessment_practice_tests, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("question")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_question, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("ic-flashcard")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_flash_card, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("model-paper")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_model_paper, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("self-assess")) {			
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_self_assess, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("exam-practice")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_exam_practice, top, 0, 0);
		} else if (item.getType().equalsIgnoreCase("zoom-in")) {
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_zoom_in, top, 0, 0);
		}else if(item.getType().equalsIgnoreCase("epub")){
			assetText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toc_live_page, top, 0, 0);
		}
		assetText.setCompoundDrawablePadding(10);
	}

	public boolean isLastTopic() {
		return isLastTopic;
	}

	public void setLastTopic(boolean isLastTopic) {
		this.isLastTopic = isLastTopic;
	}

	/**
	 * The indent is 0 for a topic and 80dp for a sub-topic, then grows by 40dp per level up to
	 * 200dp. Chapters and other types leave the previous value in place.
	 */
	private void setPadding(ContentItem contentItem) {
		if (contentItem.getType().equalsIgnoreCase("topic")) {
			leftPadding = Utils.dpToPx(0);
		} else if (contentItem.getType().equalsIgnoreCase("sub-topic")) {
			leftPadding = Utils.dpToPx(80);
		} else if (contentItem.getType().equalsIgnoreCase("sub-sub-topic")) {
			leftPadding = Utils.dpToPx(120);
		} else if (contentItem.getType().equalsIgnoreCase("sub-sub-sub-topic")) {
			leftPadding = Utils.dpToPx(160);
		} else if (contentItem.getType().equalsIgnoreCase("sub-sub-sub-sub-topic")) {
			leftPadding = Utils.dpToPx(200);
		}
	}

	/**
	 * Refreshes stored results for each item in the list, in order.
	 */
	private void updateTestResults(List<ContentItem> list) {

		for (int i = 0; i < list.size(); i++) {
			updateTestResults(list.get(i));
		}

	}

	/**
	 * Applies to assessment types other than quizzes. It takes the last cursor row for this uri
	 * and book whose edit column is not "Paused". No sort order is given, so that is the last row
	 * in the provider's order. A match marks the test attempted and copies last_modified and the
	 * score details.
	 */
	private void updateTestResults(ContentItem tempItem) {

		if (!tempItem.getType().equalsIgnoreCase("assessment-quiz")
				&& tempItem.getType().startsWith("assessment")) {
			Cursor testResultQuery = mContext.getContentResolver().query(
					TestResultEntry.CONTENT_URI,
					TestResultEntry.PROJECTION_ALL,
					"uri=? and bookid=? and edit <> ?",
					new String[] { tempItem.getUri(), tempItem.getBookId(),
							"Paused" }, null);

			if (testResultQuery != null) {
				if (testResultQuery.moveToLast()) {
					tempItem.setTestAttempted();
					tempItem.setFirstAttemptModifiedTime(testResultQuery
							.getLong(testResultQuery
									.getColumnIndex("last_modified")));

					setTestScoresInfo(tempItem, testResultQuery);
				}
				// The cursor is closed whether or not a row matched.
				testResultQuery.close();
			}
		}
	}

	/**
	 * extras1 may hold a JSON object with showScoresAfter and showAnswersAfter. If either is
	 * positive, scores become visible only once the attempted time plus showScoresAfter reaches
	 * the current time in seconds: attempted at 1000 with 3600 opens at 4600. If neither is
	 * positive, the item's existing showTestScores value stands.
	 */
	private void setTestScoresInfo(ContentItem tempItem, Cursor testResultQuery) {

		int rA = 0;
		int wA = 0;
		int nA = 0;
		String canShowScoresJSONString = testResultQuery
				.getString(testResultQuery.getColumnIndex("extras1"));
		if (canShowScoresJSONString != null && !canShowScoresJSONString.isEmpty()) {

			try {
				JSONObject canShowScoresJSON = new JSONObject(
						canShowScoresJSONString);
				int showScoresTime = 0, showReviewTime = 0;
				if (canShowScoresJSON.has("showScoresAfter")) {
					showScoresTime = canShowScoresJSON
							.getInt("showScoresAfter");
				}

				if (canShowScoresJSON.has("showAnswersAfter")) {
					showReviewTime = canShowScoresJSON
							.getInt("showAnswersAfter");
				}
				if (showScoresTime > 0 || showReviewTime > 0) {
					long scheduledTimeScore = tempItem.getTestAttemptedTime() + showScoresTime;
					// The attempted time is compared against the current time in whole seconds, so
					// it must be stored in seconds too.
					long currentTime = System.currentTimeMillis() / 1000;
					tempItem.setShowTestScores(scheduledTimeScore <= currentTime);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(tempItem.showTestScores()){
			tempItem.setProductiveUsage(testResultQuery
					.getFloat(testResultQuery
							.getColumnIndex("percentage")));
	
			// Column 3 is read by position and split on ";". Each entry's text before the first
			// "." is looked up in the attempt JSON, where 1 counts right, 0 wrong and 2 not
			// attempted. "q1.a;q2.b;q3.c" with {"q1":1,"q2":0,"q3":2} gives 1, 1, 1. Missing keys
			// and other values count nothing.
			String[] attemptDataTable = testResultQuery.getString(3).split(
					";");
			String testEntryAttemptData = testResultQuery
					.getString(testResultQuery
							.getColumnIndex("questions_attempt_data"));
	
			JSONObject testEntryAttemptJson = new JSONObject();
			try {
				if (testEntryAttemptData != null
						&& !testEntryAttemptData.equalsIgnoreCase("")) {
					testEntryAttemptJson = new JSONObject(
							testEntryAttemptData);
				}
				for (int questionIndex = 0; questionIndex < attemptDataTable.length; questionIndex++) {
					String[] attemptedQuestionData = attemptDataTable[questionIndex]
							.split("\\.");
					if (testEntryAttemptJson
							.has(attemptedQuestionData[0])) {
						int questionAttemptStatus = testEntryAttemptJson
								.getInt(attemptedQuestionData[0]);
						if (questionAttemptStatus == 1) {
							rA++;
						} else if (questionAttemptStatus == 0) {
							wA++;
						} else if (questionAttemptStatus == 2) {
							nA++;
						}
					}
				}
	
			} catch (JSONException e) {
				// A parse failure partway through keeps the counts gathered so far, and they are
				// still stored below.
				e.printStackTrace();
			}
	
			tempItem.setRightAnswersCount(rA);
			tempItem.setWrongAnswersCount(wA);
			tempItem.setNaAnswersCount(nA);
		}
	}

	/**
	 * The usage record is found by the item's uri and the catalog's current book id rather than
	 * this drawer's bookid. No record gives 0.0.
	 */
	private void setProductiveUsage(ContentItem item) {

		ProductiveUsageEntry productiveUsage = ProductiveUsageEntry
				.getProductiveUsage(mContext, item.getUri(), AltelinCatalog
						.getinstance().getCurrentBook().getBookId());

		if (productiveUsage == null) {
			item.setProductiveUsage(0.0);
		} else {
			item.setProductiveUsage(productiveUsage.status);
		}
	}

}
