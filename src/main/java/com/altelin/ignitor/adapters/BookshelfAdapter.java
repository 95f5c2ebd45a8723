/*
 * Feeds a RecyclerView of shelf books from a map keyed by display position. Each bind fills the
 * cover, title, usage ring and percentage text, shows a bell for new content, and shows an update
 * button when the book's updated info timestamp is newer than its stored one. Tapping a row makes
 * the book current in the catalog, opens the contents screen and records it as last read. Tapping
 * update asks for confirmation, deletes the local package, queues a fresh info download, refreshes
 * catalog data and reloads the map. Row clicks cast the context to IgnitorHome, so the adapter
 * must be built with that activity.
 */
package com.altelin.ignitor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.AltelinContentBuilder;
import com.altelin.ignitor.IgnitorHome;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ui.CircularProgressView;

import java.util.HashMap;
import java.util.Map;

public class BookshelfAdapter extends RecyclerView.Adapter<BookshelfAdapter.BookshelfItem> {

    /**
     * Keys must run from 0 to size minus 1, because the bind position is used directly as the key;
     * a missing key returns null and binding that row then fails.
     */
    private HashMap<Integer, AltelinBook> booksList;
    private Context context;

    public BookshelfAdapter(Context context, HashMap<Integer,AltelinBook> booksList) {
        this.context = context;
        // Entries go into a new map, so adding or removing keys in the caller's map later does not
        // change this one.
        this.booksList = new HashMap<Integer,AltelinBook>();
        this.booksList.putAll(booksList);
    }

    @Override
    public BookshelfItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bookshelf_book_item, parent, false);
        BookshelfItem bookshelfItem = new BookshelfItem(view);
        return bookshelfItem;
    }

    @Override
    public void onBindViewHolder(BookshelfItem holder, final int position) {
        final AltelinBook book = booksList.get(position);
        // Falls back to a bundled cover when the book has no icon.
        if(book.getBookIcon() != null){
            holder.bookCover.setImageDrawable(book.getBookIcon());
        }else{
            holder.bookCover.setImageResource(R.drawable.chemistry_book_icon);
        }

        // For one build-name constant only, the title gets a font loaded from assets on every bind
        // and a larger size.
        if(Constants.BUILD_NAME == BuildName.CENGAGE){
            Typeface summerBase = Typeface.createFromAsset(context.getAssets(), "fonts/Summer_Regular.ttf");
            holder.bookName.setTypeface(summerBase);
            holder.bookName.setTextSize(18f);
        }


        holder.bookName.setText(book.getDisplayName());
        // The ring takes the book's own usage value, while the text below queries the usage table
        // again on every bind.
        holder.usagePercent.setProgress(book.getUsagePercentage());

        holder.percentText.setText(getUsagePercentage(book.getBookId()) + "% Completed");

        if(book.isHasNewContent()) {
            holder.newContentNotification.setVisibility(View.VISIBLE);
        }else{
            holder.newContentNotification.setVisibility(View.GONE);
        }

        try {
            // Both timestamps are parsed as longs. For example, stored 1000 and updated 1200 shows
            // the button, while equal values hide it. A null or non-numeric value throws and falls
            // into the catch, which also hides the button.
            long infoTime = Long.valueOf(book.getInfoTimeStamp());
            long updatedTime = Long.valueOf(book.getInfoUpdatedTimeStamp());

            if(updatedTime > infoTime) {
                holder.bookUpdateBtn.setVisibility(View.VISIBLE);
                holder.bookUpdateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBook(book.getBookId());
                        // Runs right after the dialog is shown, before the user picks an option,
                        // with the book as the change payload.
                        notifyItemChanged(position,book);
                    }
                });
            }else{
                holder.bookUpdateBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.bookUpdateBtn.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AltelinCatalog.getinstance().setCurrentBook(book);
                Intent contentsDisplayIntent = new Intent(context, ContentsDisplayActivity.class);
                context.startActivity(contentsDisplayIntent);
                ((IgnitorHome) context).setLastReadPos(position);
                Preferences.getInstance(context).setLastReadBookId(book.getBookId());
            }
        });
    }

    /**
     * Builds a new table manager and does a lookup on each call, which happens once per bind.
     */
    public int getUsagePercentage(String book_id) {

        BookUsageTableManager mBookUsageTableManager = new BookUsageTableManager(context);

        return mBookUsageTableManager.getUsageTask(book_id);

    }

    @Override
    public int getItemCount() {
        return booksList.size();
    }

    class BookshelfItem extends RecyclerView.ViewHolder{

        TextView bookUpdateBtn;
        ImageView bookCover;
        CircularProgressView usagePercent;
        TextView percentText;
        TextView bookName;
        ImageView newContentNotification;

        public BookshelfItem(View itemView) {
            super(itemView);
            bookUpdateBtn = (TextView) itemView.findViewById(R.id.book_update_button);
            bookCover = (ImageView) itemView.findViewById(R.id.book_cover);
            usagePercent = (CircularProgressView) itemView.findViewById(R.id.book_usage_progress);
            percentText = (TextView) itemView.findViewById(R.id.percentage_text);
            bookName = (TextView) itemView.findViewById(R.id.book_title);
            newContentNotification = (ImageView) itemView.findViewById(R.id.new_content_notification_bell);
        }
    }

    private void updateBook(final String bookId) {
        // The device/user identifier becomes the first filter value in the provider query.
        final String altelinID = DeviceUtils.getAltelinID(context, "CONTENT FRAGMENT");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));

        builder.setTitle("Book update available.")
                .setMessage("There is an update available for this book. Would you like to update?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel the dialog
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Look up the enabled book's details in the book details content provider
                        Cursor cursor = null;

                        try {
                            // The three filters use LIKE with bound arguments, so a % or _ inside
                            // an id acts as a wildcard.
                            cursor = context.getContentResolver().query(
                                    BookDetailsContentProvider.CONTENT_URI,
                                    BookDetailsContentProvider.projection,
                                    "user_id LIKE ? and book_status LIKE ? and book_id LIKE ?",
                                    new String[]{
                                            altelinID,
                                            "enabled",
                                            bookId}, null);
                            if (cursor != null) {
                                // Only the first matching row is used; if no enabled row matches,
                                // nothing is deleted or queued.
                                if (cursor.moveToFirst()) {
                                    String bookUrl = cursor
                                            .getString(cursor.getColumnIndex("url"));
                                    String updatedAt = cursor
                                            .getString(cursor.getColumnIndex("updated_at"));

                                    // Deletes the local package only once an enabled record is found.
                                    AssetManager.getInstance().deleteBookPackage(bookId);

                                    AssetManager.getInstance().createBookInfoDownloadEntry(
                                            bookId,
                                            null,
                                            bookUrl,
                                            12345L, updatedAt);

                                    // Any exception from here on is caught below, and steps
                                    // already taken, such as the package deletion, are not undone.
                                    AltelinCatalog.getinstance().getCurrentCourse().getBookById(bookId).setInfoUpdatedTimeStamp(updatedAt);

                                    AltelinContentBuilder.refreshData(context);
                                    // Takes the catalog's rebuilt index map after the refresh and
                                    // redraws every row.
                                    booksList = AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex();
                                    notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // This broadcast is sent whether or not a row was found or an error was
                        // caught.
                        Intent intent = new Intent("com.altelin.books.info.updated");
                        context.sendBroadcast(intent);
                    }
                });

        // Set other dialog properties
        builder.setCancelable(true);

        // Create the AlertDialog
        builder.create().show();
    }

    /**
     * Clears and refills the current map object rather than replacing it, then redraws every row.
     */
    public void setBooksList(Map<Integer,AltelinBook> booksList){
        this.booksList.clear();
        this.booksList.putAll(booksList);
        notifyDataSetChanged();
    }
}
