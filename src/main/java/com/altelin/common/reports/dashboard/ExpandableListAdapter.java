/*
 * Feeds a two-level expandable dashboard of test scores. Each chapter row expands into its topic
 * rows, followed by its own test rows. Each topic row is itself a nested one-group expandable list
 * whose children are that topic's tests. Data arrives as a chapter list plus maps keyed by chapter
 * or topic group. Every row is drawn either as a score bar (graph view) or as a text row with a
 * review button (list view), chosen by one flag fixed at construction. Tapping a review button
 * reads the Test stored in the button's tag and passes it to launchTest, which looks up the
 * asset's metadata and broadcasts a launch intent. In scheduled-test mode chapters report no
 * children, and each chapter header shows its first test instead.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.common.reports.dashboard.data.Test;
import com.altelin.common.reports.dashboard.data.TestGroup;
import com.altelin.common.reports.dashboard.data.TestLeaf;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Chapter rows in display order; the index into this list is the group position used by every
     * map lookup below.
     */
    List<TestGroup> listDataGroup;
    /**
     * Each chapter's own tests, shown after its topic rows.
     */
    HashMap<TestGroup, List<TestLeaf>> listDataGroupAssets;
    /**
     * Each chapter's topic groups, shown first among its children. Every chapter in listDataGroup
     * needs an entry, even an empty list, because counts and getChild call size() on it directly.
     */
    HashMap<TestGroup, List<TestGroup>> listDataChildGroup;
    /**
     * Tests per topic, handed to each SecondLevelAdapter.
     */
    HashMap<TestGroup, List<TestLeaf>> listDataChildGroupAssets;
    /**
     * Test objects launched from chapter-level review buttons. Each chapter's list is indexed in
     * step with its list in listDataGroupAssets, and in scheduled mode its first entry backs the
     * header button.
     */
    HashMap<TestGroup, List<Test>> dataGroupTests;
    /**
     * Test objects per topic, indexed in step with that topic's list in listDataChildGroupAssets.
     */
    HashMap<TestGroup, List<Test>> topicGroupTests;
    /**
     * Chooses bar rows (true) or text rows with review buttons (false) for both adapters; only the
     * constructor sets it.
     */
    private boolean isGraphView = true;
    private boolean isScheduledTestScreen = false;
    /**
     * Bar height in pixels, passed straight to RelativeLayout.LayoutParams for every bar.
     */
    int testBarHeight = 20;
    /**
     * The colours are parsed by Color.parseColor on each bind, so they must stay in a form it
     * accepts, such as #RRGGBB.
     */
    String testBarColor = "#ffc0cb";
    String chapterBarColor = "#ee1289";
    String topicBarColor = "#FF76AE";

    /**
     * Keeps references to the caller's list and maps rather than copies, so the caller must not
     * change them without the list view being told to refresh.
     */
    public ExpandableListAdapter(Context context, List<TestGroup> listDataHeader, HashMap<TestGroup, List<TestLeaf>> listChildren, HashMap<TestGroup, List<TestGroup>> listSubChapters, HashMap<TestGroup, List<TestLeaf>> listStudentTests, HashMap<TestGroup, List<Test>> dataGroupScheduledTests, HashMap<TestGroup, List<Test>> topicScheduledTests, boolean isGraphView, boolean isScheduledTestScreen) {
        this._context = context;
        this.listDataGroup = listDataHeader;
        this.listDataGroupAssets = listChildren;
        this.listDataChildGroup = listSubChapters;
        this.listDataChildGroupAssets = listStudentTests;
        this.dataGroupTests = dataGroupScheduledTests;
        this.topicGroupTests = topicScheduledTests;
        this.isGraphView = isGraphView;
        this.isScheduledTestScreen = isScheduledTestScreen;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Topic groups come first, followed by the chapter's own tests.
        int topicGroupCount = this.listDataChildGroup.get(this.listDataGroup.get(groupPosition)).size();
        // Example: with 2 topics and 3 own tests, positions 0 and 1 return topics, and position 4
        // returns own test 4 - 2 = 2. The result is a TestGroup or a TestLeaf, so callers repeat
        // the same comparison before casting.
        return childPosition < topicGroupCount ? this.listDataChildGroup.get(this.listDataGroup.get(groupPosition)).get(childPosition) : this.listDataGroupAssets.get(this.listDataGroup.get(groupPosition)).get(childPosition - topicGroupCount);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's id is its position.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

        // Same split as getChild: positions below the topic count become nested topic lists, and
        // the rest become test rows.
        int topicGroupCount = this.listDataChildGroup.get(this.listDataGroup.get(groupPosition)).size();
        if (childPosition < topicGroupCount) {
            // populate the further nested list view
            final TestGroup topicGroup = (TestGroup) getChild(groupPosition, childPosition);

            // Reuses a recycled view only if it is the nested list built for this very topic
            // object, checked by identity on the tag. Any other recycled view, including a test
            // row, is replaced by a new nested list and adapter.
            if (!(convertView != null && convertView.getTag() == topicGroup)) {
                CustExpListview listview = null;
                // The nested list takes the outer list's current width and height; its onMeasure
                // then uses that width.
                listview = new CustExpListview(_context, parent.getWidth(), parent.getHeight());
                convertView = listview;
                ExpandableListAdapter.SecondLevelAdapter expandableListAdapter = new ExpandableListAdapter.SecondLevelAdapter(_context, topicGroup, listDataChildGroupAssets);
                listview.setAdapter(expandableListAdapter);
                listview.setGroupIndicator(null);
                listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Returning false leaves the click unconsumed, so ExpandableListView's
                        // default expand/collapse of the topic still runs.
                        return false;
                    }
                });
                // set the tag for the nested expandablelistView and retrieve it during processing
                listview.setTag(topicGroup);
            }
        } else {
            final TestLeaf test = (TestLeaf) getChild(groupPosition, childPosition);
            if (isGraphView) {
                // The tag holds the layout name as a literal. == matches because identical string
                // literals are the same interned object. A recycled nested list or list-mode row
                // fails the check, and a fresh graph row is inflated.
                if (!(convertView != null && convertView.getTag() == "test_scores_graph_item")) {
                    LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                    convertView.setTag("test_scores_graph_item");
                }

                TextView txtListChild = (TextView) convertView.findViewById(R.id.testItemName);
                txtListChild.setText("- " + test.name);

                // Bar length scales with the test score; see calculateWidth.
                int width = calculateWidth(parent.getWidth(), test.myScore);
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, testBarHeight);

                ImageView imageview1 = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
                imageview1.setLayoutParams(parms);
                imageview1.setBackgroundColor(Color.parseColor(testBarColor));

                TextView percentage = (TextView) convertView.findViewById(R.id.testScorePercentage);
                percentage.setText(String.valueOf(test.myScore) + "%");
            } else {
                // Same identity check on the literal tag as the graph branch, here for the
                // text-row layout.
                if (!(convertView != null && convertView.getTag() == "list_item_dashboard")) {
                    LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.list_item_dashboard, null);
                    convertView.setTag("list_item_dashboard");
                }
                TextView txtListChild = (TextView) convertView.findViewById(R.id.listTestName);
                txtListChild.setText("- " + test.name);
                TextView myScore = (TextView) convertView.findViewById(R.id.listTestMyScore);
                myScore.setText(String.valueOf(test.myScore));
                // The tag is the Test at the same offset used for the TestLeaf above, so
                // dataGroupTests must list the chapter's tests in the same order as
                // listDataGroupAssets.
                ImageView imageview1 = (ImageView) convertView.findViewById(R.id.listTestReview);
                // when the user presses the image, launch the test stored in its tag
                imageview1.setTag(this.dataGroupTests.get(this.listDataGroup.get(groupPosition)).get(childPosition - topicGroupCount));
                imageview1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // read the object from tag, fire this to the launch screen.
                        launchTest((Test) v.getTag());
                    }

                });
            }
        }

        return convertView;
    }

    /**
     * Integer steps run left to right. parentWidth / 2 truncates, the result is multiplied by the
     * score and by 9, and the division by 1000 truncates, giving about 45% of the width at a score
     * of 100. Example: width 1080 and score 80 give 540, 43200, 388800, then 388 pixels; a score
     * of 0 gives 0. Math.round receives an int that is already rounded down, so it changes
     * nothing.
     */
    public int calculateWidth(int parentWidth, int scorePercentage) {

        return Math.round(parentWidth / 2 * scorePercentage * 9 / 1000);
    }

    public void launchTest(Test test) {
        // Read from the static TestsHandlerActivity.bookID at tap time, so the launch uses
        // whatever book id is set at that moment.
        String curBookID = TestsHandlerActivity.bookID;
        Intent launchFile = new Intent();
        // Only the text before the first "$$" is used as the content id, and a uri without "$$" is
        // used whole. Example: "abc$$xyz" gives "abc". This runs outside the try block below.
        String uri = test.getUri().split("\\$\\$")[0];
        try {
            AssetMetadata assetMetadata = AssetManager.getInstance().getMetadata(uri, curBookID);

            // Null metadata ends the launch with a toast, and no broadcast is sent.
            if (assetMetadata == null) {
                Toast.makeText(_context, "Content not downloaded", Toast.LENGTH_SHORT).show();
                return;
            }

            launchFile.putExtra("PHYSICAL_PATH", assetMetadata.getSrc());
            launchFile.putExtra("PARENT_PATH", assetMetadata.getParentPath());
            launchFile.putExtra("IS_PACKAGE", assetMetadata.isPackage());

            // Any other book id is set as the current catalog book by id. This exact id instead
            // gets a freshly built AltelinBook, which is then set as the current book.
            if (!"00000000-0000-0000-0000-000000000000".equals(curBookID)) {
                AltelinCatalog.getinstance().setCurrentBookId(curBookID);
            } else {
                AltelinBook eb = new AltelinBook(_context, curBookID, "MOCK-Test");
                eb.setBookFilePath("/000000/000000");
                AltelinCatalog.getinstance().setCurrentBook(eb);
            }

            launchFile.putExtra("CONTENT_ID", uri);
            launchFile.putExtra("BOOK_ID", curBookID);
            launchFile.putExtra("CLASS_TYPE", test.getClassType());
            launchFile.putExtra("LAUNCH_FILE_DISPLAY_NAME", test.getName());
            // Long division by 1000 drops any remainder.
            launchFile.putExtra("LAST_MODIFIED", test.getSubmitTime() / 1000L);
            launchFile.putExtra("LAUNCH_EXPLANATIONS", true);
            // Lets the broadcast reach receivers in packages that are in the stopped state.
            launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            launchFile.setAction("com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE");
            launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // Reached only after the metadata lookup and the catalog update above succeed.
            this._context.sendBroadcast(launchFile);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(_context, "Unable to open test", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childrenCount = 0;
        // Scheduled-test chapters report no children, so they cannot expand and their header
        // stands in for the test row.
        if (isScheduledTestScreen) {
            return 0;
        } else {
            // Own tests plus topics, matching the split in getChild.
            childrenCount = this.listDataGroupAssets.get(this.listDataGroup.get(groupPosition)).size();
            childrenCount += this.listDataChildGroup.get(this.listDataGroup.get(groupPosition)).size();
        }

        return childrenCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group's id is its position.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Graph mode reuses the test-row bar layout for the chapter header, set in bold and drawn
        // in the chapter colour.
        if (isGraphView) {
            TestGroup chapterGroup = (TestGroup) getGroup(groupPosition);

            if (!(convertView != null && convertView.getTag() == "test_scores_graph_item")) {
                LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                convertView.setTag("test_scores_graph_item");
            }

            TextView lblListHeader = (TextView) convertView.findViewById(R.id.testItemName);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            if (isScheduledTestScreen) {
                // Scheduled mode needs the chapter to have no topic groups and at least one test,
                // since getChild(groupPosition, 0) must return a TestLeaf. The test name must also
                // contain "_". The header shows the name up to its last underscore, so "Quiz_2_A"
                // becomes "Quiz_2".
                TestLeaf test = (TestLeaf) getChild(groupPosition, 0);
                int lastIndex = test.name.lastIndexOf("_");
                String testName = test.name.substring(0, lastIndex);
                lblListHeader.setText(testName);
            } else {
                lblListHeader.setText(chapterGroup.name);
            }

            // The bar shows the chapter average, in scheduled mode too.
            int width = calculateWidth(parent.getWidth(), chapterGroup.avg);
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, testBarHeight);

            ImageView imageview1 = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
            imageview1.setLayoutParams(parms);
            imageview1.setBackgroundColor(Color.parseColor(chapterBarColor));

            TextView percentage = (TextView) convertView.findViewById(R.id.testScorePercentage);
            percentage.setText(String.valueOf(chapterGroup.avg) + "%");
        } else {
            TestGroup chapterGroup = (TestGroup) getGroup(groupPosition);

            if (!(convertView != null && convertView.getTag() == "list_group_dashboard")) {
                LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group_dashboard, null);
                convertView.setTag("list_group_dashboard");
            }

            TextView totalTests = (TextView) convertView.findViewById(R.id.listGrpTotalTests);
            TextView avg = (TextView) convertView.findViewById(R.id.listGroupAvg);
            TextView lblListHeader = (TextView) convertView.findViewById(R.id.listGroupName);
            lblListHeader.setTypeface(null, Typeface.BOLD);
            if (isScheduledTestScreen) {
                // Chapter totals are hidden in scheduled mode, and the score and review button of
                // the chapter's first test take their place.
                totalTests.setVisibility(View.GONE);
                avg.setVisibility(View.GONE);
                TestLeaf test = (TestLeaf) getChild(groupPosition, 0);
                int lastIndex = test.name.lastIndexOf("_");
                String testName = test.name.substring(0, lastIndex);
                lblListHeader.setText(testName);
                TextView myScore = (TextView) convertView.findViewById(R.id.listGroupMyScore);
                myScore.setText(String.valueOf(test.myScore));
                ImageView imageview1 = (ImageView) convertView.findViewById(R.id.listGroupTestReview);
                imageview1.setVisibility(View.VISIBLE);
                // The button tag is the chapter's first Test, the partner of the TestLeaf read
                // above.
                imageview1.setTag(this.dataGroupTests.get(this.listDataGroup.get(groupPosition)).get(0));
                imageview1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchTest((Test) v.getTag());
                    }

                });
            } else {
                lblListHeader.setText(chapterGroup.name);
                totalTests.setText(String.valueOf(chapterGroup.totalTests));
                avg.setText(String.valueOf(chapterGroup.avg));
            }
        }

        // Both group layouts need a view with this id, because the lookup runs after either
        // branch.
        ImageView icon = (ImageView) convertView
                .findViewById(R.id.group_indicator);
        // INVISIBLE keeps the icon's space in the layout while hiding it on the scheduled screen,
        // where groups have no children to expand.
        if (isScheduledTestScreen) icon.setVisibility(View.INVISIBLE);
        else icon.setVisibility(View.VISIBLE);
        // Set the icon based on expanded/collapsed state.
        if (isExpanded) {
            icon.setImageResource(R.drawable.collapse_icon);
        } else {
            icon.setImageResource(R.drawable.expand_icon);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Outer child rows are selectable, while the nested adapter returns false for its own
        // rows.
        return true;
    }

    /**
     * Adapter for one topic's nested list: a single group row for the topic and one child row per
     * test in that topic. As an inner class it reads the outer adapter's view mode, bar settings,
     * topicGroupTests and launchTest.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {
        Context _context;
        TestGroup topicGroup;
        HashMap<TestGroup, List<TestLeaf>> listDataChildGroupAssets;

        public SecondLevelAdapter(Context context, TestGroup topicGroup, HashMap<TestGroup, List<TestLeaf>> listStudentTests) {
            this._context = context;
            this.topicGroup = topicGroup;
            this.listDataChildGroupAssets = listStudentTests;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // groupPosition is ignored because the nested list has only one group.
            return this.listDataChildGroupAssets.get(this.topicGroup).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (isGraphView) {
                final TestLeaf test = (TestLeaf) getChild(groupPosition, childPosition);

                if (!(convertView != null && convertView.getTag() == "test_scores_graph_item")) {
                    LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                    convertView.setTag("test_scores_graph_item");
                }

                TextView txtListChild = (TextView) convertView.findViewById(R.id.testItemName);
                // The deeper prefix, "      - " against "- " for chapter tests, marks topic tests
                // as one level further down.
                txtListChild.setText("      - " + test.name);

                // Uses the nested list's width, which CustExpListview keeps at the outer list's
                // width.
                int width = calculateWidth(parent.getWidth(), test.myScore);
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, testBarHeight);

                ImageView imageview1 = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
                imageview1.setLayoutParams(parms);
                imageview1.setBackgroundColor(Color.parseColor(testBarColor));

                TextView percentage = (TextView) convertView.findViewById(R.id.testScorePercentage);
                percentage.setText(String.valueOf(test.myScore) + "%");
            } else {
                final TestLeaf test = (TestLeaf) getChild(groupPosition, childPosition);

                if (!(convertView != null && convertView.getTag() == "list_item_dashboard")) {
                    LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.list_item_dashboard, null);
                    convertView.setTag("list_item_dashboard");
                }
                TextView txtListChild = (TextView) convertView.findViewById(R.id.listTestName);
                txtListChild.setText("      - " + test.name);
                TextView myScore = (TextView) convertView.findViewById(R.id.listTestMyScore);
                myScore.setText(String.valueOf(test.myScore));
                // The tag is the Test at the same position in topicGroupTests for this topic, so
                // that list must follow the order of the topic's list in listDataChildGroupAssets.
                ImageView imageview1 = (ImageView) convertView.findViewById(R.id.listTestReview);
                // when the user presses the image, launch the test stored in its tag
                imageview1.setTag(topicGroupTests.get(this.topicGroup).get(childPosition));
                imageview1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // read the object from tag, fire this to the launch screen.
                        launchTest((Test) v.getTag());
                    }

                });
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every topic shown needs an entry in the map, because size() is called on the lookup
            // directly.
            return this.listDataChildGroupAssets.get(this.topicGroup).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return topicGroup;
        }

        @Override
        public int getGroupCount() {
            // Always one group: the topic itself.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (isGraphView) {
                TestGroup topicGroup = (TestGroup) getGroup(groupPosition);

                if (!(convertView != null && convertView.getTag() == "test_scores_graph_item")) {
                    LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                    convertView.setTag("test_scores_graph_item");
                }

                TextView lblListHeader = (TextView) convertView.findViewById(R.id.testItemName);
                lblListHeader.setTypeface(null, Typeface.BOLD);
                // Four spaces indent the topic name under its chapter name.
                lblListHeader.setText("    " + topicGroup.name);

                int width = calculateWidth(parent.getWidth(), topicGroup.avg);
                RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, testBarHeight);

                ImageView imageview1 = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
                imageview1.setLayoutParams(parms);
                imageview1.setBackgroundColor(Color.parseColor(topicBarColor));

                TextView percentage = (TextView) convertView.findViewById(R.id.testScorePercentage);
                percentage.setText(String.valueOf(topicGroup.avg) + "%");
            } else {
                TestGroup topicGroup = (TestGroup) getGroup(groupPosition);

                if (!(convertView != null && convertView.getTag() == "list_group_dashboard")) {
                    LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.list_group_dashboard, null);
                    convertView.setTag("list_group_dashboard");
                }

                TextView lblListHeader = (TextView) convertView.findViewById(R.id.listGroupName);
                lblListHeader.setTypeface(null, Typeface.BOLD);
                lblListHeader.setText("    " + topicGroup.name);

                // Fills the total-tests field with the topic's test count and the average field
                // with its average, as chapter rows do outside scheduled mode.
                TextView myScore = (TextView) convertView.findViewById(R.id.listGrpTotalTests);
                myScore.setText(String.valueOf(topicGroup.totalTests));

                TextView avg = (TextView) convertView.findViewById(R.id.listGroupAvg);
                avg.setText(String.valueOf(topicGroup.avg));
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Topic test rows are not selectable; taps act only through the review button.
            return false;
        }

    }

    /**
     * Holds one topic's nested list inside a single child row of the outer list. Its width and
     * height are taken from the outer list when the row is built.
     */
    public class CustExpListview extends ExpandableListView {
        Context _context;
        int intGroupPosition, intChildPosition, intGroupid;
        int width, height;

        public CustExpListview(Context context, int width, int height) {
            super(context);
            this._context = context;
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Fixed width, height large enough to show all nested rows
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST));
        }
    }

}
