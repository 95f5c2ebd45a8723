package c3.e1.w0;

import android.app.Activity;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Finds a content item's file the way NCIS does, for an item whose folder the caller knows: a
 * downloaded package's file is looked up in the package's key table (keys_dynamic, the package
 * folder as its parent), any other in its book's.
 */
public class NCISNew {

	/**
	 * @param parentPath the folder the item's path starts with (the package or book folder)
	 * @param isPackage whether the item came in a downloaded package
	 * @throws FileNotFoundException when the file is neither listed nor present
	 */
	public static EncContentInfo handleNCISDynamicFilePath(File file, String parentPath, boolean isPackage,
			Activity activity) throws FileNotFoundException {
		if (!isPackage || parentPath == null || parentPath.isEmpty()) {
			return NCIS.handleNCISFilePath(file, activity);
		}
		String folder = parentPath.endsWith("/") ? parentPath.substring(0, parentPath.length() - 1) : parentPath;
		return NCIS.find(file.getPath(), folder, activity);
	}
}
