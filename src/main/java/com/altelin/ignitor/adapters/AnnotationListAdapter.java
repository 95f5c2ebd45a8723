/*
 * Shows bookmarks as rows with a topic heading, the bookmark text and a checkbox, and tracks which
 * row positions are checked. getView inflates a row once, keeps its views in a ViewHolder stored
 * as the row's tag, and attaches the checkbox listener at that time. Each later bind reuses that
 * holder and re-tags the checkbox with the current position. The listener reads that tag to update
 * the shared selection set and calls back through buttonListener, so buttonListener must be
 * assigned before any checkbox is tapped.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitor.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AnnotationListAdapter extends ArrayAdapter<BookMark>
{
    /**
     * Host callback for checkbox changes; the click handler calls it without a null check.
     */
    public AdapterInterface buttonListener;
    private final Context mContext;
    /**
     * Holds row positions, not bookmark ids. getView reads it to restore check state on reused
     * rows, and getSelectedItems hands out this live set rather than a copy.
     */
    private Set<Integer> mSelectedCheckboxes = new HashSet<Integer>();
    private ImageButton msend;

    public AnnotationListAdapter(Context context, int resource, ArrayList<BookMark> objects)
    {
        super(context, resource, objects);

        mContext = context;
    }


    public Set<Integer> getSelectedItems()
    {
        return mSelectedCheckboxes;
    }

    private void addEventHandlers(final ViewHolder holder)
    {
        if(holder != null)
        {
            holder.annotationCb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position tag is refreshed on every bind, so a reused row reports its
                    // current position, not the one it was created for.
                    int rowId = (Integer) v.getTag();

                    if (holder.annotationCb.isChecked())
                    {
                        // Called on every check, not just the first one.
                        buttonListener.checkboxclick();
                        mSelectedCheckboxes.add(rowId);
                    }
                    else
                    {
                        mSelectedCheckboxes.remove(rowId);

                        // The send/delete state is only cleared when the last checked box is
                        // unchecked; unchecking one of two leaves it active.
                        if(mSelectedCheckboxes.isEmpty())
                        {
                            buttonListener.deactivateSendDeleteButton();
                        }
                    }
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View annotView = convertView;

        if (annotView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            annotView = layoutInflater.inflate(R.layout.annotation_list_item, parent, false);

            final ViewHolder holder = new ViewHolder();

            holder.topicName = (TextView)annotView.findViewById(R.id.annot_topic_name);
            holder.topicName.setTextColor(Color.parseColor("#00a9e0"));
            holder.annotationText = (TextView)annotView.findViewById(R.id.annotation_text);
            holder.annotationCb = (CheckBox)annotView.findViewById(R.id.annotation_cb);

            addEventHandlers(holder);
            annotView.setTag(holder);


        }

        BookMark bookMark = getItem(position);
        String sectionName = bookMark.getSectionName();

        // With topic "Acids" and section "Bases" the heading becomes "Acids | Bases"; a null or
        // empty section leaves just "Acids".
        if(sectionName != null && !sectionName.isEmpty())
        {
            sectionName = " | " + sectionName;
        }
        else
        {
            sectionName = "";
        }

        ViewHolder holder = (ViewHolder) annotView.getTag();
        holder.topicName.setText(bookMark.getTopicName() + sectionName);
        holder.annotationText.setText(bookMark.getText());
        holder.annotationCb.setTag(position);
        // Needed because a reused row would otherwise keep the check state of the row it last
        // showed.
        holder.annotationCb.setChecked(mSelectedCheckboxes.contains(position));

        return annotView;
    }

    public void clearSelectedCheckboxes()
    {
        // Empties the selection without redrawing; visible rows change only on their next getView.
        mSelectedCheckboxes.clear();
    }

    private static class ViewHolder
    {
        public  TextView annotationText, topicName;
        public CheckBox annotationCb;
    }

    public interface AdapterInterface
    {
        void checkboxclick();

        void deactivateSendDeleteButton();
    }
}
