package com.altelin.common.app.assessment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.RecommendationManager;
import com.altelin.android.datamodels.RecommendedBook;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The topic-wise analysis of a scored paper: one row per topic tag with its questions counted as
 * T(otal), A(ttempted), U(nattempted), C(orrect) and I(ncorrect), and under it the chapters the
 * catalog recommends for that topic (tap a book to open the chapter).
 */
public class TagRecommendationsRecyclerAdapter extends RecyclerView.Adapter<TagRecommendationsRecyclerAdapter.TagViewHolder> {

    /** A recommended chapter: its book's icon and id. */
    public static class DisplayItem {
        public RecommendedBook.ChapterInfo displayChapter;
        public Drawable displayIcon;
        public String displayBookId;
    }

    private final Activity activity;
    private final IQuestionPaperParser parser;
    private final List<String> tags = new ArrayList<String>();

    public TagRecommendationsRecyclerAdapter(Activity activity, IQuestionPaperParser parser, RecyclerView list) {
        this.activity = activity;
        this.parser = parser;
        for (String tag : parser.getAllTagsInfo().keySet()) {
            if (!tag.isEmpty()) {
                tags.add(tag);
            }
        }
        Collections.sort(tags);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(activity).inflate(R.layout.tag_recommendation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        String tag = tags.get(position);
        int total = 0, attempted = 0, correct = 0, incorrect = 0;
        for (QuestionSet questionSet : parser.getQuestionSets()) {
            if (tag.equals(questionSet.getTag())) {
                total++;
                if (questionSet.isRight == 1) {
                    correct++;
                } else if (questionSet.isRight == 0) {
                    incorrect++;
                }
                if (questionSet.isRight != -1) {
                    attempted++;
                }
            }
        }
        holder.tagName.setText(tag);
        holder.counts.setText("T " + total + "   A " + attempted + "   U " + (total - attempted)
                + "   C " + correct + "   I " + incorrect);
        holder.books.setAdapter(new RecommendedBooksAdapter(activity, recommendations(tag)));
    }

    private List<DisplayItem> recommendations(String tag) {
        List<DisplayItem> items = new ArrayList<DisplayItem>();
        for (RecommendedBook book : RecommendationManager.getPrimaryRecommendations(tag)) {
            AltelinBook altelinBook = AltelinCatalog.getinstance().getBookWithId(book.bookId);
            for (RecommendedBook.ChapterInfo chapter : book.chaptersInfo) {
                DisplayItem item = new DisplayItem();
                item.displayChapter = chapter;
                item.displayBookId = book.bookId;
                item.displayIcon = altelinBook == null ? null : altelinBook.getBookIcon();
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView tagName;
        final TextView counts;
        final RecyclerView books;

        TagViewHolder(View itemView) {
            super(itemView);
            tagName = (TextView) itemView.findViewById(R.id.tag_name);
            counts = (TextView) itemView.findViewById(R.id.tag_counts);
            books = (RecyclerView) itemView.findViewById(R.id.tag_books);
            books.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
