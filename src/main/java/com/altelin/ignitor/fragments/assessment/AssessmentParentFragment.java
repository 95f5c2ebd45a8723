/*
 * A fragment that shows a course's assessments under two tabs: a grid of the current course's
 * books that have tests, and a mock-test view with practice and institute sub-tabs. onCreateView
 * inflates the shared container and wires both tab buttons; onResume then decides which tabs are
 * usable and calls showTestsBookShelf or showMockTests. Each of those swaps its own lazily
 * inflated layout into the same content container. Mock tests stay behind a loading flag until
 * showMockData clears it. After that, showMockTests enables sub-tabs from the two public lists,
 * picks a mode and hands lists and mode to the list adapter.
 */
package com.altelin.ignitor.fragments.assessment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.CustomGridViewAdapter;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;

/* Shows the shelf of books with tests and the mock tests (practice and institute tests) of the current course. */
public class AssessmentParentFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, CourseScreenTabChangeListener{
    /**
     * Root of the inflated view. Its content container holds either gridLayout or mockTestLayout
     * at a time, never both, because each show method calls removeAllViews first.
     */
    public LinearLayout fragmentLayout = null;
    private RelativeLayout myTestButton = null, mockTestButton = null;
    /**
     * Inflated once on the first showTestsBookShelf call and reused afterwards; null means
     * drawLayout has not run yet.
     */
    public View gridLayout = null;
    public GridView gridView = null;
    public ProgressBar pBar = null;
    CustomGridViewAdapter gridViewCustomeAdapter;
    public static final String CONTENT_CATEGORY = "MY TESTS";
    /**
     * While true, showMockTests only creates a progress dialog and stops there; showMockData sets
     * it to false.
     */
    private boolean mockTestLoadingScreen = true;
    private ProgressDialog mockProgressDialog = null;
    private LinearLayout mockTestLayout = null;
    private MockTestListViewAdapter mockTestListViewAdapter = null;
    /**
     * Filled by other code through this public field. Its size, with that of instituteTestList,
     * decides which sub-tabs are clickable and which mode is chosen by default.
     */
    public ArrayList<ContentItem> practiceTestList = new ArrayList<ContentItem>();
    public ArrayList<ContentItem> instituteTestList = new ArrayList<ContentItem>();
    public RelativeLayout mockPracticeTestsSelector = null;
    public RelativeLayout mockInstituteTestsSelector = null;
    /**
     * Keyed by grid position: handleIntent looks up the clicked position directly, so a position
     * without an entry would make getBookId throw.
     */
    HashMap<Integer, AltelinBook> bookMapByIndex;
    public NotifyInitializationOver mNotifyInitializationOver;

    /* -1: not chosen yet, 0: practice tests, 1: institute tests. */
    private int mode = -1;

    /**
     * Leaves bookMapByIndex and the callback null, so onResume takes the no-books branch and shows
     * only mock tests.
     */
    public AssessmentParentFragment(){

    }

    /**
     * Reads the course's books with tests once, at construction; reload is the only other place
     * that refreshes this map.
     */
    public AssessmentParentFragment(NotifyInitializationOver notifyInitializationOver){
        bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
        mNotifyInitializationOver=notifyInitializationOver;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as the lists, mode and inflated layouts across
        // activity recreation. This is why the show methods detach reused layouts from their old
        // parent before adding them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent and returned as the fragment's view, so later findViewById
        // calls on it find the selector and content views.
        fragmentLayout = (LinearLayout) inflater.inflate(R.layout.test_fragment_parent_container, null, false);

        // For the AAKASH build, the selector column is fixed at 110dp wide and both tab labels are
        // renamed and set to text size 15.
        if(com.altelin.android.constants.Constants.BUILD_NAME == BuildName.AAKASH){
            LinearLayout linear = (LinearLayout)fragmentLayout.findViewById(R.id.test_fragment_parent_container_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(110),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linear.setLayoutParams(params);
            ((TextView)linear.findViewById(R.id.test_fragment_parent_container_selector_mock_tests)).setText("Class Test");
            ((TextView)linear.findViewById(R.id.test_fragment_parent_container_selector_mock_tests)).setTextSize(15);
            ((TextView)linear.findViewById(R.id.test_fragment_parent_container_selector_my_tests)).setTextSize(15);
            ((TextView)linear.findViewById(R.id.test_fragment_parent_container_selector_my_tests)).setText("Practice Test");
        }

        // Both tab buttons share this fragment's onClick, which tells them apart by view id.
        myTestButton = (RelativeLayout)fragmentLayout.findViewById(R.id.test_fragment_parent_container_selector_my_tests_sel);
        myTestButton.setOnClickListener(this);

        mockTestButton = (RelativeLayout)fragmentLayout.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_sel);
        mockTestButton.setOnClickListener(this);
        return fragmentLayout;
    }

    /**
     * Marks the book-shelf tab as active with the accent colour and highlight bar, then shows the
     * book grid in the content container.
     */
    public void showTestsBookShelf(){
        /* highlight the selected menu button. */
        myTestButton.setSelected(true);
        ((TextView)myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests)).setTextColor(Color.parseColor("#00a9e0"));
        myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight)
                .setBackgroundColor(Color.parseColor("#00a9e0"));
        myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight).setVisibility(View.VISIBLE);

        // The mock tab is reset to its unselected look only when clickable, so a tab greyed out by
        // onResume keeps its disabled text colour.
        if(mockTestButton.isClickable()){
            ((TextView) mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests))
                    .setTextColor(Color.parseColor("#000000"));
            mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight)
                    .setVisibility(View.GONE);
            mockTestButton.setSelected(false);
        }
        /* initialize grid view layout. */
        if(gridLayout == null){
            // Inflated only on the first call; drawLayout then fills it once, and later calls
            // reuse the same grid.
            gridLayout = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subject_layout, null, false);
            drawLayout();
        }

        ((LinearLayout)fragmentLayout.findViewById(R.id.test_fragment_parent_container_content)).removeAllViews();
        // A View can have only one parent, and addView throws if it already has one. A retained
        // gridLayout may still be attached to a container from an earlier view hierarchy.
        if(gridLayout.getParent() != null){
            ((ViewGroup)gridLayout.getParent()).removeView(gridLayout);
        }
        ((LinearLayout)fragmentLayout.findViewById(R.id.test_fragment_parent_container_content)).addView(gridLayout);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        // The grid position is passed on unchanged and used as the key into bookMapByIndex.
        handleIntent(position);
    }

    /**
     * Opens TopicBrowserActivity for one book, passing its index, its id and the "MY TESTS"
     * category, with course browsing turned off.
     */
    private void handleIntent(int index){
        Intent intent = new Intent(getActivity(), TopicBrowserActivity.class);
        intent.putExtra("showCourses", false);
        intent.putExtra("selected_book_index", index);
        String bookId = bookMapByIndex.get(index).getBookId();
        intent.putExtra("KEY_SELECTED_BOOK_ID", bookId);
        intent.putExtra("KEY_CONTENT_CATEGORY", CONTENT_CATEGORY);
        startActivity(intent);
    }

    public CustomGridViewAdapter getGridViewCustomeAdapter() {
        return gridViewCustomeAdapter;
    }

    /**
     * With at least one book, sets up the grid with an adapter over the book map; with a null or
     * empty map it shows the content_status text instead, and gridViewCustomeAdapter stays null.
     */
    private void drawLayout(){
        gridView = (GridView) gridLayout.findViewById(R.id.gridViewCustom);
        pBar = (ProgressBar) gridLayout.findViewById(R.id.cource_loader);
        pBar.setVisibility(View.GONE);
        if(bookMapByIndex!=null && bookMapByIndex.size()>0){
            gridView.setVisibility(View.VISIBLE);
            gridViewCustomeAdapter =  new CustomGridViewAdapter(getActivity(),bookMapByIndex);
            gridViewCustomeAdapter.setContentCategory(CONTENT_CATEGORY);
            gridView.setAdapter(gridViewCustomeAdapter);

            // scalefactor is 100 times the display density, so a density of 1.0 gives 100 and
            // takes the first branch, while 1.5 gives 150 and takes the second. Each branch tries
            // divisors 3 to 9 until width/i falls in its range. For example, with a width of 1280
            // and the first branch, i=5 gives 256, which is between 225 and 275, so the loop stops
            // there.
            float scalefactor = 100 * getResources().getDisplayMetrics().density;
            int number = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            if (scalefactor < 125) {
                for (int i = 3; i < 10; i++) {
                    int x = number / i;
                    if (225 <= x && x <= 275) break;
                }
            } else {
                for (int i = 3; i < 10; i++) {
                    int x = number / i;
                    if (275 <= x && x <= 330) break;
                }
            }
            gridView.setHorizontalSpacing(30);

            gridView.setOnItemClickListener(this);
            // The ACE build gets extra vertical spacing between grid rows.
            if(com.altelin.android.constants.Constants.BUILD_NAME == BuildName.ACE){
                gridView.setVerticalSpacing(100);
            }
        }
        else{
            ((com.altelin.ignitor.views.TextView)gridLayout.findViewById(R.id.content_status)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides which tabs are usable each time the fragment resumes, then shows one of them and
     * notifies the callback.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(bookMapByIndex!=null && bookMapByIndex.size()>0){
            boolean hasMockTests = false;
            try{
                // Mock tests count as present only if the "ASSESSMENTS" preferences contain this
                // fixed key. Any exception, such as a null activity, leaves hasMockTests false,
                // which disables the mock tab.
                hasMockTests
                        = getActivity().getSharedPreferences("ASSESSMENTS",Context.MODE_PRIVATE).contains("00000000-0000-0000-0000-000000000000");
            }catch(Exception e){

            }
            if(!hasMockTests){
                /* disable mock test button */
                mockTestButton.setClickable(false);
                ((TextView)mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests))
                        .setTextColor(Color.parseColor("#dfdfdf"));
                mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight)
                        .setVisibility(View.GONE);
            }

            // Keeps whichever tab the button state marks as selected. Otherwise, including on a
            // fresh view where nothing is selected yet, the book shelf is shown.
            if(mockTestButton.isSelected())
                showMockTests();
            else
                showTestsBookShelf();
        }else{
            /* disable my test button and show the mock tests. */
            myTestButton.setClickable(false);
            ((TextView)myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests))
                    .setTextColor(Color.parseColor("#dfdfdf"));
            myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight)
                    .setVisibility(View.GONE);
            // With no books with tests, the whole selector column is hidden and only the mock-test
            // view remains.
            fragmentLayout.findViewById(R.id.test_fragment_parent_container_selector).setVisibility(View.GONE);

            showMockTests();
        }
        // Runs on every resume, after a tab has been shown, whichever branch was taken.
        if(mNotifyInitializationOver!=null)
            mNotifyInitializationOver.showMockData();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Only re-notifies the callback; the views themselves are not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(mNotifyInitializationOver!=null)
            mNotifyInitializationOver.showMockData();
    }

    @Override
    public void onClick(View view) {
        // One handler serves the two top-level tab buttons and the two mock sub-tab selectors.
        switch(view.getId()){
            // Sub-tab listeners are attached only in enablePracticeInstituteTestTab and only for a
            // non-empty list, so an empty list's selector never reaches here.
            case R.id.mock_test_layout_practice_test_container:
                mode = 0;
                showMockTests();
                break;
            case R.id.mock_test_layout_insti_test_container:
                mode = 1;
                showMockTests();
                break;
            case R.id.test_fragment_parent_container_selector_my_tests_sel:
                // A click on the tab that is already active is ignored.
                if(!myTestButton.isSelected()){
                    showTestsBookShelf();
                }
                break;
            case R.id.test_fragment_parent_container_selector_mock_tests_sel:
                if(!mockTestButton.isSelected()){
                    // Resetting mode to -1 makes showMockTests choose the default sub-tab again,
                    // preferring practice tests.
                    mode = -1;
                    showMockTests();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the mock tab active and, once loading has ended, builds or reuses the mock layout,
     * chooses a mode and refreshes the list adapter.
     */
    public void showMockTests(){
        /* highlight the selected menu button. */
        mockTestButton.setSelected(true);
        ((TextView)mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests)).setTextColor(Color.parseColor("#00a9e0"));
        mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight)
                .setBackgroundColor(Color.parseColor("#00a9e0"));
        mockTestButton.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_highlight).setVisibility(View.VISIBLE);

        /* deselect my test button. */
        if(myTestButton.isClickable()){
            myTestButton.setSelected(false);
            ((TextView)myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests)).setTextColor(Color.parseColor("#000000"));
            myTestButton.findViewById(R.id.test_fragment_parent_container_selector_my_tests_highlight).setVisibility(View.GONE);
        }

        // While loading, the method ends after creating the dialog, and the content container
        // keeps whatever it held before.
        if(mockTestLoadingScreen){
            if(mockProgressDialog == null){
                mockProgressDialog = new ProgressDialog(getActivity());
            }
        }else{
            // A book with a fixed id and path is set as the catalog's current book on every call
            // that gets past the loading check.
            AltelinBook eb = new AltelinBook(getActivity(), "00000000-0000-0000-0000-000000000000", "MOCK-Test");
            eb.setBookFilePath("/000000/000000");
            AltelinCatalog.getinstance().setCurrentBook(eb);
            if(mockProgressDialog != null && mockProgressDialog.isShowing()){
                mockProgressDialog.dismiss();
            }
            // enablePracticeInstituteTestTab runs in both branches because the lists may have
            // changed since the layout was first inflated. initializeMockTestLayout must run
            // first, since it creates the selectors and adapter used below.
            if(mockTestLayout == null){
                initializeMockTestLayout();
                enablePracticeInstituteTestTab();
            }else{
                enablePracticeInstituteTestTab();
            }

            // Fallback when enablePracticeInstituteTestTab left mode at -1, which happens only if
            // both lists are null or empty; mode then becomes 1. For example, zero practice tests
            // and three institute tests also end at mode 1.
            if(mode == -1){
                if(practiceTestList != null && practiceTestList.size() > 0)
                    mode = 0;
                else
                    mode = 1;
            }

            ((LinearLayout)fragmentLayout.findViewById(R.id.test_fragment_parent_container_content)).removeAllViews();
            if(mockTestLayout.getParent() != null){
                ((ViewGroup)mockTestLayout.getParent()).removeView(mockTestLayout);
            }
            ((LinearLayout)fragmentLayout.findViewById(R.id.test_fragment_parent_container_content)).addView(mockTestLayout);
            // The adapter receives the same list objects by reference, so later changes to these
            // fields' lists are seen after the next notifyDataSetChanged.
            mockTestListViewAdapter.mockPracticeTestData = practiceTestList;
            mockTestListViewAdapter.mockInstituteTestData = instituteTestList;
            // The mode has to reach the adapter before notifyDataSetChanged, so the redrawn rows
            // use the chosen sub-tab.
            setAppropriateUI();
            mockTestListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Practice is checked before institute, so when both lists are non-empty and mode is -1, mode
     * becomes 0.
     */
    private void enablePracticeInstituteTestTab(){
        if(practiceTestList != null && practiceTestList.size() > 0){
            mockPracticeTestsSelector.setClickable(true);
            mockPracticeTestsSelector.setOnClickListener(this);
            if(mode == -1)
                mode = 0;
        }
        else{
            // An empty sub-tab is made unclickable, its highlight is hidden and its label is
            // greyed with #dfdfdf.
            mockPracticeTestsSelector.setClickable(false);
            mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight)
                    .setVisibility(View.GONE);
            ((TextView)mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test))
                    .setTextColor(Color.parseColor("#dfdfdf"));
        }

        if(instituteTestList != null && instituteTestList.size() > 0){
            mockInstituteTestsSelector.setClickable(true);
            mockInstituteTestsSelector.setOnClickListener(this);
            if(mode == -1)
                mode = 1;
        }
        else{
            mockInstituteTestsSelector.setClickable(false);
            mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight)
                    .setVisibility(View.GONE);
            ((TextView)mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test))
                    .setTextColor(Color.parseColor("#dfdfdf"));
        }
    }

    /**
     * Inflates the mock layout, attaches a new MockTestListViewAdapter to its list, and keeps
     * references to the two sub-tab selectors for the enable and highlight steps.
     */
    private void initializeMockTestLayout(){
        /* mock test layout. */
        mockTestLayout = (LinearLayout)((LayoutInflater)getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mock_test_layout, null, false);
        ListView mockListView = (ListView)mockTestLayout.findViewById(R.id.mock_test_listview);
        mockTestListViewAdapter = new MockTestListViewAdapter(getActivity(), 0);
        mockListView.setAdapter(mockTestListViewAdapter);

        /* practice test option layout. */
        mockPracticeTestsSelector = (RelativeLayout)mockTestLayout.findViewById(R.id.mock_test_layout_practice_test_container);

        /* institute test option layout. */
        mockInstituteTestsSelector = (RelativeLayout)mockTestLayout.findViewById(R.id.mock_test_layout_insti_test_container);
    }

    /**
     * Mode 0 highlights practice tests. Any other value, including -1, highlights institute tests.
     * The other selector is dimmed only if clickable, so a disabled one keeps its #dfdfdf grey.
     */
    public void setAppropriateUI()
    {

        if(mode == 0){
            mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight)
                    .setVisibility(View.VISIBLE);
            mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight)
                    .setBackgroundColor(Color.parseColor("#00a9e0"));
            ((TextView)mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test))
                    .setTextColor(Color.parseColor("#00a9e0"));

            if(mockInstituteTestsSelector.isClickable()){
                mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight)
                        .setVisibility(View.GONE);
                ((TextView)mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test))
                        .setTextColor(getResources().getColor(R.color.disable_color));
            }
        }
        else{
            mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight)
                    .setVisibility(View.VISIBLE);
            mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test_highlight)
                    .setBackgroundColor(Color.parseColor("#00a9e0"));
            ((TextView)mockInstituteTestsSelector.findViewById(R.id.mock_test_layout_insti_test))
                    .setTextColor(Color.parseColor("#00a9e0"));

            if(mockPracticeTestsSelector.isClickable()){
                mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test_highlight)
                        .setVisibility(View.GONE);
                ((TextView)mockPracticeTestsSelector.findViewById(R.id.mock_test_layout_practice_test))
                        .setTextColor(getResources().getColor(R.color.disable_color));
            }
        }

        // The adapter reads this mode to decide which list it presents.
        mockTestListViewAdapter.mode = mode;
    }

    /**
     * Tab selection from the course screen triggers nothing here; the work happens in onResume and
     * onClick.
     */
    @Override
    public void onFragmentSelected() {

    }

    /**
     * Implemented by the creator passed to the constructor; onResume and onConfigurationChanged
     * call it.
     */
    public interface NotifyInitializationOver{
        void showMockData();
    }

    /**
     * Ends the loading state; the mock view is redrawn only if its tab is currently selected,
     * otherwise it is built on the next tab switch.
     */
    public void showMockData(){
        mockTestLoadingScreen = false;
        if(mockTestButton.isSelected())
            showMockTests();
    }

    /**
     * Undoes the click-disabling done in onResume; only clickability changes, and the text colour
     * is left as it was. The null check covers calls made before onCreateView has run.
     */
    public void setMockButton()
    {
        if(mockTestButton!=null)
        {
            mockTestButton.setClickable(true);
        }
    }

    /**
     * Re-reads the course's books with tests and passes them to the grid adapter. It relies on
     * drawLayout having created that adapter, which happens only when the map had at least one
     * entry.
     */
    public void reload()
    {
        bookMapByIndex = AltelinCatalog.getinstance().getCurrentCourse().getBooksWithAssesments();
        gridViewCustomeAdapter.reload(bookMapByIndex);
        gridViewCustomeAdapter.notifyDataSetChanged();
    }
}
