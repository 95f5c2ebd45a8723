/*
 * Supplies cover thumbnails for catalog books, holding them in an in-memory map keyed by book name
 * and as image files in a thumbnail folder on disk. getBookIcon checks memory, then disk, then
 * renders the first page of a PDF found inside a book folder or reads a cover image out of an EPUB
 * archive, and falls back to a bundled default image. The icon is scaled to a fixed height and,
 * for books flagged as new, overlaid with a tag. Icons built from the book itself go into memory
 * and are written to disk on a background thread. invalidateBookIcon and clearThumbnailCache
 * remove entries so later lookups rebuild them.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.TypedValue;

import com.altelin.android.lib.utils.Utils;
import com.altelin.content.PDFCore;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitorreader.ignitorlite.pdf.PDFModel;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitorreader.ignitorwlite.R;
import com.altelin.ignitorreader.webkit.NCIS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

public class BookIconManager 
{
	
	protected static final String LOG_TAG = "BookIconManager";
	
	/**
	 * Book name, as returned by getNameForBook, mapped to its scaled icon; getBookIcon stores the
	 * icon before the new tag is added.
	 */
	private HashMap <String, Bitmap> mBookIcons = new HashMap <String, Bitmap> ();
	private CatalogManager mCatalogManager = CatalogManager.getInstance();

	
	private static BookIconManager gInstance;
	/**
	 * Built on the first getLoadingIcon call and returned unchanged on every later call.
	 */
	private Bitmap mLoadingBookBitmap;
	
	private BookIconManager() 
	{
		mLoadingBookBitmap = null;
	}
	
	// writes the thumbnail to the disk cache on a background thread
	private void cacheThumbnailToDisk(final String bookPath, final Bitmap bookIcon)
	{
		// The caller returns without waiting, so the file can appear after the icon is already in
		// the memory map.
		Thread cacheToDisk = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String thumbnailFolder = "/data/data/com.b2c.cengage/thumbcache/";
				
				File thumbsDir = new File(thumbnailFolder);
				if (!thumbsDir.exists()) {
					thumbsDir.mkdirs();
				}
				
				// Built from the book name in the same way as getIconFromCache and
				// deleteCachedThumbnail, so those find or remove this file.
				String thumbFilename = "/data/data/com.b2c.cengage/thumbcache/" + mCatalogManager.getNameForBook(bookPath) +".png";
				
				
				File file = new File(thumbFilename);
	            // An existing file is kept, so an old thumbnail stays until invalidateBookIcon or
	            // clearThumbnailCache deletes it.
	            if (!file.exists()) 
	            {
	               try {
		            	FileOutputStream fOut = new FileOutputStream(file);
	  		            bookIcon.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
	  			  		fOut.flush();
		      			fOut.close();
	               } catch (Exception e) { }
	            }				
				
			}
		});
		
		cacheToDisk.start();
	}
	
	private Options getImageOptions()
	{   
		Options opts;
		opts = new Options();
		opts.inPreferQualityOverSpeed = true;
		opts.inPreferredConfig = Config.ARGB_8888;
		// Decodes at half width and height, e.g. an 800x1200 image becomes 400x600; scaleIcon then
		// resizes to the target height anyway. inScaled false skips density scaling.
		opts.inSampleSize = 2;
		opts.inDither = true;
		opts.inScaled = false;
		return opts;
	}
	
	private Bitmap getIconFromCache(String bookPath)
	{
		String thumbnailPath = null;
		Bitmap thumbnail = null;

		thumbnailPath = "/data/data/com.b2c.cengage/thumbcache/" + mCatalogManager.getNameForBook(bookPath) + ".png";

		File thumbnailFile = new File(thumbnailPath);
		if (thumbnailFile.exists()) {
			// Decoded with default options, so the disk copy is read at its stored size without
			// subsampling.
			thumbnail = BitmapFactory.decodeFile(thumbnailPath);
		}
		
		return thumbnail;
	}

	public void clearThumbnailCache()
	{

		String thumbnailFolder = "/data/data/com.b2c.cengage/thumbcache/";
		File thumbsDir = new File(thumbnailFolder);

		// listFiles returns null when the folder does not exist, which the null check covers.
		File [] thumbnails = thumbsDir.listFiles();
		if (thumbnails != null) 
		{
			for (File thumbnail : thumbnails) 
			{
				thumbnail.delete();
			}
		}
		
		// The memory map is left untouched, so icons already loaded keep being served until
		// invalidated.
		File importedBooksJson = new File("/data/data/com.b2c.cengage/imported_books.json");
		importedBooksJson.delete(); 
		ReaderContext.getInstance().showToast("Thumbnail cache cleared !!");
	}
	
	public void invalidateBookIcon(String bookName) {

		// Removes both the memory entry and the disk file, so the next getBookIcon call rebuilds
		// the icon from the book.
		BookIconManager.getInstance().mBookIcons.remove(bookName);
		deleteCachedThumbnail(bookName);
	}

	private void deleteCachedThumbnail(String bookName)
	{
		
		String thumbnailFolder = "/data/data/com.b2c.cengage/thumbcache/";
		String thumbFilename =  thumbnailFolder + bookName +".png";

		File thumbnailFile = new File(thumbFilename);
		if (thumbnailFile.exists()) {
			thumbnailFile.delete();
		}
	}

	public Bitmap getThumbnail(String bookPath) {

		String bookName = mCatalogManager.getNameForBook(bookPath);
		// Only consults memory and returns null for a book not yet loaded; nothing is built here.
		return BookIconManager.getInstance().mBookIcons.get(bookName);
	}
	
	public Bitmap getIconFromPdf(String bookPath)
	{
		Bitmap bookIcon = null;
		
		PDFCore mCore;
		CatalogManager.getInstance();
		PDFModel pdfModel = CatalogManager.pdfBooks.getPDFModel(bookPath, null);
		mCore = pdfModel.getCore();
		
		int page = 0;
		int width = 190;
		int height = 250;
		
		// Renders page 0 at 190x250 pixels; when called from getBookIcon, any exception here is
		// caught there and the default icon is used.
		bookIcon = mCore.getPageBitmap(page, width, height);
		
		return bookIcon;
	}
	
	private Bitmap scaleIcon(Bitmap bookIcon)
	{
		
		float w = bookIcon.getWidth();
		float h = bookIcon.getHeight();
		// Target height is 250 dp; the width keeps the aspect ratio. On a display with density
		// 2.0, nh becomes 500 px, and a 400x600 bitmap gets nw = (500/600)*400 ≈ 333.3, truncated
		// to 333.
		float nh = 250;
		// convert nh from dp to pixels;
		nh = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nh, 
				IgnitorApplication.getInstance().getResources().getDisplayMetrics());
		
		float nw = ((nh/h)*w);
		bookIcon = Bitmap.createScaledBitmap(bookIcon, (int)nw, (int)nh, false);
		
		return bookIcon;
	}
	
	private Bitmap drawTextOnBitmap(String text, Bitmap bm) 
	{
       Bitmap.Config bitmapConfig = bm.getConfig();
       
       // set default bitmap config if none
       if(bitmapConfig == null) {
           // getConfig returns null for some bitmap formats, so ARGB_8888 is used for the copy.
           bitmapConfig = Bitmap.Config.ARGB_8888;
       }
       // resource bitmaps are immutable, 
       // so we need to convert it to mutable one
       Bitmap newBitmap = Bitmap.createBitmap(bm.getWidth(), 
    		   bm.getHeight(), bitmapConfig);
       Canvas newCanvas = new Canvas(newBitmap);

       newCanvas.drawBitmap(bm, new Matrix(), null);

       if (text != null) 
       {
           // ...and continue to draw text
           Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);

           paintText.setColor(Color.parseColor("#F5F5F5"));
           paintText.setTextSize(20);
           paintText.setStyle(Style.FILL);
           paintText.setShadowLayer(10f, 10f, 10f, Color.BLACK);

			Rect rectText = new Rect();
			paintText.getTextBounds(text, 0, text.length(), rectText);

			// The dark band is the text height plus 20 px; with 15 px high text on a 500 px
			// canvas, top = 465.
			int top = newCanvas.getHeight() - (rectText.height() + 20);
			Rect bottomRect = new Rect(0, top, newCanvas.getWidth(),
					newCanvas.getHeight());
			Paint paintRect = new Paint();
			paintRect.setStyle(Style.FILL);
			paintRect.setColor(Color.BLACK);
			paintRect.setAlpha(175);
			newCanvas.drawRect(bottomRect, paintRect);
			// Text is centred horizontally; the baseline sits at height minus half the text
			// height, e.g. 500 - 7 = 493, inside the band.
			int startX = (newCanvas.getWidth() - rectText.width() ) / 2;
			int startY = newCanvas.getHeight() - rectText.height() / 2;
           
           newCanvas.drawText(text, startX, startY, paintText);
       }

       return newBitmap;
	}
	
	private Bitmap applyNewTag(String bookPath, Bitmap bookIcon)
	{
		boolean isNewBook = false;
		String bookName = mCatalogManager.getNameForBook(bookPath);
		isNewBook = ReaderContext.getInstance().checkIfNewBook(bookName);
		if (isNewBook) {
			Options opts = new Options();
			// The tag is decoded at half size on every call and drawn at the top-left corner by
			// overlay.
			opts.inSampleSize = 2;
			Bitmap newTagBitmap = BitmapFactory.decodeResource(IgnitorApplication.getInstance().getResources(),
						R.drawable.books_new_tag, opts);
			bookIcon = overlay(bookIcon, newTagBitmap);
		}
		return bookIcon;
	}
	
	public synchronized Bitmap getBookIcon(String bookPath) 
	{
		
		Bitmap bookIcon=null;
		String bookName = mCatalogManager.getNameForBook(bookPath);
		bookIcon = BookIconManager.getInstance().mBookIcons.get(bookName);
		boolean cacheIcon = true;
		boolean fromCache = false;

		try 
		{
			// fall back to the disk cache when the icon is not in memory
			if (bookIcon == null) {
				bookIcon = getIconFromCache(bookPath);
			} 
			// True for memory and disk hits alike, so neither is written to disk again.
			fromCache = (bookIcon != null);

			if (bookIcon == null)
			{

				// A folder is treated as a PDF book and anything else as an EPUB archive.
				if (new File(bookPath).isDirectory())
				{
					// bookPath is replaced by the PDF file path, and that path is what
					// cacheThumbnailToDisk and applyNewTag receive below.
					bookPath = bookPath + File.separator + Utils.findPdfInFolder(bookPath);
					bookIcon = getIconFromPdf(bookPath);
				}
				else
				{
					bookIcon = getIconFromEpub(bookPath);
				}
			} 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		if (bookIcon == null) 
		{
			// lets use the default icon instead
			bookIcon = BitmapFactory.decodeResource(IgnitorApplication.getContext()
					.getResources(), R.drawable.default_book_icon, getImageOptions());
			// The default icon is not stored, so each call tries again to build the real one.
			cacheIcon = false;
		}
		

		// scale the icon
		bookIcon = scaleIcon(bookIcon);
		
		// add it to cache
		if (cacheIcon) {

			// Stored before applyNewTag, so the cached icon is untagged and the tag reflects the
			// book's current new state on each call.
			BookIconManager.getInstance().mBookIcons.put(bookName, bookIcon);

			// Put the thumbnail to disk cache
			if (!fromCache) {
				cacheThumbnailToDisk(bookPath, bookIcon);
			}
		}

		//check if that is a new book
		return applyNewTag(bookPath, bookIcon);
	}

	private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) 
	{
		// The result takes bmp1's size and config; bmp2 is drawn at the origin and cropped if it
		// is larger.
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), 
				bmp1.getHeight(), bmp1.getConfig());
		Canvas canvas = new Canvas(bmOverlay);
		canvas.drawBitmap(bmp1, new Matrix(), null);
		canvas.drawBitmap(bmp2, new Matrix(), null);
		return bmOverlay;
	}

	/**
	 * Returns the stream positioned at the data of the entry whose name, with a leading slash,
	 * equals coverPagePath; the caller must close it. Returns null if no entry matches and throws
	 * FileNotFoundException on any error while reading.
	 */
	private ZipInputStream getCoverPage(String filePath, String coverPagePath) throws FileNotFoundException 
	{
		ZipInputStream zipinputstream = null;
		FileInputStream stream = null;
		try {

			stream = new FileInputStream(filePath);
			final FileInputStream finalStream = stream;
			zipinputstream = new ZipInputStream(stream) {

				@Override
				public void close() throws IOException {
					super.close();
					finalStream.close();
				}

			};

			ZipEntry zipentry;
			while ((zipentry = zipinputstream.getNextEntry()) != null) {
				String entryName = "/" + zipentry.getName();
				if (entryName.equals(coverPagePath)) {
					return zipinputstream;
				}
				zipinputstream.closeEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				zipinputstream.close();
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new FileNotFoundException();
		}
		
		// cover page not found in the archive
		try {
			zipinputstream.close();
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private Bitmap getIconFromEpub(String bookPath) 
	{
		String destP = null;
		Bitmap bookIcon = null;
		byte[] encode;

		try {
			String bookName = mCatalogManager.getNameForBook(bookPath); 
			// The cover path "/<name>/OPS/images/cover.jpg" is the lookup key into the content
			// provider.
			String coverImagePath = "/" + bookName + "/OPS/images/cover.jpg";
			String[] projection = { "source_file_path", "destination_file_path", "md5o", "md5e", "mimetype", "fileSize", "key" };

			Cursor cursor = IgnitorApplication.getContext().getContentResolver().
					query(ReaderContext.CONTENT_URI, projection, "source_file_path=?", new String[] { coverImagePath }, bookName);

			if (cursor != null) 
			{

				// No matching row returns null, so getBookIcon falls back to the default icon.
				if (!cursor.moveToFirst())
				{
					cursor.close();
					return null;
				}
				// Column indices follow the projection order: 1 is destination_file_path, 6 is
				// key.
				destP = cursor.getString(1);
				encode = cursor.getBlob(6);
				cursor.close();

				// The stored destination path is matched against archive entry names.
				ZipInputStream coverPageStream = getCoverPage(bookPath, destP);
				if (coverPageStream == null) 
				{
					// something went wrong, lets just return null
					return null;
				}
				// The entry is read through NCIS with the key blob from the row before decoding.
				NCIS cis = new NCIS(coverPageStream, encode, encode,-1);
				bookIcon = BitmapFactory.decodeStream(cis, new Rect(0, 0, 0, 0), getImageOptions());
				coverPageStream.close();
			}  
			else 
			{
				// Without a cursor, the fixed cover entry is decoded directly from the archive
				// with no wrapper stream.
				ZipInputStream coverPageStream = getCoverPage(bookPath, "/OPS/images/cover.jpg");
				if (coverPageStream == null) 
				{
					// something went wrong, lets just return null
					return null;
				}
				bookIcon = BitmapFactory.decodeStream(coverPageStream, new Rect(0, 0, 0, 0), getImageOptions());
				coverPageStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bookIcon;
	}

	public void updateBookIcon(Book currentBook) 
	{
		// Keyed by bookFileName, and only books with no entry yet are handled.
		if (!BookIconManager.getInstance().mBookIcons.containsKey(currentBook.bookFileName)) 
		{
			Resource coverImage = currentBook.getCoverImage();
			if (coverImage != null) {
				try 
				{
					InputStream coverStream = coverImage.getResourceStream(currentBook.getZipFile(), null);
					Bitmap bookIcon;
					try {
						bookIcon = BitmapFactory.decodeStream(
								coverStream, new Rect(0, 0, 0, 0), getImageOptions());
					} finally {
						if (coverStream != null) {
							coverStream.close();
						}
					}
					
					// Stored as decoded, without scaleIcon, unlike icons built by getBookIcon.
					BookIconManager.getInstance().mBookIcons.put(currentBook.bookFileName, bookIcon);
					// The disk file is named from the current book path in ReaderContext and is
					// not written if it already exists.
					cacheThumbnailToDisk(ReaderContext.getInstance().getCurrentBookPath(), bookIcon);
					
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void putBookIcon(String bookPath, Bitmap icon)
	{
		String bookName = mCatalogManager.getNameForBook(bookPath);
		// Stored as given, without scaling or tagging.
		BookIconManager.getInstance().mBookIcons.put(bookName, icon);
	}
	
	
	public static BookIconManager getInstance() {
		
		if (gInstance == null) {
			// Created on the first call; later calls return the same instance.
			gInstance = new BookIconManager();
		}
		
		return gInstance;
	}

	public void updateBookIcon(BookIconInfo bookIconInfo) {
		
		//get current name
		String bookName = bookIconInfo.getName();
		// Clears memory and disk entries first so getBookIcon rebuilds from the book rather than
		// returning the old icon.
		BookIconManager.getInstance().invalidateBookIcon(bookName);
		Bitmap icon = getBookIcon(bookIconInfo.getBookPath());
		bookIconInfo.setImage(icon);
		// Replaces the untagged entry stored by getBookIcon with the returned icon, which carries
		// the new tag when the book is new.
		BookIconManager.getInstance().mBookIcons.put(bookName, icon);
		mCatalogManager.updateGridItemView(bookIconInfo);
	}
	
	
	public Bitmap getLoadingIcon()
	{
		
		if (mLoadingBookBitmap == null) 
		{
			mLoadingBookBitmap = BitmapFactory.decodeResource(IgnitorApplication.getInstance()
					.getResources(), R.drawable.default_book_icon, getImageOptions());
			// Scaled before the caption is drawn, so the text is placed on the final-size image.
			mLoadingBookBitmap = scaleIcon(mLoadingBookBitmap);
			mLoadingBookBitmap = drawTextOnBitmap("Loading thumbnail...", mLoadingBookBitmap);

		}
		
		return mLoadingBookBitmap;
	}
}
