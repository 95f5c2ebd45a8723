/*
 * Shows recommended chapters in a RecyclerView, one row per display item, each with the book icon
 * and a chapter-name label in bold. Rows are inflated from reco_book_list_item, and the view
 * holder looks up their child views. Tapping the icon finds the book by id in the catalog and
 * starts TopicBrowserActivity in another package, passing the book and chapter as extras.
 */
package com.altelin.common.app.assessment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public  class  RecommendedBooksAdapter extends RecyclerView.Adapter<RecommendedBooksAdapter.RecommendedBookViewHolder> {


	Context context;
	List<TagRecommendationsRecyclerAdapter.DisplayItem> displayItems;
	SpannableString chapterName;
	


	public RecommendedBooksAdapter(Context context, List<TagRecommendationsRecyclerAdapter.DisplayItem> displayItems1) {

		this.context = context;
		this.displayItems = displayItems1;
		

	}

	@Override
	public RecommendedBookViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.reco_book_list_item, viewGroup, false);
        
		return new RecommendedBookViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecommendedBookViewHolder holder, final int position) {

		// chapterName is a single field that is overwritten on every bind. The label "Chapter Name
		// :" is exactly 14 characters, so the bold span from 0 to 14 covers it and leaves the
		// space, line break and display name in normal weight.
		chapterName = new SpannableString("Chapter Name : " + "\n" +displayItems.get(position).displayChapter.displayName);
		
		chapterName.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, 0);
	    holder.chapterName.setText(chapterName);
	    holder.bookIcon.setImageDrawable(displayItems.get(position).displayIcon);
	    
	    
	    // The listener keeps the position from bind time and reads that item again when clicked.
	    holder.bookIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				com.altelin.android.content.AltelinBook selectedBook = com.altelin.android.content.AltelinCatalog.getinstance().getBookWithId(displayItems.get(position).displayBookId);
				 launchTopicBrowserActivity(selectedBook, displayItems.get(position), "toc");
	        }
	    });
	}
	
	

	@Override
	public int getItemCount() {
		return displayItems.size();
	}

	public class RecommendedBookViewHolder extends RecyclerView.ViewHolder {

		protected ImageView bookIcon;
		protected TextView chapterName;
		

		public RecommendedBookViewHolder(View itemView) {

			super(itemView);

			// The child views are looked up once per holder, so each bind only sets the text,
			// image and listener.
			bookIcon = (ImageView) itemView.findViewById(R.id.reco_book_icon);
			chapterName = (TextView) itemView.findViewById(R.id.reco_chapter_name);
			

		}
	}
	
	private void launchTopicBrowserActivity(com.altelin.android.content.AltelinBook selectedBook, TagRecommendationsRecyclerAdapter.DisplayItem item, String btn) {
			Intent toc = new Intent(String.valueOf(context));
			// The target is named explicitly by package and class, so that activity is started
			// regardless of the intent's action string.
			toc.setComponent(new ComponentName("com.b2c.cengage","com.altelin.ignitor.TopicBrowserActivity"));
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
			// activity. CLEAR_TOP closes any activities above an existing instance of the target
			// in its task.
			toc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			toc.putExtra("showCourses", false);
			// The extras carry the book id, a fixed category, the button tag passed in ("toc" from
			// the only shown caller) and the chapter guid.
			toc.putExtra("KEY_SELECTED_BOOK_ID", selectedBook.getBookId());
			toc.putExtra("KEY_CONTENT_CATEGORY" , "MY BOOKS" );
			toc.putExtra("fromRecommendations", btn);
			toc.putExtra("chapterId", item.displayChapter.guid);

			context.startActivity(toc);
		}
}
