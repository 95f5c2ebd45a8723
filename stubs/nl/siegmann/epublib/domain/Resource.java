// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: one manifest item of an
// epub (chapter, image, style sheet, NCX, ...). Its bytes stay in the zip and are read on demand.
package nl.siegmann.epublib.domain;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Resource {

	private final String id;
	private final String href;
	private final String zipEntryName;

	/**
	 * href is relative to the OPF file's folder, as the manifest writes it; zipEntryName is the
	 * full name of the entry in the zip.
	 */
	public Resource(String id, String href, String zipEntryName) {
		this.id = id;
		this.href = href;
		this.zipEntryName = zipEntryName;
	}

	public String getId() {
		return id;
	}

	public String getHref() {
		return href;
	}

	/**
	 * The resource's entry of the book's zip. The context is the fork's hook for books whose
	 * entries are encrypted; the books read here are plain zips, so it is not used.
	 */
	public InputStream getResourceStream(ZipFile zipFile, Context context) throws IOException {
		ZipEntry entry = zipFile.getEntry(zipEntryName);
		if (entry == null) {
			throw new FileNotFoundException(zipEntryName + " is not in " + zipFile.getName());
		}
		return zipFile.getInputStream(entry);
	}

	public byte[] getData(ZipFile zipFile) throws IOException {
		InputStream in = getResourceStream(zipFile, null);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
