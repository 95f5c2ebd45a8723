package com.altelin.app.filebrowser.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a MIME type list: &lt;MimeTypes&gt; of &lt;type extension=".pdf" mimetype="application/pdf"/&gt;.
 */
public class MimeTypeParser {

	private static final String TAG_TYPE = "type";
	private static final String ATTR_EXTENSION = "extension";
	private static final String ATTR_MIMETYPE = "mimetype";

	public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
		MimeTypes mimeTypes = new MimeTypes();
		int event = in.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
				String extension = in.getAttributeValue(null, ATTR_EXTENSION);
				String mimeType = in.getAttributeValue(null, ATTR_MIMETYPE);
				if (extension != null && mimeType != null) {
					mimeTypes.put(extension, mimeType);
				}
			}
			event = in.next();
		}
		return mimeTypes;
	}
}
