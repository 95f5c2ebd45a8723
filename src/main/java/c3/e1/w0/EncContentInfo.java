package c3.e1.w0;

/**
 * Where an encrypted content file really is and how to read it, as found by NCIS in the content
 * folder's key table.
 */
public class EncContentInfo {

	private final String ofsFilePath;
	private final long fileLength;
	private final String mimeType;
	private final byte[] encKey;

	EncContentInfo(String ofsFilePath, long fileLength, String mimeType, byte[] encKey) {
		this.ofsFilePath = ofsFilePath;
		this.fileLength = fileLength;
		this.mimeType = mimeType;
		this.encKey = encKey;
	}

	/** The stored file (under its obfuscated name). */
	public String getOfsFilePath() {
		return ofsFilePath;
	}

	/** Length of the plain content. */
	public long getFileLength() {
		return fileLength;
	}

	public String getMimeType() {
		return mimeType;
	}

	/** The file's key, or null when the file is stored as is. */
	public byte[] getEncKey() {
		return encKey;
	}
}
