// Stand-in for MuPDF's MuPDFFragment (com.artifex.mupdf), not served here: a fragment that shows
// the PDF file named by its activity's intent extra "pdf_path", one page at a time. The page count
// and page sizes are read from the file with PDFBox; MuPDF's renderer is not here, so a page shows
// as a blank sheet of its shape under its number. Pages are numbered from 0.
package com.artifex.mupdf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class MuPDFFragment extends Fragment {

	private static final int SHEET_WIDTH = 400;

	private float[] pageAspects = new float[0]; // height / width of each page
	private int currentPage;
	private TextView pageLabel;
	private ImageView pageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getActivity().getIntent().getStringExtra("pdf_path");
		try {
			PDDocument doc = PDDocument.load(new File(path));
			try {
				pageAspects = new float[doc.getNumberOfPages()];
				for (int i = 0; i < pageAspects.length; i++) {
					PDRectangle box = doc.getPage(i).getCropBox();
					pageAspects[i] = box.getHeight() / box.getWidth();
				}
			} finally {
				doc.close();
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		currentPage = Math.max(0, Math.min(currentPage, pageAspects.length - 1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		pageLabel = new TextView(getActivity());
		pageView = new ImageView(getActivity());
		root.addView(pageLabel);
		root.addView(pageView);
		showPage();
		return root;
	}

	/** Pages past either end go to the first or last page. Before the file is read, the page is kept as asked. */
	public void gotoPage(int page) {
		currentPage = pageAspects.length == 0 ? Math.max(0, page) : Math.max(0, Math.min(page, pageAspects.length - 1));
		showPage();
	}

	public void gotoNextPage() {
		gotoPage(currentPage + 1);
	}

	public void gotoPrevPage() {
		gotoPage(currentPage - 1);
	}

	public int getCurrPage() {
		return currentPage;
	}

	private void showPage() {
		if (pageLabel == null) {
			return;
		}
		if (pageAspects.length == 0) {
			pageLabel.setText("Unable to open the PDF");
			pageView.setImageBitmap(null);
			return;
		}
		pageLabel.setText("Page " + (currentPage + 1) + " of " + pageAspects.length);
		Bitmap sheet = Bitmap.createBitmap(SHEET_WIDTH, Math.max(1, Math.round(SHEET_WIDTH * pageAspects[currentPage])),
				Bitmap.Config.ARGB_8888);
		sheet.eraseColor(Color.WHITE);
		pageView.setImageBitmap(sheet);
	}
}
