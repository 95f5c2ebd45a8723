package com.altelin.app.filebrowser.util;

import java.util.HashMap;

/**
 * The MIME types of file extensions, as res/xml/mimetypes lists them.
 */
public class MimeTypes {

	private final HashMap<String, String> mimeTypes = new HashMap<String, String>();

	/** @param extension with its dot, e.g. ".pdf" */
	public void put(String extension, String mimeType) {
		mimeTypes.put(extension.toLowerCase(), mimeType);
	}
}
