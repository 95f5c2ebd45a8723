package c3.e1.w0;

import android.net.Uri;

/**
 * The addresses of the book key table (KeysContentProvider). CONTENT_URI reads the current book's
 * keys; CONTENT_PATH_CONTENT_URI followed by a book's folder (whose last segment is the book id)
 * reads that book's keys.
 */
public class SSF {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.b2c.cengage.com.altelin.android.content.providers.keyscontentprovider/keys");

	public static final Uri CONTENT_PATH_CONTENT_URI = Uri.parse(CONTENT_URI + "/content_path");
}
