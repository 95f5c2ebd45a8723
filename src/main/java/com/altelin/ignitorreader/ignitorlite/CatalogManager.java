/*
 * Keeps the reader's catalog of book file paths and the grid items built from them, as one lazily
 * created shared instance. populateBooks runs on a background thread, guarded by
 * startBookListPopulation so that only one run works at a time. A run either reloads a saved JSON
 * list of imported paths, or rebuilds the set by checking files on the external card and in the
 * internal books folder against sizes in books.json and against matching .db key files. When the
 * set changes, addBooksToAdapter rebuilds gridItems from a per-file-name cache and the registered
 * BooksListener is told. The broadcast receiver registered in the constructor, the
 * unencrypted-book scan, and the removal and copy helpers all lead back to populateBooks or the
 * saved list.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.altelin.android.constants.EConstants;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.lib.utils.ZipUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitorreader.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookPreProcessor;
import com.altelin.ignitorreader.ignitorlite.pdf.PDFBooks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CatalogManager {

	/**
	 * Assigned by the constructor once receiver registration succeeds, and again by getInstance;
	 * neither path is synchronized.
	 */
	private static CatalogManager gInstance = null;
	/**
	 * Sorted set of absolute book paths. updateAllValidBooks, populateBooks and
	 * scanForUnencryptedBooks replace it as a whole rather than editing it in place, so a caller
	 * holding an earlier reference keeps the old snapshot.
	 */
	private Set<String> mBooksList = new TreeSet<String>();
	/**
	 * Set only through the synchronized startBookListPopulation, and cleared by plain writes on
	 * each exit path of populateBooks' worker.
	 */
	protected volatile boolean bookListPopulationInProgress = false;

	private BooksListener bookListUpdateListener = null;

	/**
	 * Insertion order follows the iteration of mBooksList, which is sorted whenever it is a
	 * TreeSet, so the grid shows books in path order.
	 */
	private Set<BookIconInfo> gridItems = new LinkedHashSet<BookIconInfo>();

	/**
	 * Maps a book path to its file name without extension. Entries are added in addBooksToAdapter
	 * and never removed here.
	 */
	private ConcurrentHashMap<String, String> mBookPathNameMapping = new ConcurrentHashMap<String, String>();

	/**
	 * Cache keyed by bare file name, not full path, so two paths ending in the same file name
	 * share one entry.
	 */
	HashMap<String, BookIconInfo> bookIconsInfo = new HashMap<String, BookIconInfo>();

	/**
	 * Any of the four actions registered in the constructor triggers a fresh population. Failures
	 * are only printed, so a bad broadcast cannot crash the receiver.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				populateBooks();
			}
			catch(Exception e) {
					e.printStackTrace();
			}
		}
	};

	private BookPreProcessor booksPreProcessor;
	public Set<String> epkgFiles = new HashSet<String>();
	private IgnitorApplication mApplication;

	/**
	 * Each step sits in its own try, so a failed PDF install or receiver registration still lets
	 * the later steps, including the first population, run.
	 */
	private CatalogManager()
	{
		mApplication = IgnitorApplication.getInstance();
		try {
			pdfBooks = new PDFBooks();
			pdfBooks.checkAndInstallBooks();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		booksPreProcessor = new BookPreProcessor(mApplication);
		try
		{
			IntentFilter intentFilter = new IntentFilter("com.altelin.android.books.updated");
			intentFilter.addAction("com.altelin.android.keys.updated");
			intentFilter.addAction("com.altelin.android.books.status.updated");
			intentFilter.addAction("com.altelin.android.books.request.refresh");
			IgnitorApplication.getInstance().getApplicationContext().registerReceiver(receiver, intentFilter);
			// Set before the first populateBooks, so a getInstance call made from then on finds
			// this object instead of building a second one.
			gInstance = this;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try {
			populateBooks();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void addGridItem(BookIconInfo data)
	{
		gridItems.add(data);
	}

	/**
	 * Returns the live set, not a copy; addBooksToAdapter clears and refills it from a background
	 * thread.
	 */
	public Set<BookIconInfo> getGridItems()
	{
		Log.d("Catalog", "Number of books = " + gridItems.size());

		return this.gridItems;
	}

	public void setGridItems(Set<BookIconInfo> gridItems)
	{
		 this.gridItems = gridItems;
	}

	public ConcurrentHashMap<String, String> getBookPathNameMapping()
	{
		return mBookPathNameMapping;
	}

	/**
	 * Returns null for a path that addBooksToAdapter has not yet processed.
	 */
	public String getNameForBook(String bookPath)
	{
		return mBookPathNameMapping.get(bookPath);
	}

	public Set<String> getBooksList()
	{
		return mBooksList;
	}

	/**
	 * Parses the "books" array of books.json into BookEntry objects. It returns null when the file
	 * is missing or any parse step throws, and otherwise a fixed-size list backed by the array.
	 */
	private List<BookEntry> getBookListFromJson()
	{
		List<BookEntry> bookList = null;
		try
		{
			String booksJson = FileUtils.getFileData("/data/data/com.b2c.cengage/books.json");
			if(booksJson != null) {
				JSONObject json = new JSONObject(booksJson);

				GsonBuilder gsonb = new GsonBuilder();
				Gson mGson = gsonb.create();
				BookEntry[] books = mGson.fromJson(json.getJSONArray("books").toString(), BookEntry[].class);
				bookList = Arrays.asList(books);
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bookList;

	}

	/**
	 * Builds the valid set from card books, searched only when Powerchip reports valid, plus
	 * internal books, and reports true only if the result differs from mBooksList. With no
	 * books.json it returns false and leaves the catalog untouched.
	 */
	private boolean updateAllValidBooks()
	{
		boolean bookListChanged = false;
		List<BookEntry> bookList = getBookListFromJson();

		if(bookList != null)
		{
			Set<String> validBooks = new TreeSet<String>();

			boolean validPowerchip = Powerchip.isValidPowerchip(mApplication.getApplicationContext(), true);

			if(validPowerchip)
			{
				getValidBooksAtRecursively(new File("/mnt/extSdCard/"), validBooks, bookList);
			}

			Set<String> internalMemBookList = getValidBooksAt("/data/data/com.b2c.cengage/books/", bookList);

			validBooks.addAll(internalMemBookList);

			// TreeSet equality compares contents, so finding the same books again in a different
			// order counts as no change.
			if(!mBooksList.equals(validBooks))
			{
				mBooksList = validBooks;
				bookListChanged = true;
			}
		}
		return bookListChanged;
	}

	/**
	 * Accepts .pdf, .epub and directory entries that pass both the size check and the key check.
	 * Each accepted name is prefixed with the internal books path, whatever searchLocation was.
	 */
	private Set<String> getValidBooksAt(String searchLocation, final List<BookEntry> bookList) {

		File searchLocationfile = new File(searchLocation);

		String[] files = searchLocationfile.list(new FilenameFilter() {
			@Override
			public boolean accept(File parentdir, String name) {
				if(name.endsWith(".pdf") || name.endsWith(".epub") || new File(parentdir + File.separator + name).isDirectory())
				{
					File file = new File(parentdir.getAbsolutePath() + "/" + name);

					long size = getJsonBookLength(bookList, name);

					long size1 = file.length();

					boolean valid = false;

					// For example, a recorded size of 1000 against a file of 999 bytes is
					// rejected, while a name with no recorded size gives -1 and is judged only by
					// its key file.
					if((size == -1 || size1 == size) && hasKeys(name, bookList))
					{
						valid = true;
					}

					return valid;
				}
				else
				{
					return false;
				}
			}
		});

		Set<String> validBooks = new TreeSet<String>();

		if(files != null)
		{
			for(String each:files)
			{
				validBooks.add("/data/data/com.b2c.cengage/books/" + each);
			}
		}

		return validBooks;
	}

	/**
	 * Depth-first walk that accepts .epub and .epkg files passing the size and key checks,
	 * descends into directories, and only logs everything else.
	 */
	private void getValidBooksAtRecursively(File searchDir, Set<String> allBooks, final List<BookEntry> bookList) {
		File[] childrenFiles = searchDir.listFiles();
		if (childrenFiles != null) {
			for (File eachFile : childrenFiles) {
				if (eachFile.getAbsolutePath().endsWith(".epub") || eachFile.getAbsolutePath().endsWith(".epkg")) 
				{
					String name = eachFile.getName();
                    long size = getJsonBookLength(bookList, name);
					long size1 = eachFile.length();
					if (getJsonBookLength(bookList, name) == -1 || size1 == size) {
						if (hasKeys(name, bookList))
						{
							allBooks.add(eachFile.getAbsolutePath());
						}
						else
						{
                            System.out.println("hasKeys is false " + name);
						}
                    }
					else
					{
						System.out.println("length mismatch");
					}
				}
				else if (eachFile.isDirectory()) 
				{
	 				getValidBooksAtRecursively(eachFile, allBooks, bookList);
				}
				else 
				{
                    System.out.println("xx "+eachFile.getAbsolutePath());
				}
			}
		}
	}

	/**
	 * The first entry whose name matches decides the result. A recorded bookSize of 0 counts as
	 * unknown, so it yields -1 and the caller skips the size comparison.
	 */
	private long getJsonBookLength(final List<BookEntry> bookList, String name) {
		long result = -1;
		if(bookList != null) {
		  for(BookEntry eachBook: bookList)
		  {
			  if(eachBook.bookName.equals(name))
			  {
				  if(eachBook.bookSize != 0)
				    result = eachBook.bookSize;
				  break;
			  }
		  }
		}
		return result;
	}

	/**
	 * The key file is the md5 of the name without extension plus ".db", so "intro.epub" and
	 * "intro.epkg" share one key file. Its length is checked against any books.json entry carrying
	 * that .db name.
	 */
	private boolean hasKeys(String name, final List<BookEntry> bookList)
	{
		boolean result = false;

		String keyFileName = FileUtils.md5(FileUtils.getNameWithoutExtension(name)) + ".db";
		String keysFilePath = "/data/data/com.b2c.cengage/books/" + keyFileName;
		File keysFile = new File(keysFilePath);
		if(keysFile.exists())
		{
			long size = getJsonBookKeysLength(bookList, keyFileName);

			long size1 = keysFile.length();

			if(size == -1 || size1 == size)
				result = true;
		}
		return result;
	}

	/**
	 * Looks the .db file name up in the same book list, so a books.json entry named after the key
	 * file supplies its expected size.
	 */
	private long getJsonBookKeysLength(List<BookEntry> bookList, String name) {
		return getJsonBookLength(bookList, name);
	}

	/**
	 * On a worker thread, gathers every .epub, .pdf and .epkg under primary external storage and
	 * /mnt/sdcard2 and makes that the new catalog. It then reports the count of newly seen paths
	 * in a Toast on the UI thread; only a positive count rebuilds the grid, notifies the listener
	 * and saves the list.
	 */
	public void scanForUnencryptedBooks(final Activity activity) {

		new Thread(new Runnable() {

			@Override
			public void run()
			{
				HashSet<String> epubsList = new HashSet<String>();
				File file = Environment.getExternalStorageDirectory();

				if(!file.getAbsolutePath().equalsIgnoreCase("/mnt/extSdCard/"))
				{
					scan(file, epubsList);
				}

				file = new File("/mnt/sdcard2");
				scan(file, epubsList);

				// The previous set is kept so the new-book count compares against the catalog as
				// it was before this scan.
				Set<String> oldBooksList = mBooksList;
				mBooksList = epubsList;
				final int newBooksCount = getNewBooksCount(oldBooksList, mBooksList);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, newBooksCount + " new books found !", Toast.LENGTH_SHORT).show();
					}
				});

				// The listener and the grid rebuild run on this worker thread, not on the UI
				// thread.
				if(newBooksCount > 0)
				{
					addBooksToAdapter();
					if(bookListUpdateListener != null)
					{
						bookListUpdateListener.dataChanged();
					}
					updateImportedBooksJson();
				}
			}

		}).start();
	}

	/**
	 * Preprocesses the whole list first so isBookPreProcessed is current, then refills gridItems.
	 * A cached item is reused when its new-book flag still matches; otherwise a coverless item is
	 * built, flagged as PDF for directories or .pdf paths, and as readable when preprocessed.
	 */
	private void addBooksToAdapter()
	{
		if (mBooksList != null) {
			gridItems.clear();

			booksPreProcessor.preProcessBooksList(mBooksList);

			if (bookIconsInfo == null) {
				bookIconsInfo = new HashMap<String, BookIconInfo>();
			}
			for (String bookPath : mBooksList) {
				try {
					// In the unencrypted-only build, the saved list may name files that no longer
					// exist, so those paths are skipped.
					if (EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY && !(new File(bookPath).exists())) {
						continue;
					}

					try {
						File bookFile = new File(bookPath);
						String bookName = FileUtils.getNameWithoutExtension(bookFile);
						mBookPathNameMapping.put(bookPath, bookName);

						BookIconInfo item = bookIconsInfo.get(bookFile.getName());

						// When the new-book flag has changed, the item is rebuilt and overwrites
						// the cache entry for the same file name.
						if (item != null && item.isNew == mApplication.checkIfNewBook(bookName)) {
							// info has not changed
							this.gridItems.add(item);
						} else {
							Bitmap cover = null;

							boolean isNewBook = mApplication.checkIfNewBook(bookName);
							BookIconInfo bookIconInfo = new BookIconInfo(cover, isNewBook, bookPath);

							if(new File(bookPath).isDirectory() || bookPath.toLowerCase().endsWith(".pdf"))
							{
								bookIconInfo.setPdfBook(true);
							}

							if(booksPreProcessor.isBookPreProcessed(bookPath))
							{
								bookIconInfo.setBookReadable(true);
							}
							this.gridItems.add(bookIconInfo);
							bookIconsInfo.put(bookFile.getName(), bookIconInfo);

							bookFile.getName();
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Serializes mBooksList as a JSON array of strings on its own thread. This is the file
	 * populateBooks reads back in the unencrypted-only build.
	 */
	private void updateImportedBooksJson() 
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Gson gson = new Gson();
				String booksJson = gson.toJson(mBooksList);
				FileUtils.writeFileData(new File("/data/data/com.b2c.cengage/imported_books.json"), booksJson);
			}
		}).start();
	}

	/**
	 * Counts paths in newBooks that are absent from oldBooks; removed books do not lower it. For
	 * example, old {a, b} and new {b, c, d} gives 2.
	 */
	private int getNewBooksCount(Set<String> oldBooks, Set<String> newBooks)
	{
		int count = 0;

		for(String book: newBooks)
		{
			boolean old = false;
			for(String oldBook: oldBooks)
			{
				if(book.equals(oldBook))
					old =true;
			}

			if(!old)
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Collects book files recursively. Under the external card path, it skips any file already in
	 * mBooksList (compared ignoring case), so books already in the current catalog are not
	 * re-added as unencrypted imports.
	 */
	private void scan(File root, Set<String> epubsList) {
		if(root != null && root.exists()) {
			File[] list = root.listFiles();
			// unreadable directories yield no listing
			if (list == null) {
				return;
			}

			for (File f : list) {
				if (f.isDirectory()) {
					scan(f, epubsList);
				} else if (f.getName().endsWith(".epub") || f.getName().endsWith(".pdf") || f.getName().endsWith(".epkg")) {

					boolean encrptedBook = false;
					// Appending "/" before the prefix test makes the card folder itself and every
					// folder below it match.
					if ((root.getAbsolutePath() + "/").toLowerCase().startsWith("/mnt/extsdcard/")) {
						for (String book : mBooksList)
						{
							if (f.getAbsolutePath().equalsIgnoreCase(book)) {
								encrptedBook = true;
								break;
							}
						}
					}

					if (!encrptedBook) {
						epubsList.add(f.getAbsolutePath());
					} 
				}
			}
		}
	}

	/**
	 * Synchronized test-and-set. A call that arrives while a run is in progress returns false, and
	 * that request is dropped rather than queued.
	 */
	private synchronized boolean startBookListPopulation() {
		if (bookListPopulationInProgress) {
			return false;
		}
		bookListPopulationInProgress = true;
		return true;
	}

	public void populateBooks() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean bookListChanged = false;
				if (startBookListPopulation()) {
					// The unencrypted-only build trusts the saved import list; every other build
					// re-validates files against books.json and key files.
					if (EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY) {

						String booksJson = FileUtils.getFileData("/data/data/com.b2c.cengage/imported_books.json");

						// A missing or empty saved list ends the run with the flag cleared and no
						// listener call.
						if (booksJson != null && !booksJson.isEmpty()) {
							bookListChanged = true;
						} else {
							bookListPopulationInProgress = false;
							return; // no books found
						}

						Type type = new TypeToken<String[]>() {
						}.getType();
						Gson gson = new Gson();
						String[] books = null;
						try {
							books = gson.fromJson(booksJson, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (books == null) {
							bookListPopulationInProgress = false;
							return;
						}

						// The saved list replaces the catalog, and bookListChanged is already
						// true, so the grid is rebuilt even when the contents are the same.
						mBooksList = new TreeSet<String>(Arrays.asList(books));
					} else {
						try {
							bookListChanged = updateAllValidBooks();
						} catch (Exception e) {
							e.printStackTrace();
							// Clearing here does not end the run: notification and the final clear
							// below still follow.
							bookListPopulationInProgress = false;
						}
					}

					if (bookListChanged) {
						addBooksToAdapter();
					}

					// Every run that passes the guard and reaches here notifies the listener,
					// whether or not the list changed.
					if (bookListUpdateListener != null) {
						bookListUpdateListener.dataChanged();
					}

					bookListPopulationInProgress = false;
				}
			}
		}).start();
	}
	
	 public void setBookListner(BooksListener bl) {
		this.bookListUpdateListener = bl;
	}

	public BooksListener getBooksListener()
	{
		return bookListUpdateListener;
	}

	/**
	 * Creates the instance on first use; with no locking, concurrent first calls can each
	 * construct one.
	 */
	public static CatalogManager getInstance() {
		if (gInstance == null) {
			gInstance = new CatalogManager();
		}
		
		return gInstance;
	}

	public static PDFBooks pdfBooks;

	public HashMap<String, BookIconInfo> getBookIconsInfo() {
		return bookIconsInfo;
	}
	
	public void updateGridItemView(BookIconInfo bookIconInfo)
	{
		if (bookListUpdateListener != null)
			this.bookListUpdateListener.updateGridItemView(bookIconInfo);
	}
	
	/**
	 * Drops key files for card books not named in books, deletes internal books and their keys not
	 * named there, then repopulates. A null array removes all of them.
	 */
	public void removeOtherBooks(BookEntry[] books)
	{
		removeKeysRecursivelyForBooksAtLocation(books,"/mnt/extSdCard/");
		removeBooksByLocation(books, new File("/data/data/com.b2c.cengage/books/"), false);
		populateBooks();
	}

	/**
	 * dir.list is used only to visit entries: the filter always returns false, so the returned
	 * array is empty. When ONLY_KEYS is false, the file or folder is deleted along with its key.
	 */
	private void removeBooksByLocation(final BookEntry[] books, File dir, final boolean ONLY_KEYS) {
		dir.list(new FilenameFilter() {

			@Override
			public boolean accept(File parentdir, String name) {

				if(name.endsWith(".epub") || new File(parentdir + File.separator + name).isDirectory())
				{
					if(books == null || !isValidBook(books, name))
					{
						File file = new File(parentdir.getAbsolutePath() + "/" + name);
						if(!ONLY_KEYS) {
							FileUtils.deleteFileOrFolder(file);
						}
						deleteKeys(name);
					}
				}
				return false;
			}
		});
	}

	private void deleteKeys(String name) {
          File file = new File("/data/data/com.b2c.cengage/books/" + FileUtils.md5(FileUtils.getNameWithoutExtension(name)) + ".db");
          if(file.exists())
          {
        	  file.delete();
          }
	}

	/**
	 * Names not ending in .epub get ".epkg" appended before lookup, so an unpacked folder "intro"
	 * is matched against an entry named "intro.epkg".
	 */
	private boolean isValidBook(BookEntry[] books, String name) {
		if(!name.endsWith(".epub"))
		{
			name = name + ".epkg";
		}
		
		boolean found = false;
		
		for(BookEntry eachBook: books)
		{
			if(eachBook.bookName.equals(name))
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Depth-first search for an exact file-name match among files that Utils.isBook accepts. It
	 * stops at the first hit, including one found inside a subfolder.
	 */
	public boolean hasBookAtLocation(String book_name, File searchDir ) {
		boolean hasBook = false;

		File[] childrenFiles = searchDir.listFiles();
		if (childrenFiles != null) {
			for (File eachFile : childrenFiles) {
				if (Utils.isBook(eachFile.getAbsolutePath())) {
					String name = eachFile.getName();
					
					if(book_name.equals(name)) {
						hasBook = true;
						break;
					}
				}
				else if (eachFile.isDirectory()) {
				    hasBook = hasBookAtLocation(book_name,eachFile);
					if(hasBook) break;
				}
			}
		}
		return hasBook;
	}

	private boolean isBookValidInJson(BookEntry[] books, String name) {
		boolean result = false;
		for(BookEntry eachBook: books)
		{
			if(eachBook.bookName.equals(name))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	public void removeKeysRecursivelyForBooksAtLocation(BookEntry[] books, String location)
	{
		ArrayList<String> powerchipBooks = new ArrayList<String>();
		// Besides filling powerchipBooks, this call adds card .epkg files that have keys to
		// epkgFiles, which the next line then includes.
		getValidBooksAtRecursively(new File("/mnt/extSdCard/"), powerchipBooks);
		powerchipBooks.addAll(epkgFiles);
		for (String eachFile : powerchipBooks) {
			File file = new File(eachFile);
			String name = file.getName();
			if (name.endsWith(".epub") || name.endsWith(".epkg")) {

				if (books == null || !isBookValidInJson(books, name)) {
					deleteBookKeys(name);
				}
			}
		}
	}
	
	
	private void deleteBookKeys(String name) {
		File file = new File("/data/data/com.b2c.cengage/books/" + FileUtils.md5(FileUtils.getNameWithoutExtension(name)) + ".db");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Joins card .epub paths that have keys with internal .epub names that have keys. Card entries
	 * are absolute paths, while internal entries are bare names. The result is null when both are
	 * empty.
	 */
	public String[] getAllValidBooks()
	{
		ArrayList<String> powerchipBooks = new ArrayList<String>();
		getValidBooksAtRecursively(new File("/mnt/extSdCard/"), powerchipBooks);
		String[] powerchipBooksArray = new String[powerchipBooks.size()];
		powerchipBooks.toArray(powerchipBooksArray);
		String[] internalMemoryBooks = getValidBooksAt("/data/data/com.b2c.cengage/books/");
		
		// The card walk has already run by this point, so epkgFiles is updated even when Powerchip
		// reports invalid.
		if(!Powerchip.isValidPowerchip(mApplication, true))
			powerchipBooksArray = new String[]{};
		
		return addLists(powerchipBooksArray, internalMemoryBooks);
	}
	
	/**
	 * Checks only that a key file exists, with no size comparison. It sends .epub paths to
	 * fileList and .epkg paths to epkgFiles.
	 */
	private void getValidBooksAtRecursively(File searchDir, ArrayList<String> fileList) {
		File[] childrenFiles = searchDir.listFiles();
		if (childrenFiles != null) {
			for (File eachFile : childrenFiles) {
				String name = eachFile.getName();
				if (eachFile.getAbsolutePath().endsWith(".epub")) {
					if (hasKeys(name)) {
						fileList.add(eachFile.getAbsolutePath());
					}
				} else if (eachFile.isDirectory()) {
					getValidBooksAtRecursively(eachFile, fileList);
				}
				else if(eachFile.getAbsolutePath().endsWith(".epkg"))
				{
					if (hasKeys(name)) {
						epkgFiles.add(eachFile.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Null arrays count as empty. It returns null, not an empty array, when the combined length is
	 * zero.
	 */
	private String[] addLists(String[] list1, String[] list2) {
		int length = 0;
		if(list1 != null) length+=list1.length;
		if(list2 != null) length+=list2.length;
		String[] finallist = null;
		if(length != 0)
	     {
			ArrayList<String> sum = new ArrayList<String>(length);
			if(list1 != null) { 
				for(String each:list1) sum.add(each);
			}
			if(list2 != null) {
				for(String each:list2) sum.add(each);
			}
			finallist = sum.toArray(new String[sum.size()]);
	     }
		return finallist;
	}

	/**
	 * Returns bare .epub names that have key files, or null when the folder cannot be listed.
	 */
	private String[] getValidBooksAt(String string) {
		
		final File file = new File(string);
		String[] files = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) 
			{
				
				if(name.endsWith(".epub"))
				{
					return hasKeys(name);
							
				}
				else
				{
					return false;	
				}
			}
		});
		return files;
	}

	private boolean hasKeys(String name) {
		
		File file = new File("/data/data/com.b2c.cengage/books/" + FileUtils.md5(FileUtils.getNameWithoutExtension(name)) + ".db");
		if(file.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Matches a .epkg entry by file name against epkgFiles, which must already be filled by one of
	 * the card walks. If the target folder does not exist yet, it unzips the package into a folder
	 * named after the book, and on success copies its toc.db under the md5 of that name. It always
	 * repopulates afterwards.
	 */
	public void copyEpkgToDataFolder(BookEntry eachBook) {
		try
		{
			if(eachBook.bookName.endsWith(".epkg"))
			{
				for(String epkgFile: CatalogManager.getInstance().epkgFiles)
				{
					String epkgName1 = FileUtils.getFileName(epkgFile);
					String epkgName2 = FileUtils.getFileName(eachBook.bookName);

					if(epkgName1.equals(epkgName2))
					{
						String epkgUnzipFolder = "/data/data/com.b2c.cengage/books/" + FileUtils.getNameWithoutExtension(eachBook.bookName);
						File epkgUnzipFolderFile = new File(epkgUnzipFolder);
						if(!epkgUnzipFolderFile.exists())
						{
							boolean unzipped = ZipUtils.unzip(epkgFile, epkgUnzipFolder);
							if(unzipped) {
								String tocFile = epkgUnzipFolder + File.separator + "toc.db";
								FileUtils.copyFile(tocFile, "/data/data/com.b2c.cengage/toc_databases/" + FileUtils.md5(FileUtils.getNameWithoutExtension(eachBook.bookName)));
							}
						}
						// The search stops at the first matching package, even when its folder
						// already existed and nothing was unzipped.
						break;
					}
				}
			}
			populateBooks();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
