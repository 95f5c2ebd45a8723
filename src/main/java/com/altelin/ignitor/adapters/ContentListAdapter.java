/*
 * Builds a two-level expandable list from a book node. Each chapter is a group. Its children are
 * one flat list: the chapter's own assets, then for each topic the topic itself, its assets and
 * its child items. The flattening runs once in the constructor, so later changes to the book tree
 * do not appear until a new adapter is built. Group and child rows show only the item's name.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ContentListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ContentItem bookNode;
    private ArrayList<ContentItem> chaptersList;
    /**
     * Keyed by chapter object, so lookups depend on ContentItem's equals and hashCode, and each
     * chapter gets one entry from prepareContentListData.
     */
    private HashMap<ContentItem, ArrayList<ContentItem>> childrenLists;

    public ContentListAdapter(Context context, ContentItem bookNode) {
        this.mContext = context;
        this.bookNode = bookNode;
        prepareContentListData();
    }

    private void prepareContentListData() {
        chaptersList = bookNode.getChildrenArrayList();
        childrenLists = new HashMap<ContentItem, ArrayList<ContentItem>>();

        for (ContentItem chapter : chaptersList) {
            ArrayList<ContentItem> allAssetsList = new ArrayList<ContentItem>();
            // For a chapter with asset A1 and a topic T that holds asset TA and child TC, the list
            // becomes [A1, T, TA, TC]. Items below TC are not added.
            allAssetsList.addAll(chapter.getAssetArrayList());

            for (ContentItem topic : chapter.getChildrenArrayList()) {
                allAssetsList.add(topic);
                allAssetsList.addAll(topic.getAssetArrayList());
                allAssetsList.addAll(topic.getChildrenArrayList());
            }

            childrenLists.put(chapter, allAssetsList);
        }
    }

    @Override
    public int getGroupCount() {
        return chaptersList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts and lookups go through the map by group position, so both rely on
        // chaptersList keeping the order it had when the map was built.
        return childrenLists.get(chaptersList.get(groupPosition)).size();
    }

    @Override
    public ContentItem getGroup(int groupPosition) {
        return chaptersList.get(groupPosition);
    }

    @Override
    public ContentItem getChild(int groupPosition, int childPosition) {
        return childrenLists.get(chaptersList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContentItem chapterItem = getGroup(groupPosition);
        // Inflates only when no reusable view is given; otherwise it rebinds the name on the
        // existing row.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.content_group_item, parent, false);
        }

        getRandomImageIdForChapter();

        TextView contentName = (TextView) convertView.findViewById(R.id.content_name);
        contentName.setText(chapterItem.getName());

        return convertView;
    }

    private int getRandomImageIdForChapter() {
        int MAX = 11;
        Random generator = new Random();
        // nextInt(11) returns 0 to 10, so every index is within the eleven-entry array.
        int i = generator.nextInt(MAX);
        int[] images = new int[]{R.drawable.ch_01,R.drawable.ch_02,R.drawable.ch_03,R.drawable.ch_04,R.drawable.ch_05,R.drawable.ch_06,R.drawable.ch_07,
        R.drawable.ch_08,R.drawable.ch_09,R.drawable.ch_10,R.drawable.ch_11};
        return images[i];
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        ContentItem childItem = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.content_child_item, parent, false);
        }

        TextView contentName = (TextView) convertView.findViewById(R.id.content_name);
        contentName.setText(childItem.getName());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

}
