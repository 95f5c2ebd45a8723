package c3.e1.w0;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.KeysDynamicContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the app's encrypted content files.
 * <p>
 * A content folder (a book, a downloaded package, the content card) keeps its files under
 * obfuscated names and lists them in a key table, one row per file: source_file_path (the file's
 * path inside the folder, starting with "/"), destination_file_path (the stored file, inside the
 * same folder), md5o and md5e (checksums of the plain and the stored bytes), mimetype, fileSize
 * (length of the plain content) and key. A file with a key is stored AES/CBC/PKCS5Padding
 * encrypted with that key, the key also serving as the IV (the first 16 bytes of it); a file
 * without one is stored as is. Packages' tables are copied into keys_dynamic
 * (KeysDynamicContentProvider, with the package folder as source_parent_file_path); a book's own
 * table is its enc_keys.db (KeysContentProvider, at SSF's addresses). A file listed in neither is
 * read as is from its own path.
 * <p>
 * A path is taken inside the folder it starts with (the content card or the current book's
 * folder); a path starting with neither is inside the current book's folder.
 */
public class NCIS extends FilterInputStream {

	static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final String[] KEY_COLUMNS = { "source_file_path", "destination_file_path", "md5o", "md5e",
			"mimetype", "fileSize", "key" };

	/** Plain bytes still to be read; negative for no limit. */
	private long remaining;

	/**
	 * @param in the stored bytes
	 * @param key the file's key, or null for a file stored as is
	 * @param iv the IV (the key for the app's files)
	 * @param length the plain length, or -1 when not known
	 */
	public NCIS(InputStream in, byte[] key, byte[] iv, long length) {
		super(key == null ? in : new CipherInputStream(in, decrypter(key, iv)));
		this.remaining = length;
	}

	private static Cipher decrypter(byte[] key, byte[] iv) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			byte[] iv16 = new byte[16];
			System.arraycopy(iv, 0, iv16, 0, Math.min(iv.length, 16));
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv16));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Unusable content key", e);
		}
	}

	@Override
	public int read() throws IOException {
		if (remaining == 0) {
			return -1;
		}
		int b = super.read();
		if (b >= 0 && remaining > 0) {
			remaining--;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (remaining == 0) {
			return -1;
		}
		if (remaining > 0 && len > remaining) {
			len = (int) remaining;
		}
		int n = super.read(b, off, len);
		if (n > 0 && remaining > 0) {
			remaining -= n;
		}
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		byte[] buf = new byte[8192];
		long skipped = 0;
		while (skipped < n) {
			int r = read(buf, 0, (int) Math.min(buf.length, n - skipped));
			if (r < 0) {
				break;
			}
			skipped += r;
		}
		return skipped;
	}

	/**
	 * Finds the stored file, its plain length, mime type and key for a content path.
	 *
	 * @throws FileNotFoundException when the file is neither listed nor present
	 */
	public static EncContentInfo handleNCISFilePath(File file, Context context) throws FileNotFoundException {
		String path = file.getPath();
		return find(path, contentFolder(path), context);
	}

	/** The plain content of a file (see handleNCISFilePath). */
	public static InputStream getNCIS(String path, Context context) throws FileNotFoundException {
		return open(handleNCISFilePath(new File(path), context));
	}

	/**
	 * The plain content of a file.
	 *
	 * @param folder the content folder the file is in, or null to take it from the path
	 */
	public static InputStream getNCIS(File file, Context context, String folder) throws FileNotFoundException {
		String path = file.getPath();
		return open(find(path, folder != null ? folder : contentFolder(path), context));
	}

	/** A web view's answer for a content path: the plain content with its mime type. */
	public static WebResourceResponse getWebResourceResponse(String path, Context context)
			throws FileNotFoundException {
		EncContentInfo info = handleNCISFilePath(new File(path), context);
		return new WebResourceResponse(info.getMimeType(), null, open(info));
	}

	/**
	 * The stored name of a downloaded package's file, relative to the package folder; src itself
	 * when the package does not list it.
	 */
	public static String getDynamicObfuscatedFilePath(String src, String parentPath, Context context) {
		Cursor c = context.getContentResolver().query(KeysDynamicContentProvider.CONTENT_URI, KEY_COLUMNS,
				"source_file_path=? and source_parent_file_path=?", new String[] { sourcePath(src, parentPath), parentPath },
				null);
		if (c == null) {
			return src;
		}
		try {
			return c.moveToFirst() ? c.getString(1) : src;
		} finally {
			c.close();
		}
	}

	private static InputStream open(EncContentInfo info) throws FileNotFoundException {
		return new NCIS(new FileInputStream(info.getOfsFilePath()), info.getEncKey(), info.getEncKey(),
				info.getFileLength());
	}

	static EncContentInfo find(String path, String folder, Context context) throws FileNotFoundException {
		String source = sourcePath(path, folder);
		Cursor c = context.getContentResolver().query(KeysDynamicContentProvider.CONTENT_URI, KEY_COLUMNS,
				"source_file_path=? and source_parent_file_path=?", new String[] { source, folder }, null);
		EncContentInfo info = fromRow(c, folder);
		if (info == null) {
			// the book's own table; KeysContentProvider url-decodes the arguments
			Uri keys = folder.equals(currentBookFolder()) ? SSF.CONTENT_URI
					: Uri.parse(SSF.CONTENT_PATH_CONTENT_URI + folder);
			c = context.getContentResolver().query(keys, KEY_COLUMNS, "source_file_path=?",
					new String[] { urlEncode(source) }, null);
			info = fromRow(c, folder);
		}
		if (info == null) {
			File plain = new File(folder, source);
			if (!plain.isFile()) {
				throw new FileNotFoundException(path);
			}
			info = new EncContentInfo(plain.getPath(), plain.length(),
					URLConnection.guessContentTypeFromName(plain.getName()), null);
		}
		return info;
	}

	private static EncContentInfo fromRow(Cursor c, String folder) {
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return new EncContentInfo(new File(folder, c.getString(1)).getPath(), c.getLong(5), c.getString(4),
					c.getBlob(6));
		} finally {
			c.close();
		}
	}

	/** The content folder a path starts with: the content card, else the current book's folder. */
	private static String contentFolder(String path) {
		String card = Constants.getPowerChipLocation();
		if (card != null && path.startsWith(card + "/")) {
			return card;
		}
		return currentBookFolder();
	}

	private static String currentBookFolder() {
		String folder = AltelinCatalog.getinstance().getContentPath();
		return folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
	}

	/** The path inside the folder, starting with "/". */
	private static String sourcePath(String path, String folder) {
		if (folder != null && !folder.isEmpty() && path.startsWith(folder + "/")) {
			path = path.substring(folder.length());
		}
		return path.startsWith("/") ? path : "/" + path;
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
