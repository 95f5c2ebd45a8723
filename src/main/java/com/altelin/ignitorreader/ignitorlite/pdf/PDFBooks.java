package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;

import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The PDF books of the shelf: .pdf files in the books folder, and folders there holding one.
 */
public class PDFBooks {

	private final Map<String, PDFModel> models = new HashMap<String, PDFModel>();

	/** Registers every PDF book of the books folder. */
	public synchronized void checkAndInstallBooks() {
		File[] files = new File("/data/data/com.b2c.cengage/books").listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().toLowerCase().endsWith(".pdf")) {
				getPDFModel(file.getAbsolutePath(), null);
			} else if (file.isDirectory() && Utils.findPdfInFolder(file.getAbsolutePath()) != null) {
				String pdf = file.getAbsolutePath() + File.separator + Utils.findPdfInFolder(file.getAbsolutePath());
				getPDFModel(pdf, null);
			}
		}
	}

	/** The model of the PDF at path, made on first request. */
	public synchronized PDFModel getPDFModel(String path, Context context) {
		PDFModel model = models.get(path);
		if (model == null) {
			model = new PDFModel(path);
			models.put(path, model);
		}
		return model;
	}
}
