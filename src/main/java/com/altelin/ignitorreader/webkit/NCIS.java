package com.altelin.ignitorreader.webkit;

import java.io.InputStream;

/**
 * The reader's decrypting stream for a book file: the app's content reader (c3.e1.w0.NCIS).
 */
public class NCIS extends c3.e1.w0.NCIS {

	public NCIS(InputStream in, byte[] key, byte[] iv, int length) {
		super(in, key, iv, length);
	}
}
