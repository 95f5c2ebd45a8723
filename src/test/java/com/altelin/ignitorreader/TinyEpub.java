package com.altelin.ignitorreader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * For tests: writes a small epub ("Tiny Book", package in OPS/): two chapters in the spine, an
 * NCX with "Chapter One" (and its sub-topic) and "Chapter Two", a cover picture and a video.
 * Entries can be added or left out before writing.
 */
public final class TinyEpub {

	public final Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

	public TinyEpub() {
		put("mimetype", "application/epub+zip");
		put("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		put("OPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Tiny Book</dc:title><dc:creator>A. Writer</dc:creator>"
				+ "<meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"ch1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"ch2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"cover\" href=\"images/cover.jpg\" media-type=\"image/jpeg\"/>"
				+ "<item id=\"clip\" href=\"video/clip.mp4\" media-type=\"video/mp4\"/>"
				+ "</manifest><spine toc=\"ncx\"><itemref idref=\"ch1\"/><itemref idref=\"ch2\"/></spine></package>");
		put("OPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\"><navLabel><text>Chapter One</text></navLabel><content src=\"text/ch1.xhtml\"/>"
				+ "<navPoint id=\"n11\"><navLabel><text>Atoms</text></navLabel><content src=\"text/ch1.xhtml#atoms\"/></navPoint></navPoint>"
				+ "<navPoint id=\"n2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"text/ch2.xhtml\"/></navPoint>"
				+ "</navMap></ncx>");
		put("OPS/text/ch1.xhtml", chapter("Chapter One", "<p id=\"atoms\">Atoms are small.</p>"));
		put("OPS/text/ch2.xhtml", chapter("Chapter Two", "<p>Molecules are atoms together.</p>"));
		entries.put("OPS/images/cover.jpg", new byte[] { 1, 2, 3 });
		put("OPS/video/clip.mp4", "0123456789abcdefghij");
	}

	private static String chapter(String title, String body) {
		return "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	public TinyEpub put(String name, String text) {
		entries.put(name, text.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public File write(File file) throws IOException {
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		} finally {
			zip.close();
		}
		return file;
	}

	/** A solid-colour PNG picture of w x h pixels. */
	public static byte[] png(int w, int h, int rgb) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
