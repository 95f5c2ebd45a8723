// Stand-in for the forked epublib (nl.siegmann.epublib), not served here: the manifest of an epub,
// its resources looked up by href.
package nl.siegmann.epublib.domain;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class Resources {

	private final Map<String, Resource> byHref = new LinkedHashMap<String, Resource>();

	public void add(Resource resource) {
		byHref.put(key(resource.getHref()), resource);
	}

	/**
	 * href is relative to the OPF file's folder; a "#fragment" is ignored and percent escapes
	 * match their characters. Null when the manifest has no such resource.
	 */
	public Resource getByHref(String href) {
		if (href == null) {
			return null;
		}
		return byHref.get(key(href));
	}

	private static String key(String href) {
		int hash = href.indexOf('#');
		if (hash >= 0) {
			href = href.substring(0, hash);
		}
		return Uri.decode(href);
	}
}
