/*
 * Shows a PDF book's table of contents as two lists: a column of chapters and an expandable topic
 * tree for the chosen chapter. Startup reads the intent extras, shows a loading screen and builds
 * a PdfTocDataFetcher on a worker thread. onTocDataLoaded then supplies the root item and swaps
 * the loading screen for the real layout. Picking a chapter re-roots the topic adapter. Picking a
 * leaf topic, or the chapter heading, hands that item's file path back to the same fetcher through
 * setPhysicalPath.
 */
package com.altelin.ignitor;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorlite.pdf.ContentItem;
import com.altelin.ignitorreader.ignitorlite.pdf.PdfTocDataFetcher;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PDFTocActivity extends ListActivity {
    public ListView topicViewList = null;
    public PDFChapterButtons chapterAdapter = null;
    public PDFTocAdapter topicsAdapter = null;
    /**
     * Root of the contents tree; its direct children are the chapters. Set only in
     * onTocDataLoaded.
     */
    private ContentItem rootNode;
    private ListView chapterListView;
    private PdfTocDataFetcher mPdfTocDataFetcher;
    /**
     * This flag and the next are read from the intent in reloadToc. If either is set, Back just
     * finishes instead of opening the course screen first.
     */
    private boolean launchFrombook;
    private boolean directLaunchFromShelf;
    private String mBookTitle = "";

    /**
     * Items of type "topic", in any letter case, expose their assets as children; other items use
     * their child list. Every expand, collapse and leaf test in this screen goes through this
     * choice.
     */
    private List<ContentItem> getChildrenList(ContentItem item) {
    	if (item.getType().equalsIgnoreCase("topic"))
    		return item.getAssetArrayList();
    	else
    		return item.getChildrenArrayList();
    }
    
    /**
     * Opens a fixed external activity in a new task with CLEAR_TOP, then closes this screen. If
     * the launch throws, for example because the component is not installed, the error is only
     * printed and finish is skipped.
     */
    public void onClickHome(View v) {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityLauncher.setComponent(new ComponentName(
					"com.b2c.cengage", "com.altelin.ignitor.CourseScreenActivity"));
			startActivity(activityLauncher);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * The heading's tag holds the last clicked chapter position, set by the chapter click
     * listener. With no tag, or a tag that is not an Integer, the first chapter is used.
     */
    public void clickHeader(View v) {
    	int chapterItemPosition = 0;
        try {
			if ((null != v.getTag()) && (v.getTag().getClass() == Integer.class))
			{
				chapterItemPosition = (Integer)v.getTag();
			}
    	} catch (Exception e) {
			e.printStackTrace();
        }
        launchMainPage(false, chapterItemPosition);
    }
    
    /**
     * Opens the chapter's first child if it has one, otherwise the chapter itself. For example,
     * chapter 2 with children [Intro, Part A] launches Intro. Returns at once when there are no
     * chapters.
     */
    private void launchMainPage(boolean useTag, int chapterItemPosition) 
    {
    	if (chapterAdapter.getCount() == 0)
    	{
    		return;
    	}
    	ContentItem node = chapterAdapter.getItem(chapterItemPosition);
    	List<ContentItem> childrenList = getChildrenList(node);
    	if (childrenList.size() > 0)
    	{
    		node = childrenList.get(0);
    	}
    	launchNode(node);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reloadToc();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        boolean reloadToc = getIntent().getBooleanExtra(PDFTocActivity.RELOAD_TOC, false);
        if (reloadToc) {
            reloadToc();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) 
    {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so that later getIntent calls in onResume and reloadToc see
    	// the new extras rather than those of the first launch.
    	setIntent(intent);
    }
    
    private void reloadToc()
    {
    	launchFrombook = getIntent().getBooleanExtra("launch_from_book", false);
    	directLaunchFromShelf = getIntent().getBooleanExtra("DIRECT_LAUNCH_FROM_SHELF", false);

    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
    	loadBook();
    }
    
    private void loadBook() {
    	setContentView(R.layout.loading_screen_reader);
        // The fetcher is built off the main thread, so this thread touches no views.
        Thread mT =  new Thread( new Runnable() {
     	   @Override
            	public void run() {
            		loadBookBG();
            	}
            });
            mT.start();
    }
    
    private String bookPath;
    private void loadBookBG() 
    {
    	// The launching intent must carry extras; otherwise getExtras() returns null and this
    	// worker thread throws.
    	bookPath = getIntent().getExtras().getString("bookpath");
    	mPdfTocDataFetcher = new PdfTocDataFetcher(this, bookPath);
    	mBookTitle = mPdfTocDataFetcher.getBookTitle();
    }
    
    /**
     * Entry point once the contents tree is ready. loadUI changes views, so this must run on the
     * main thread.
     */
    public void onTocDataLoaded(ContentItem rootItem) {
    	rootNode = rootItem;
    	loadUI();
    }
    
    private void loadUI() {
    	setContentView(R.layout.activity_toc);
    	setOrientation();
    	 topicViewList = getListView();
         topicViewList.setDividerHeight(0);
         chapterListView = (ListView) findViewById(R.id.toc_layout_columnbuttonslist);
         
         // The first chapter is preselected. With no chapters, the heading keeps its layout text
         // and no topic adapter is created.
         List<ContentItem> chapterNodes = rootNode.getChildrenArrayList();
         ContentItem chapterNode = null;
         if (chapterNodes.size() > 0) {
         	chapterNode = chapterNodes.get(0);
         	((TextView)findViewById(R.id.toc_layout_chapterheading)).setText(chapterNode.getName());
         }
         
         chapterAdapter = new PDFChapterButtons(this,  chapterNodes);
         chapterListView.setAdapter(chapterAdapter);
         chapterListView.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
             	ContentItem item = chapterAdapter.getItem(position);
             	chapterAdapter.setClickedPosition(position);
             	// Stored on the heading so clickHeader opens the chapter the user last picked.
             	findViewById(R.id.toc_layout_chapterheading_layout).setTag(position);
             	chapterAdapter.notifyDataSetChanged();
             	((TextView)findViewById(R.id.toc_layout_chapterheading)).setText(item.getName());
             	// Re-rooting rebuilds the topic rows and clears any expanded state.
             	topicsAdapter.setRoot(item);
             	topicsAdapter.notifyDataSetChanged();
             }
         });
         
         if (null != chapterNode) {
         	// The adapter registers itself as the list's item click listener.
         	topicsAdapter = new PDFTocAdapter(chapterNode, getListView());
         	setListAdapter(topicsAdapter);	
         }
         
    }
    
    /**
     * A stored 0 means sensor, 1 landscape and 2 portrait. A missing value (-1) is saved as 0. Any
     * other stored value leaves the requested orientation unchanged.
     */
    private void setOrientation() {
		SharedPreferences preferences = getSharedPreferences("ORIENTATION",
				MODE_PRIVATE);
		int orientation = preferences.getInt("orientation", -1);

		if (orientation != -1) {
			if (orientation == 0)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			if (orientation == 1)
				// Landscape
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else if (orientation == 2)
				// Portrait
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			addOrientationToPreferences(0);
		}
	}
	
	private void addOrientationToPreferences(int flag) {
		SharedPreferences preferences = getSharedPreferences("ORIENTATION",
				MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("orientation", flag);
		// commit writes synchronously, so the next setOrientation call reads 0 instead of -1.
		editor.commit();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	 
    /**
     * Same launch as onClickHome, but the caller decides whether to finish.
     */
    public void launchActivity(String pkg, String cls) {
		try {
			Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
			activityLauncher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityLauncher.setComponent(new ComponentName(pkg, cls));
			startActivity(activityLauncher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		// Only the down event of Back is consumed (returns true); every other key or action goes
   		// to the default handling.
   		int action = event.getAction();
   		boolean result = false;
   		if (action == KeyEvent.ACTION_DOWN) {
   			int evtkeycode = event.getKeyCode();
   			if (evtkeycode == KeyEvent.KEYCODE_BACK) {
   				if (launchFrombook || directLaunchFromShelf) {
   					finish();
   				} else {
   	   					launchActivity("com.b2c.cengage",
   							"com.altelin.ignitor.CourseScreenActivity");
   	   					finish();
   						}

   				result = true;
   			} else {
   				result = super.onKeyDown(keyCode, event);
   			}
   		} else {
   			result = super.onKeyDown(keyCode, event);
   		}
   		return result;
   	}


    /**
     * Hands both the item's file path and the item itself to the fetcher.
     */
    private void launchNode(ContentItem node){
    	mPdfTocDataFetcher.setPhysicalPath(node.getFilePath(), node);
    }
    
    public static final String RELOAD_TOC = "RELOAD_TOC";
    /**
     * Flattens the chosen chapter's tree into rows. listElements holds the visible rows in display
     * order, and myOpenItems holds the rows that are expanded. CustomNavigationElement does not
     * override equals, so set lookups match by row object identity.
     */
    public class PDFTocAdapter extends BaseAdapter implements OnItemClickListener {
    	ContentItem root = null;
    	List<ContentItem> children = null;
    	ListView listView = null;
    	List<CustomNavigationElement> listElements = new ArrayList<CustomNavigationElement>();
		private HashSet<CustomNavigationElement> myOpenItems = new HashSet<CustomNavigationElement>();

    	PDFTocAdapter(ContentItem root, ListView listView) {
    		this.root = root;
    		children = root.getChildrenArrayList();
    		this.listView = listView;
    		this.listView.setOnItemClickListener(this);
    		setListElements();
    	}
    	
    	/**
    	 * Shows only the root's direct children, all at level 0, and empties the open set so that
    	 * no row counts as expanded.
    	 */
    	public void setListElements() {
    		listElements.clear();
    		myOpenItems.clear();
    		int counter = 0;
    		for(ContentItem element:children) {
    			CustomNavigationElement tempElement = new CustomNavigationElement();
    			tempElement.element = element;
    			tempElement.level = counter;
    			listElements.add(tempElement);
    		}
    	}
    	
    	/**
    	 * Only rebuilds the data; the caller must call notifyDataSetChanged afterwards.
    	 */
    	public void setRoot(ContentItem item ) {
    		this.root = item;
    		children = root.getChildrenArrayList();
    		setListElements();
    	}
    
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) { 
    		final View view;
    		if (convertView != null) {
    			view = convertView;
    		} else {
    			LayoutInflater factory = LayoutInflater.from(parent.getContext());
    			view = factory.inflate(R.layout.toc_tree_item, parent, false);
    		}
    		final CustomNavigationElement tree = (CustomNavigationElement) getItem(position);
            view.setBackgroundResource(R.drawable.selector);
    		((TextView)view.findViewById(R.id.toc_tree_item_text)).setText(tree.element.getName());
    		return view;
    	}
    	
    	/**
    	 * Expandable rows get an open or closed folder icon, depending on whether they are in
    	 * myOpenItems; leaves get the read icon. The row is indented 25 pixels per level, so a
    	 * level-2 row gets 50.
    	 */
    	protected final void setIcon(ImageView imageView, CustomNavigationElement tree, LinearLayout tempLayout) {
    		if (null != getChildrenList(tree.element)	&& getChildrenList(tree.element).size() > 0) {
    			if (isOpenTree(tree)) {
    				imageView.setImageResource(R.drawable.folder_open);
    			} else {
    				imageView.setImageResource(R.drawable.folder);
    			}
    		} else {
				imageView.setImageResource(R.drawable.read);
			}
    		
    		tempLayout
					.setPadding(25 * tree.level, imageView.getPaddingTop(), 0,
							imageView.getPaddingBottom());
		}    
    	   	
    	@Override
		public int getCount() {
			return (listElements != null) ? listElements.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (listElements != null) ? listElements.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public boolean isOpenTree(CustomNavigationElement tree) {
			return myOpenItems.contains(tree);
		}
      
      /**
       * Inserts the children directly after the parent, one level deeper. For example, a parent at
       * row 3 with children A and B puts A at row 4 and B at row 5, and the rows below move down
       * by two. This does not mark the parent open; onItemClick does.
       */
      public void expandTree(int parentPosition, int parentLevel,
				ContentItem element) {
        	List<ContentItem> elementChildren = getChildrenList(element);
    		if (null != elementChildren && elementChildren.size() > 0) {
    			// insert the children right after the parent, keeping their order
    			for(ContentItem element1: elementChildren) {
    				CustomNavigationElement tempElement = new CustomNavigationElement();
    				tempElement.element = element1;
    				tempElement.level = parentLevel + 1;
    				parentPosition++;
    				listElements.add(parentPosition, tempElement);
    			}
    		}
      }
      
      /**
       * Example: rows [P open, A open, a1, B]. collapseTree(P, 0) first collapses A at row 1,
       * which removes a1, then removes A, leaving [P, B]. B now sits at row 1 and is removed,
       * leaving [P].
       */
      public void collapseTree(ContentItem navigation, int position) {
			
    	  // Unmarks the collapsed row so the next click expands it again.
    	  myOpenItems.remove(getItem(position));
    	  
    	  List<ContentItem> elementChildren = getChildrenList(navigation);
    	  if (null != elementChildren && elementChildren.size() > 0) {
    	  	  // Children are visited first to last, and each one sits right after the parent once
    	  	  // the rows before it are gone. An open child is collapsed first so its
    	  	  // descendants leave the list before the child itself is removed.
    	  	  for(int i = 0; i < elementChildren.size(); i++){
    	  		  ContentItem element1 = elementChildren.get(i);
    	  		  if (isOpenTree((CustomNavigationElement) getItem(position+1)))
    	  		  {
    	  			  collapseTree(element1, position+1);
    	  		  }
    	  		  listElements.remove(position+1);
    		  }
    	  }
    	  else {
    		  listElements.remove(position);
    	  }
		}
      
 		@Override
 		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

 			// Rows with children toggle between expanded and collapsed; leaf rows open their
 			// content.
 			final CustomNavigationElement item = (CustomNavigationElement)getItem(position);
 			
 			CustomNavigationElement navigation = item;
 			
 			List<ContentItem> childrenList = getChildrenList(navigation.element);
 	          
 			if (null != childrenList && (childrenList).size() > 0 ) {
 				if ( !isOpenTree(item)){
 					expandTree(position, item.level, item.element);
 					// The parent row object stays in place during expansion, so collapseTree later
 					// finds this same object at this position.
 					myOpenItems.add(item);
 					notifyDataSetChanged();
 				} else {
 					collapseTree(navigation.element, position);
 					notifyDataSetChanged();
 				}
 			} else {
 		          if (navigation instanceof CustomNavigationElement) {
 		  			launchNode(navigation.element);
 		          }
 			}
 			 					
 		}
    }
    
    class CustomNavigationElement {
    	public ContentItem element = null;
    	public int level = 0;
    }
    
    /**
     * Adapter for the chapter column. clickedPosition marks the highlighted row and starts at 0,
     * matching the chapter preselected in loadUI.
     */
    public class PDFChapterButtons extends BaseAdapter {
	  protected Context mContext;
	  private List<ContentItem> myTree;
	  protected int clickedPosition = 0;
	  
	  public PDFChapterButtons(Context context, List<ContentItem> tree) {  
		mContext = context;
		myTree = tree;
	  }
	
	  @Override
	  public int getCount() {
		return myTree.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	   
	public void setClickedPosition(int position){
		clickedPosition = position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		LayoutInflater lf = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 
		return getListItemView(position, lf, parent);
	}
	
	private View getListItemView(int position, LayoutInflater lf,
			ViewGroup parent) {
	
		LinearLayout ll = (LinearLayout) lf.inflate(
				R.layout.chapterlist_item, null);
		ll.setGravity(Gravity.CENTER);
	
		TextView chapterButton = (TextView) ll.findViewById(R.id.chapterlist_chapter_text);
		
	  //check if selected or not
		if (clickedPosition == position) {
			ll.setBackgroundResource(R.drawable.chapter_selected_bg_repeat);
			chapterButton.setTextColor(Color.WHITE);
		} else {
			ll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.selector));
		}
	
		ContentItem tempTreeNode = myTree.get(position);
		String nodeName = tempTreeNode.getName();
		chapterButton.setText(nodeName);
		// The text view stays non-clickable and non-focusable so touches reach the ListView row
		// and fire its item click listener.
		chapterButton.setClickable(false);
		chapterButton.setFocusable(false);
		chapterButton.setFocusableInTouchMode(false);

		return ll;
	  }
	
	@Override
	public ContentItem getItem(int position) {
		return myTree.get(position);
	}
	
	}
}
