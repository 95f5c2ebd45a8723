/*
 * Binds a map of books, keyed by grid position, to grid cells. Each cell shows the book's icon,
 * download progress, a new-content bell, an update button and a usage ring with a completion
 * label. getView fills most of the cell at once, then setSubjectDrawable either draws from the
 * in-memory icon cache or decodes the icon file on an AsyncTask and draws when it returns.
 * getIconsDir writes its result into the shared iconsDir field, which setSubjectDrawable reads
 * right after, so the two calls must stay in that order. Row taps go to the listener set through
 * setOnItemClicked.
 */
package com.altelin.ignitor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.R;
import com.altelin.ui.CircularProgressView;
import com.altelin.ignitor.views.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Grid adapter showing the books of a course.
 */
public class CustomGridViewAdapter extends ArrayAdapter {
    /**
     * Receives the tapped row's position; while null, taps on a row do nothing.
     */
    private onRowItemClicked onClickListener;
    private View mCurrentBookDownloadView;
    private Context context;
    /**
     * Keys must cover every position from 0 to size-1, because getView and getIconsDir use the
     * looked-up book without a null check.
     */
    HashMap<Integer, AltelinBook> bookList;
    /**
     * Rewritten on each getView call and read by setSubjectDrawable for that same row, so it holds
     * per-call state, not per-book state.
     */
    private File iconsDir;
    /**
     * Keyed by full icon file path and never cleared here; a failed read stores nothing, so that
     * icon is tried again on the next bind.
     */
    private HashMap<String, Drawable> mSubjectIconCache = new HashMap<>();
    private HashMap<String, String> bookDownloadMap;
    /**
     * Chooses which new-content flag drives the bell, compared case-insensitively with MY BOOKS
     * and MY TESTS; null or any other value leaves the bell as the recycled view had it.
     */
    public String contentCategory = null;

    public CustomGridViewAdapter(Context context,
                                 HashMap<Integer, AltelinBook> bookList) {
        // Resource id 0 is passed because getView inflates its own layout; the count comes from
        // bookList, not from ArrayAdapter's list.
        super(context, 0);

        this.context = context;
        this.bookList = bookList;
        bookDownloadMap = AssetManager.getInstance().getBookDownloadMap();
    }

    @Override
    public int getCount() {
        return bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setBookDownloadMap() {
        this.bookDownloadMap = AssetManager.getInstance().getBookDownloadMap();
    }

    public String getContentCategory() {
        return contentCategory;
    }

    public void setContentCategory(String contentCategory) {
        this.contentCategory = contentCategory;
    }

    public void setmCurrentBookDownloadView(View mCurrentBookDownloadView) {
        this.mCurrentBookDownloadView = mCurrentBookDownloadView;
    }

    public View getmCurrentBookDownloadView() {
        return mCurrentBookDownloadView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled view is reused only when there are four or more books; with fewer, every call
        // inflates a fresh row. The context must be an Activity for this cast.
        if (row == null || getCount() < 4) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.grid_element, parent,
                    false);
        }

        // Must run before setSubjectDrawable below, which builds the icon file from this field.
        iconsDir = new File(getIconsDir(position));

        ImageView iconView = (ImageView) row.findViewById(R.id.book_icon);
        ImageView notificationBellImageview = (ImageView) row.findViewById(R.id.new_content_notification_bell);

        LinearLayout bookUsageLayout = (LinearLayout) row.findViewById(R.id.book_usage_layout);
        // Hidden here; drawBookLayout later sets its visibility according to the build.
        bookUsageLayout.setVisibility(View.GONE);
        final CircularProgressView downloadProgressBar = (CircularProgressView) row.findViewById(R.id.downloadProgressBar);

        CircularProgressView productiveUsage = (CircularProgressView) row.findViewById(R.id.book_usage_status_view);
        productiveUsage.setShowPercentage(false);

        TextView usageStatus = (TextView) row.findViewById(R.id.usage_status_textview);
        TextView bookName = (TextView) row.findViewById(R.id.book_name_view);
        final AltelinBook ebook = bookList.get(position);


        // Progress is reset for books that are not downloading, so a recycled cell does not keep
        // another book's ring.
        if (ebook.isDownloading()) {
            downloadProgressBar.setProgress(ebook.getBookDownloadingPercentage());
            downloadProgressBar.setVisibility(View.VISIBLE);
        } else {
            downloadProgressBar.setProgress(0);
            downloadProgressBar.setVisibility(View.GONE);
        }

        if(getContentCategory() != null){
            if(getContentCategory().equalsIgnoreCase("MY BOOKS")) {
                if (ebook.isHasNewContent()) {
                    notificationBellImageview.setVisibility(View.VISIBLE);
                } else {
                    notificationBellImageview.setVisibility(View.GONE);
                }
            }else if(getContentCategory().equalsIgnoreCase("MY TESTS")){
                if(ebook.isHasNewAssessmentContent()){
                    notificationBellImageview.setVisibility(View.VISIBLE);
                } else{
                    notificationBellImageview.setVisibility(View.GONE);
                }
            }

        }

        Button updateButton = (Button) row.findViewById(R.id.book_update_button);
        setBookUpdateButton(ebook, updateButton);
        downloadProgressBar.setTag(ebook.getBookId());

        setSubjectDrawable(iconView, ebook, position, productiveUsage, bookUsageLayout, usageStatus, bookName);

        // Attached again on every bind, so a recycled row reports its current position and not the
        // one it was created for.
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onRowItemClicked(position);
                }
            }
        });
        return row;
    }

    public void setOnItemClicked(onRowItemClicked onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface onRowItemClicked {
        void onRowItemClicked(int position);
    }

    /**
     * Shows the button only when the updated timestamp is numerically greater than the info
     * timestamp. For example, 1700 against 1600 shows it, and equal values hide it. A null or
     * non-numeric value makes Long.valueOf throw, and the catch hides the button.
     */
    private void setBookUpdateButton(final AltelinBook book, Button view) {

        try {
            long infoTime = Long.valueOf(book.getInfoTimeStamp());
            long updatedTime = Long.valueOf(book.getInfoUpdatedTimeStamp());

            if (updatedTime > infoTime) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateBook(book.getBookId());
                    }
                });
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * On confirmation, reads the enabled details row for this user and book, deletes the local
     * package and records a new download entry from the row's url and updated_at. The button
     * labelled Update is the dialog's negative button; the one labelled Cancel does nothing.
     */
    private void updateBook(final String bookId) {
        final String altelinID = DeviceUtils.getAltelinID(getContext(), "CONTENT FRAGMENT");

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
        builder.setTitle("Book update available.").setMessage("")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Cursor cursor = null;

                        try {
                            // All three columns must match; only the first returned row is used.
                            cursor = getContext().getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                                    BookDetailsContentProvider.projection,
                                    "user_id LIKE ? and book_status LIKE ? and book_id LIKE ?",
                                    new String[]{altelinID, "enabled", bookId}, null
                            );

                            if (cursor != null && cursor.moveToFirst()) {
                                String bookUrl = cursor.getString(cursor.getColumnIndex("url"));
                                String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));

                                // The package is deleted only once a matching row is found.
                                AssetManager.getInstance().deleteBookPackage(bookId);
                              AssetManager.getInstance().createBookInfoDownloadEntry(bookId, null, bookUrl, 12345L, updatedAt);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // Sent after every Update tap, including when no row matched or the query
                        // threw.
                        Intent intent = new Intent("com.altelin.books.info.updated");
                        context.sendBroadcast(intent);
                    }
                });

        // Cancelable, so the back key closes the dialog without updating.
        builder.setCancelable(true).create().show();
    }

    /**
     * Tries density folders from the highest the screen qualifies for, downward, and returns the
     * first that exists. For example, a 480 dpi (XXHIGH) screen tries xxhdpi, xhdpi, hdpi, mdpi,
     * ldpi, then subject_icons. When none exists, it returns the plain icons folder.
     */
    private String getIconsDir(int position) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String iconsPath = bookList.get(position).getBookFilePath() + "/icons";
        String s;

        if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            s = iconsPath + "/drawables_xxxhdpi";
            File iconsDir = new File(s);

            if (iconsDir.exists()) {
                return s;
            }
        }

        if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            s = iconsPath + "/drawables_xxhdpi";
            File iconsDir = new File(s);

            if (iconsDir.exists()) {
                return s;
            }
        }

        if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            s = iconsPath + "/drawables_xhdpi";
            File iconsDir = new File(s);

            if (iconsDir.exists()) {
                return s;
            }
        }

        if (metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            s = iconsPath + "/drawables_hdpi";
            File iconsDir = new File(s);

            if (iconsDir.exists()) {
                return s;
            }
        }

        if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
            s = iconsPath + "/drawables_mdpi";
            File iconsDir = new File(s);

            if (iconsDir.exists()) {
                return s;
            }
        }

        if (metrics.densityDpi >= DisplayMetrics.DENSITY_LOW) {
            s = iconsPath + "/drawables_ldpi";
            File iconsDir = new File(s);

            if (iconsDir.exists()) {
                return s;
            }

            // Checked only inside the LOW branch, so a screen below 120 dpi goes straight to the
            // plain icons folder.
            s = iconsPath + "/subject_icons";
            File iconsDir1 = new File(s);

            if (iconsDir1.exists()) {
                return s;
            }
        }

        return iconsPath;
    }

    private void setSubjectDrawable(final ImageView imageView, final AltelinBook book, int position,
                                    final CircularProgressView productiveUsageView,
                                    final LinearLayout progressLayout,
                                    final TextView usageStatusView,
                                    final TextView bNameView) {


        final String iconName = book.getIcon();

        final File subjectIconFile = new File(iconsDir, iconName);
        final ImageView bookImageView = imageView;
        final AltelinBook eBook = book;
        final CircularProgressView bookUsageView = productiveUsageView;
        final TextView bookUsageStatusView = usageStatusView;
        final TextView bookNameView = bNameView;
        final LinearLayout bookUsageLayout = progressLayout;
        // The tag records which book the cell shows now; onPostExecute compares it by identity, so
        // a cell rebound to another book during the load is left alone.
        bookImageView.setTag(eBook);


        // A cache hit draws at once on the calling thread; a miss reads the file in the
        // background.
        if (mSubjectIconCache.containsKey(subjectIconFile.getPath())) {

            drawBookLayout(eBook, bookUsageView, bookUsageStatusView, bookNameView, subjectIconFile, bookImageView, bookUsageLayout);

        } else {
            new AsyncTask<Void, Void, Drawable>() {
                Drawable iconDrawable;
                boolean loaded;

                @Override
                protected Drawable doInBackground(Void[] params) {
                    try {
                        InputStream is = new FileInputStream(subjectIconFile);
                        iconDrawable = Drawable.createFromStream(is,
                                iconName);
                        is.close();
                        // Set only after the stream is decoded and closed without a throw; an
                        // exception leaves it false, and null is returned.
                        loaded = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return iconDrawable;
                }

                protected void onPostExecute(Drawable icon) {
                    if (loaded) {
                        // If createFromStream returns null without throwing, null is cached, and
                        // later binds draw the placeholder without trying the file again.
                        mSubjectIconCache.put(subjectIconFile.getPath(), icon);
                    }
                    // Still drawn after a failed load, so the cell shows a placeholder icon.
                    if (bookImageView.getTag() == eBook) {
                        drawBookLayout(eBook, bookUsageView, bookUsageStatusView, bookNameView, subjectIconFile, bookImageView, bookUsageLayout);
                    }
                }
            }.execute();
        }
    }

    /**
     * A missing or null cached icon falls back to the downloading or the download placeholder,
     * depending on the book's current state.
     */
    private void drawBookLayout(AltelinBook eBook, CircularProgressView productiveUsage, TextView usageStatus, TextView bookName, File subjectIconFile, ImageView imageView,LinearLayout progLayout) {
        Drawable icon = mSubjectIconCache.get(subjectIconFile.getPath());
        if (icon == null) {
            if(eBook.isDownloading()) {
                icon = context.getResources().getDrawable(R.drawable.book_downloading);
            } else {
                icon = context.getResources().getDrawable(R.drawable.book_download);
            }
        }
        imageView.setImageDrawable(icon);

        // These two builds hide the usage ring and label; all others show them.
        if(Constants.BUILD_NAME == BuildName.BOOKDEN || Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN){
            progLayout.setVisibility(View.GONE);
        }else{
            progLayout.setVisibility(View.VISIBLE);
        }

        String book_id = eBook.getBookId();
        // Capped at 100, so a stored 130 shows as 100% Completed. Any positive value switches the
        // label to the highlight color below.
        int usagePercentage = Math.min(getUsagePercentage(book_id), 100);

        productiveUsage.setProgress(usagePercentage);
        usageStatus.setText(usagePercentage+"% Completed");

        if(usagePercentage>0){
            usageStatus.setTextColor(Color.parseColor("#00a9e0"));
        }else {
            usageStatus.setTextColor(Color.parseColor("#bcbdbf"));
        }


        bookName.setText(eBook.getDisplayName());
        bookName.setTextColor(Color.parseColor("#4e4e4e"));
        bookName.setAllCaps(true);

        if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR){
            bookName.setTypeface(null, Typeface.BOLD);
        }
    }

    public int getUsagePercentage(String book_id) {
        // Creates a new table manager on each call, and drawBookLayout calls this once per cell
        // draw.
        int usagePercentage = new BookUsageTableManager(context).getUsageTask(book_id);
        return usagePercentage;
    }

    /**
     * getCount and getView read the new map from here on; clear() only empties ArrayAdapter's own
     * list.
     */
    public void reload(HashMap<Integer, AltelinBook> bookMapByIndex) {
        clear();
        bookList = bookMapByIndex;
    }
}
