package com.altelin.ignitorreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.altelin.ignitorreader.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;
import com.altelin.ignitorreader.ignitorlite.BookIconManager;
import com.altelin.ignitorreader.ignitorlite.BooksListener;
import com.altelin.ignitorreader.ignitorlite.CatalogManager;
import com.altelin.testing.TestBackend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The reader's shelf (CatalogManager, BookIconManager): the books of the books folder that the
 * catalog (books.json) lists and that have their key file, each with its cover read from the
 * book (decrypted with the key from the book's key table).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderShelfTest {

	private static final byte[] KEY = "0123456789abcdef".getBytes();

	private Context ctx;
	private File books;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		FileUtils.deleteFileOrFolder(new File("/data/data/com.b2c.cengage"));
		books = new File("/data/data/com.b2c.cengage", "books");
		for (String singleton : new String[] { "gInstance" }) {
			for (Class<?> c : new Class<?>[] { CatalogManager.class, BookIconManager.class }) {
				java.lang.reflect.Field f = c.getDeclaredField(singleton);
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	@Test
	public void shelfListsKeyedBooksWithTheirCovers() throws Exception {
		TinyEpub bio = new TinyEpub();
		bio.entries.remove("OPS/images/cover.jpg");
		bio.entries.put("OPS/images/c0v3r.bin", encrypt(TinyEpub.png(40, 60, 0x2E7D32)));
		File bioFile = bio.write(new File(books, "bio.epub"));
		writeKeyTable(new File(books, FileUtils.md5("bio") + ".db"), "/bio/OPS/images/cover.jpg", "/OPS/images/c0v3r.bin");
		new TinyEpub().write(new File(books, "chem.epub")); // no key file
		FileUtils.writeFileData(new File("/data/data/com.b2c.cengage", "books.json"),
				"{\"books\":[{\"bookName\":\"bio.epub\",\"bookSize\":" + bioFile.length() + "},{\"bookName\":\"chem.epub\"}]}");

		final List<String> changes = new ArrayList<String>();
		CatalogManager catalog = CatalogManager.getInstance();
		catalog.setBookListner(new BooksListener() {
			public void dataChanged() {
				changes.add("books");
			}

			public void updateGridItemView(BookIconInfo info) {
				changes.add("cover " + info.getName());
			}
		});
		ctx.sendBroadcast(new Intent("com.altelin.android.books.request.refresh"));
		TestBackend.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !CatalogManager.getInstance().getGridItems().isEmpty();
			}
		});

		List<BookIconInfo> shelf = new ArrayList<BookIconInfo>(catalog.getGridItems());
		assertEquals(1, shelf.size());
		BookIconInfo book = shelf.get(0);
		assertEquals(bioFile.getPath(), book.getBookPath());
		assertTrue(book.isBookReadable());
		assertTrue(book.isNew);
		assertFalse(book.isPDFBook());

		BookIconManager.getInstance().updateBookIcon(book);
		assertTrue(changes.contains("cover bio"));
		Bitmap cover = book.getImage();
		assertEquals(2f / 3f, cover.getWidth() / (float) cover.getHeight(), 0.02f);
		assertEquals(0xFF2E7D32, cover.getPixel(cover.getWidth() / 2, cover.getHeight() - 2));
	}

	private static byte[] encrypt(byte[] plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CipherOutputStream cos = new CipherOutputStream(out, cipher);
		cos.write(plain);
		cos.close();
		return out.toByteArray();
	}

	private static void writeKeyTable(File file, String source, String destination) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE keys (source_file_path TEXT, destination_file_path TEXT, md5o TEXT, md5e TEXT,"
				+ " mimetype TEXT, filesize INTEGER, key BLOB)");
		ContentValues row = new ContentValues();
		row.put("source_file_path", source);
		row.put("destination_file_path", destination);
		row.put("mimetype", "image/jpeg");
		row.put("key", KEY);
		db.insert("keys", null, row);
		db.close();
	}
}
