/*
 * Shows the book shelf as a grid of book icons fed by the CatalogManager singleton, and opens a
 * tapped book in the reader that suits its type. onCreate starts a background thread that extracts
 * the bundled MathJax.zip asset into the app's data folder, then builds the views and registers a
 * BooksListener. CatalogManager calls that listener when the catalog changes or a thumbnail is
 * ready, and the listener refreshes the grid on the UI thread. onResume reapplies the stored
 * orientation and asks the catalog to repopulate, and onDestroy unregisters the listener. The
 * last-read book and per-book reading positions come from the "lastBookPrefs" shared preferences.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.EConstants;
import com.altelin.ignitorreader.android.lib.utils.DeviceUtils;
import com.altelin.ignitorreader.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;
import com.altelin.ignitorreader.ignitorlite.BookThumbnailImageView;
import com.altelin.ignitorreader.ignitorlite.BooksListener;
import com.altelin.ignitorreader.ignitorlite.CatalogManager;
import com.altelin.ignitorreader.ignitorlite.ShelfGridViewAdapter;
import com.altelin.ignitorreader.ignitorlite.pdf.SearchResultsDialog;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ShelfManagerActivity extends Activity {

    /**
     * Book shelf gridview
     */
    GridView gridView;
    /**
     * Gridview adapter
     */
    private ShelfGridViewAdapter localCustomGridAdapter;
    /**
     * UI Textview to show the username in the welcome page
      */
    private TextView welcomeNote;
    /**
     * UI Textview for importing the book
     */
    private TextView importBooks;

    /**
     * UI TextView to highlight the last read location
      */
    private TextView lastReadLoc;
    /**
     * Application context
     */
    private Context context;

    /**
     * Stream used while unzipping the MathJax files
     */
    private ZipInputStream zipinputstream;

    /**
     * BookListener which receives the status update eg; Book added
     */
    private BooksListener booksListener = new BooksListener() {
        // Rebuilds the adapter from CatalogManager's current grid items inside runOnUiThread,
        // because adapter and view changes must happen on the UI thread, then refreshes the
        // welcome text for the new book count.
        @Override
        public void dataChanged() {
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         localCustomGridAdapter.clear();
                         localCustomGridAdapter.addAll(CatalogManager.getInstance().getGridItems());
                         localCustomGridAdapter.notifyDataSetChanged();
                         updateWelcomeText();
                     }
                 }) ;
        }

        @Override
        public void updateGridItemView(BookIconInfo viewInfo) {
            // Maps the adapter position to a child index, because GridView only holds views for
            // visible cells: position 12 with first visible position 8 is child 4. An off-screen
            // or unknown item gives an out-of-range index, getChildAt returns null, and the update
            // is skipped.
            int position = localCustomGridAdapter.getPosition(viewInfo);
            final BookThumbnailImageView iconImageView = (BookThumbnailImageView) gridView.getChildAt(position - gridView.getFirstVisiblePosition());
            if (iconImageView != null) {
                // post runs the bitmap update on the thread that owns the view.
                iconImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        iconImageView.setImageBitmap(viewInfo.getImage());
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Started before the layout is built, so extraction runs alongside the rest of onCreate.
        unzipMathJax();

        setContentView(R.layout.dynamic_books);
        context = getApplicationContext();

        /*****book shelf loadbook section******************************************************/

        welcomeNote = (TextView) findViewById(R.id.welcomeNote);


        importBooks = (TextView) findViewById(R.id.import_books);
        // Encrypted-only builds hide the import action entirely.
        if (EConstants.BUILD_TYPE == EConstants.BuildType.ENCRYPTED_BOOKS_ONLY ) {
            importBooks.setVisibility(View.GONE);
        }
        lastReadLoc = (TextView) findViewById(R.id.bshelf_lastview);

        setUserDisplayName();

        gridView = (GridView) findViewById(R.id.gridView1);
        importBooks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Scanning...", Toast.LENGTH_SHORT).show();

                // The scan runs through CatalogManager, and this handler only shows the toast.
                CatalogManager.getInstance().scanForUnencryptedBooks(ShelfManagerActivity.this);

            }
        });

        lastReadLoc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openLastBook();
            }
        });

        setOrientation();

        // The adapter starts with an empty list and is filled only when dataChanged fires.
        if (localCustomGridAdapter == null) {
            localCustomGridAdapter = new ShelfGridViewAdapter(this, R.layout.row_grid, new ArrayList<BookIconInfo>()) {

            };
        }
        gridView.setAdapter(localCustomGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                BookIconInfo item = (BookIconInfo) gridView.getItemAtPosition(position);
                String bookPath = item.getBookPath();
                // A book that is not yet readable only gets a toast and is not opened.
                if(!item.isBookReadable()) {
                    Toast.makeText(context, "Preparing book  ", Toast.LENGTH_SHORT).show();
                } else
                if (item.isPDFBook()) {
                    // The saved PDF page is stored under the book path with a suffix appended,
                    // e.g. "book.pdf" becomes the key "book.pdfLAST_READ_PAGE_NUM". A value of 0
                    // means no page is saved.
                    SharedPreferences prefs = getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE);
                    int pageNum = prefs.getInt(bookPath.concat("LAST_READ_PAGE_NUM"), 0);
                    if (pageNum != 0) {
                        launchPdf(bookPath, pageNum);
                    } else {
                        launchPdf(bookPath);
                    }
                } else {
                    // Non-PDF books go through handleIntents, which picks between the table of
                    // contents and the saved reading position.
                    handleIntents(bookPath, FileUtils.getNameWithoutExtension(bookPath));
                }
            }
        });

        // Registered last, after gridView and the adapter exist, because both listener callbacks
        // use them.
        CatalogManager.getInstance().setBookListner(booksListener);
    }

    /**
     * Unzips MathJax.zip file to the sandbox location in a background thread,
     * if the MathJax folder doesn't exist yet.
     */
    private void unzipMathJax() {

        // Extraction runs only when the MathJax folder is missing. On failure the folder is
        // deleted, because its existence is the only check for a completed extraction, so the next
        // launch tries again.
        new Thread(new Runnable() {
                @Override
                public void run() {
                    File mMathJaxFolder = new File("/data/data/com.b2c.publisher//MathJax/");
                    if(!mMathJaxFolder.exists()) {
                        if (!unzipMathJaxFiles()) {
                            deleteRecursively(mMathJaxFolder);
                        }
                    }
                }
        }).start();
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. listFiles returns null for a plain file or a missing path, which ends the
     * recursion.
     */
    private void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Unzips the MathJax files from the assets
     * @return true if successful else false
     */
    public boolean unzipMathJaxFiles() {
        // Walks the zip entries in order, creating directory entries and copying file entries
        // through a shared 1 KB buffer. Any failure returns false and leaves partial output for
        // the caller to delete.
        boolean unzipSuccess = false;

        try {
            byte[] buf = new byte[1024];

            zipinputstream = new ZipInputStream(getAssets().open("MathJax.zip"));
            ZipEntry zipentry = null;
            int numFilesUnzipped =0;
            while((zipentry = zipinputstream.getNextEntry()) != null) {
                numFilesUnzipped++;
                String entryName = zipentry.getName();

                if(zipentry.isDirectory()) {
                    createDirectoryIfDoesntExist(zipentry.getName());
                } else {
                    // Both Error, such as running out of memory, and Exception from a single entry
                    // stop the whole extraction with false.
                    try {
                        writeFile(buf, zipinputstream, entryName, context);
                    } catch(Error er) {
                        er.printStackTrace();
                        zipinputstream.closeEntry();
                        zipinputstream.close();
                        return unzipSuccess;
                    }   catch(Exception e) {
                        e.printStackTrace();
                        zipinputstream.closeEntry();
                        zipinputstream.close();
                        return unzipSuccess;
                    }

                }
                zipinputstream.closeEntry();
            }
            zipinputstream.close();

            unzipSuccess = true;
        } catch(Exception e) {
            e.printStackTrace();
            return unzipSuccess;
        } finally {
            // The finally block closes the stream on every path, including early returns.
            try {
                if (zipinputstream != null)
                    zipinputstream.closeEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (zipinputstream != null)
                    zipinputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return unzipSuccess;
    }

    /**
     * Writes the current zip entry under the MathJax folder at the entry's own relative path.
     * FileNotFoundException reaches the caller if the file cannot be opened. Read and write
     * failures delete the partial file and reach the caller as unchecked exceptions.
     */
    private void writeFile(byte[] buf, ZipInputStream zipinputstream, String entryName, Context context) throws FileNotFoundException {
        FileOutputStream fileoutputstream = null;
        // The entry's relative path is appended to the MathJax folder, so "a/b.js" is written to
        // ".../MathJax/a/b.js".
        String filePath = "/data/data/com.b2c.publisher/MathJax/" + entryName;

        File tempfile = new File(filePath);
        File parentFile = tempfile.getParentFile();
        // Parents are created here because a file entry can appear before its directory entry, or
        // without one.
        if(!parentFile.exists()) {
            parentFile.mkdirs();
        }

        fileoutputstream = new FileOutputStream(filePath);

        try {
            int n = -1;
            try {
                // read returns -1 at the end of the current entry, so each pass copies up to 1024
                // bytes of that entry only.
                while ((n = zipinputstream.read(buf, 0, 1024)) > -1){
                    try {
                        fileoutputstream.write(buf, 0, n);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                }
            } catch (Exception e) {
                // The partial file is deleted before rethrowing, so an interrupted copy leaves no
                // truncated file behind.
                tempfile.delete();
                throw new RuntimeException(e);
            }

        } finally {
            try {
                if (fileoutputstream != null) {
                    try {
                        fileoutputstream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                try {
                    if (fileoutputstream != null)
                        fileoutputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the folder and any missing parents, and does nothing if the directory already
     * exists.
     */
    private void createDirectoryIfDoesntExist(String foldername) {
        File file = new File("/data/data/com.b2c.publisher//MathJax/" + foldername);
        if(!file.isDirectory())
            file.mkdirs() ;
    }

    /**
     * Sets the user name on the main page
     * */
    private void setUserDisplayName(){
        // Falls back to "  Welcome" when the name is null or blank. Otherwise the name is trimmed
        // and its first letter is capitalized, so " reader " becomes "  Welcome Reader".
        String userName = DeviceUtils.getUserName(context);
        welcomeNote.setText("  Welcome");
        if (userName != null && !userName.trim().isEmpty()) {
            userName =  userName.trim();
            userName = "  Welcome "+ userName.substring(0,1).toUpperCase() + userName.substring(1);
            welcomeNote.setText(userName);
        }
    }

    /**
     * Updates the "no books available" text
     * */
    private void updateWelcomeText() {
        try {
            // A null or empty book list shows the no-books text, and any other size shows the
            // greeting.
            if(CatalogManager.getInstance().getBooksList() != null && CatalogManager.getInstance().getBooksList().size() != 0){
                setUserDisplayName();
            }
            else{
                welcomeNote.setText("   No books available");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setOrientation();
        // The catalog is repopulated each time the shelf returns to the front, and cached search
        // results are cleared.
        CatalogManager.getInstance().populateBooks();
        SearchResultsDialog.clearCache();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so the catalog singleton no longer holds a listener that
        // reaches this activity's views.
        CatalogManager.getInstance().setBookListner(null);
        super.onDestroy();
    }


    private void launchPdf(String path, int pageNum) {

    }

    private void launchPdf(String path) {
        // Delegates with page 0, the same value the click handler treats as no saved page.
        launchPdf(path, 0);
    }

    private void handleIntents(String bookPath, String bookName) {
        // Records the path in ReaderContext before either branch runs, so the TOC screen and the
        // resume path both see the same book.
        ReaderContext.getInstance().setBookPath(bookPath);
        SharedPreferences prefs = getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE);
        if (prefs.getString(bookPath.concat("OPEN_PAGE_REQUEST_DATA"), "") == "") {
            // Opens the table of contents for the book. CLEAR_TOP with SINGLE_TOP reuses an
            // existing TOCActivity instead of stacking a new one.
            Intent intent = new Intent(getApplicationContext(), TOCActivity.class);
            intent.putExtra("bookpath", bookPath);
            intent.putExtra("DIRECT_LAUNCH_FROM_SHELF", true);


            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            // Resumes the book from its saved per-book position.
            openLastReadEpub(prefs, bookPath);
        }
    }



    /**
     * Retries the last saved preferences of device orientation
	 */
    private void setOrientation() {
        // Maps the stored value to a screen orientation: 0 uses the sensor, 1 uses landscape and 2
        // uses portrait. A missing value (-1) stores 0 and uses the sensor, and any other value
        // leaves the orientation unchanged.
        SharedPreferences prefs_ = getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
        // last saved orientation
        int sysRot_ = prefs_.getInt("orientation", -1);
        if (sysRot_ != -1) {
            // to retain default system behaviour for orientations default value
            // is 0
            if (sysRot_ == 0) {
                // let the sensor decide the screen orientation
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if (sysRot_ == 1)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (sysRot_ == 2)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // if there is no saved orientation settings, then set
            // default
            // 0 -> defaultOrientationvalue
            addOrientationToPreferences(0);
        }
    }

    /**
     * Saves the device orientation in shared preferences
	 * @param orientation saved orientation value
	 */
    private void addOrientationToPreferences(int orientation) {
        SharedPreferences prefs_ = getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
        // commit writes synchronously, so the next setOrientation call reads the stored value.
        SharedPreferences.Editor ed = prefs_.edit();
        ed.putInt("orientation", orientation);
        ed.commit();
        // let the sensor decide the screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Opens the last read Epub book
     * @param prefs - SharedPreference storage
     */
    private void openLastReadEpub(SharedPreferences prefs, String bookPathFromIntent) {
        // Reads either the global last-book keys or keys formed by appending a suffix to the given
        // path, e.g. "book.epub" becomes "book.epubLAST_PAGE_CFI".
        String epubFilePathLastOpened = "";
        String openPageRequestData = "";
        String lastpageidref = "";
        String lastpagecfi = "";
        // if bookpath is empty - then open last opened book always
        if (bookPathFromIntent == "") {
            // last opened book's data
            epubFilePathLastOpened = prefs.getString("bookpath", null);
            openPageRequestData = prefs.getString("openPageRequestData", "");
            lastpageidref = prefs.getString("lastpageidref", "");
            lastpagecfi = prefs.getString("lastpagecfi", "");
        } else {
            // book selected - bookmark data of a specific book
            // get bookPath for current bookmark selected
            epubFilePathLastOpened = bookPathFromIntent;

            openPageRequestData = prefs.getString(epubFilePathLastOpened.concat("OPEN_PAGE_REQUEST_DATA"), "");
            lastpageidref = prefs.getString(epubFilePathLastOpened.concat("LAST_PAGE_IDREF"), "");
            lastpagecfi = prefs.getString(epubFilePathLastOpened.concat("LAST_PAGE_CFI"), "");
        }

        Intent openBook = new Intent(ShelfManagerActivity.this, WebViewActivity.class);

        // Launches the reader only when the path is non-empty, the file still exists and open-page
        // data is present. Otherwise it shows a toast.
        if (epubFilePathLastOpened != null
                && epubFilePathLastOpened.length() > 0
                && new File(epubFilePathLastOpened).exists()
                && openPageRequestData != null
                && openPageRequestData.length() > 0) {

            openBook.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            openBook.putExtra("bookpath", epubFilePathLastOpened);
            openBook.putExtra("openPageRequestData", openPageRequestData);
            openBook.putExtra("lastpageidref", lastpageidref);
            openBook.putExtra("lastpagecfi", lastpagecfi);
            startActivity(openBook);
        } else {
            Toast.makeText(context, "No book available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the last read PDF book
     * @param prefs - SharedPreference storage
     */
    private void openLastReadPdf(SharedPreferences prefs) {

        // The path is null when no PDF has been saved, and the page defaults to 0.
        String pdfFilePathLastOpened = prefs.getString("LastReadPdf", null);
        int pageNum = prefs.getInt("LastReadPageNum", 0);
        launchPdf(pdfFilePathLastOpened, pageNum);
    }

    private void openLastBook() {
        try {
            SharedPreferences prefs = getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE);
            // Defaults to "epub" when no type is saved. Any value other than "epub" or "pdf" does
            // nothing.
            String bookType = prefs.getString("LastReadBookType", "epub");
            if (bookType.equals("epub")) {
                openLastReadEpub(prefs, "");
            } else if (bookType.equals("pdf")) {
                openLastReadPdf(prefs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // On API 16 and later, finishAffinity also finishes the activities below this one that
        // share its affinity, so Back leaves the app instead of returning to earlier screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        super.onBackPressed();
    }
}
