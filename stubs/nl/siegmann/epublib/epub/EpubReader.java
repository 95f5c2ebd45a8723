// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: a small reader of epub
// zips. It follows META-INF/container.xml to the OPF file and reads its metadata, manifest and
// spine, and the NCX table of contents the spine names. Entries stay in the zip until asked for.
package nl.siegmann.epublib.epub;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Date;
import nl.siegmann.epublib.domain.Identifier;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.domain.TableOfContents;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EpubReader {

	private static final String NS_DC = "http://purl.org/dc/elements/1.1/";
	private static final String NCX_MEDIA_TYPE = "application/x-dtbncx+xml";

	private String rootFolderName;

	/** bookPath names the book this reader is for; readEpub is handed its file. */
	public EpubReader(String bookPath) {
	}

	/** The folder of the OPF file in the zip ("" when it is at the top); null until a book is read. */
	public String getRootFolderName() {
		return rootFolderName;
	}

	/**
	 * Reads the epub. The context and path are the fork's hooks for books with encrypted entries;
	 * the books read here are plain zips. A missing file, a zip without container.xml or OPF,
	 * or malformed XML throws IOException.
	 */
	public Book readEpub(File file, Context context, String bookPath) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		ZipFile zip = new ZipFile(file);
		try {
			String opfPath = readRootFilePath(zip);
			String folder = folderOf(opfPath);
			Book book = readPackage(zip, opfPath, folder, nameWithoutExtension(file.getName()));
			rootFolderName = folder;
			return book;
		} catch (XmlPullParserException e) {
			zip.close();
			throw new IOException("Malformed XML in " + file.getPath() + ": " + e.getMessage(), e);
		} catch (IOException e) {
			zip.close();
			throw e;
		}
	}

	private static String readRootFilePath(ZipFile zip) throws IOException, XmlPullParserException {
		InputStream in = entryStream(zip, "META-INF/container.xml");
		try {
			XmlPullParser p = parser(in);
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev == XmlPullParser.START_TAG && "rootfile".equals(p.getName())) {
					String path = p.getAttributeValue(null, "full-path");
					if (path != null && path.length() > 0) {
						return path;
					}
				}
			}
		} finally {
			in.close();
		}
		throw new IOException("container.xml names no rootfile");
	}

	private static Book readPackage(ZipFile zip, String opfPath, String folder, String bookName)
			throws IOException, XmlPullParserException {
		Metadata metadata = new Metadata();
		List<String[]> items = new ArrayList<String[]>(); // id, href, media-type, properties
		List<String> itemrefs = new ArrayList<String>();
		String tocId = null;
		String coverId = null;

		InputStream in = entryStream(zip, opfPath);
		try {
			XmlPullParser p = parser(in);
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				if (ev != XmlPullParser.START_TAG) {
					continue;
				}
				String name = p.getName();
				if (NS_DC.equals(p.getNamespace())) {
					addDublinCore(metadata, name, p.nextText().trim());
				} else if ("meta".equals(name) && "cover".equals(p.getAttributeValue(null, "name"))) {
					coverId = p.getAttributeValue(null, "content");
				} else if ("item".equals(name)) {
					items.add(new String[] { p.getAttributeValue(null, "id"), p.getAttributeValue(null, "href"),
							p.getAttributeValue(null, "media-type"), p.getAttributeValue(null, "properties") });
				} else if ("spine".equals(name)) {
					tocId = p.getAttributeValue(null, "toc");
				} else if ("itemref".equals(name)) {
					itemrefs.add(p.getAttributeValue(null, "idref"));
				}
			}
		} finally {
			in.close();
		}

		Resources resources = new Resources();
		Map<String, Resource> byId = new HashMap<String, Resource>();
		Map<String, Resource> byEntry = new HashMap<String, Resource>();
		Resource ncx = null;
		Resource cover = null;
		for (String[] item : items) {
			if (item[0] == null || item[1] == null) {
				continue;
			}
			String entry = normalize(join(folder, Uri.decode(stripFragment(item[1]))));
			Resource r = new Resource(item[0], item[1], entry);
			resources.add(r);
			byId.put(item[0], r);
			byEntry.put(entry, r);
			if (ncx == null && NCX_MEDIA_TYPE.equals(item[2])) {
				ncx = r;
			}
			if (cover == null && item[3] != null && (" " + item[3] + " ").contains(" cover-image ")) {
				cover = r;
			}
		}
		if (tocId != null && byId.containsKey(tocId)) {
			ncx = byId.get(tocId);
		}
		if (coverId != null && byId.containsKey(coverId)) {
			cover = byId.get(coverId);
		}

		List<Resource> spineResources = new ArrayList<Resource>();
		for (String idref : itemrefs) {
			Resource r = byId.get(idref);
			if (r != null) {
				spineResources.add(r);
			}
		}

		TableOfContents toc = new TableOfContents();
		if (ncx != null) {
			String ncxEntry = normalize(join(folder, Uri.decode(stripFragment(ncx.getHref()))));
			readNcx(zip, ncxEntry, folder, byEntry, toc.getTocReferences());
		}
		return new Book(bookName, zip, metadata, resources, new Spine(spineResources, ncx), toc, cover);
	}

	private static void addDublinCore(Metadata m, String name, String text) {
		if ("title".equals(name)) {
			m.getTitles().add(text);
		} else if ("creator".equals(name)) {
			m.getAuthors().add(new Author(text));
		} else if ("contributor".equals(name)) {
			m.getContributors().add(new Author(text));
		} else if ("date".equals(name)) {
			m.getDates().add(new Date(text));
		} else if ("rights".equals(name)) {
			m.getRights().add(text);
		} else if ("identifier".equals(name)) {
			m.getIdentifiers().add(new Identifier(text));
		} else if ("subject".equals(name)) {
			m.getSubjects().add(text);
		} else if ("type".equals(name)) {
			m.getTypes().add(text);
		} else if ("description".equals(name)) {
			m.getDescriptions().add(text);
		} else if ("publisher".equals(name)) {
			m.getPublishers().add(text);
		}
	}

	/** A navPoint being read: its label, its content src and the navPoints read inside it. */
	private static class NavPoint {
		String title;
		String src;
		final List<TOCReference> children = new ArrayList<TOCReference>();
	}

	/** The NCX's src values are relative to the NCX; the references get hrefs relative to the OPF. */
	private static void readNcx(ZipFile zip, String ncxEntry, String opfFolder, Map<String, Resource> byEntry,
			List<TOCReference> top) throws IOException, XmlPullParserException {
		String ncxFolder = folderOf(ncxEntry);
		Deque<NavPoint> open = new ArrayDeque<NavPoint>();
		InputStream in = entryStream(zip, ncxEntry);
		try {
			XmlPullParser p = parser(in);
			for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
				String name = p.getName();
				if (ev == XmlPullParser.START_TAG) {
					if ("navPoint".equals(name)) {
						open.push(new NavPoint());
					} else if (!open.isEmpty() && "text".equals(name) && open.peek().title == null) {
						open.peek().title = p.nextText().trim();
					} else if (!open.isEmpty() && "content".equals(name) && open.peek().src == null) {
						open.peek().src = p.getAttributeValue(null, "src");
					}
				} else if (ev == XmlPullParser.END_TAG && "navPoint".equals(name)) {
					NavPoint np = open.pop();
					TOCReference ref = toReference(np, ncxFolder, opfFolder, byEntry);
					(open.isEmpty() ? top : open.peek().children).add(ref);
				}
			}
		} finally {
			in.close();
		}
	}

	private static TOCReference toReference(NavPoint np, String ncxFolder, String opfFolder,
			Map<String, Resource> byEntry) {
		String src = np.src == null ? "" : np.src;
		String fragment = null;
		int hash = src.indexOf('#');
		if (hash >= 0) {
			fragment = src.substring(hash + 1);
			src = src.substring(0, hash);
		}
		String entry = normalize(join(ncxFolder, Uri.decode(src)));
		Resource resource = byEntry.get(entry);
		String href;
		if (resource != null) {
			href = resource.getHref();
		} else if (opfFolder.length() > 0 && entry.startsWith(opfFolder + "/")) {
			href = entry.substring(opfFolder.length() + 1);
		} else {
			href = entry;
		}
		TOCReference ref = new TOCReference(np.title, stripFragment(href), fragment, resource);
		ref.getChildren().addAll(np.children);
		return ref;
	}

	private static InputStream entryStream(ZipFile zip, String entryName) throws IOException {
		ZipEntry entry = zip.getEntry(entryName);
		if (entry == null) {
			throw new FileNotFoundException(entryName + " is not in " + zip.getName());
		}
		return zip.getInputStream(entry);
	}

	private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		return p;
	}

	private static String stripFragment(String href) {
		int hash = href.indexOf('#');
		return hash >= 0 ? href.substring(0, hash) : href;
	}

	private static String folderOf(String entry) {
		int slash = entry.lastIndexOf('/');
		return slash >= 0 ? entry.substring(0, slash) : "";
	}

	private static String join(String folder, String path) {
		return folder.length() == 0 || path.startsWith("/") ? path : folder + "/" + path;
	}

	/** Drops "." and empty segments and resolves "..", e.g. "OEBPS/text/../img/a.png" to "OEBPS/img/a.png". */
	private static String normalize(String path) {
		Deque<String> parts = new ArrayDeque<String>();
		for (String part : path.split("/")) {
			if (part.length() == 0 || ".".equals(part)) {
				continue;
			}
			if ("..".equals(part)) {
				if (!parts.isEmpty()) {
					parts.removeLast();
				}
			} else {
				parts.addLast(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	private static String nameWithoutExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
