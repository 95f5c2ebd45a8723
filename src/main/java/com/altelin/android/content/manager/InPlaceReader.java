package com.altelin.android.content.manager;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.content.InValidContentException;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;
import com.radaee.pdf.Document;

import java.io.IOException;

/**
 * A PDF item (a text book's pages) over the live page, page by page.
 */
public class InPlaceReader extends AbstractInplaceContentPlayer {

	private Document document;
	private int page;
	private ImageView pageImage;
	private TextView pageText;
	private TextView pageLabel;

	public InPlaceReader(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.TEXT_BOOK_READER);
	}

	@Override
	public void initialize() {
		super.initialize();
		try {
			document = PageProvider.openDocument(mActivity, filePath, null);
		} catch (InValidContentException e) {
			throw new IllegalStateException(e);
		}
		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(mActivity);
		bar.setGravity(Gravity.CENTER);
		bar.addView(button("Previous", -1));
		pageLabel = new TextView(mActivity);
		bar.addView(pageLabel);
		bar.addView(button("Next", 1));
		layout.addView(bar);
		ScrollView scroll = new ScrollView(mActivity);
		LinearLayout body = new LinearLayout(mActivity);
		body.setOrientation(LinearLayout.VERTICAL);
		pageImage = new ImageView(mActivity);
		body.addView(pageImage);
		pageText = new TextView(mActivity);
		body.addView(pageText);
		scroll.addView(body);
		layout.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		inPlaceHolder.addView(layout);
		freezeLivePage();
	}

	private Button button(String label, final int step) {
		Button b = new Button(mActivity);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(page + step);
			}
		});
		return b;
	}

	@Override
	public void start() {
		super.start();
		show(0);
	}

	/** Shows page p (from 0); pages past either end are not turned to. */
	private void show(int p) {
		if (p < 0 || p >= document.getPageCount()) {
			return;
		}
		page = p;
		pageLabel.setText("Page " + (p + 1) + " of " + document.getPageCount());
		int width = Math.max(1, mController.getParentSize().x / 2);
		int height = (int) (width * document.getPageHeight(p) / document.getPageWidth(p));
		pageImage.setImageBitmap(document.renderPage(p, width, Math.max(1, height)));
		try {
			pageText.setText(document.getPageText(p));
		} catch (IOException e) {
			Toast.makeText(mActivity, "Unable to read the page", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void close() {
		if (document != null) {
			document.close();
			document = null;
		}
		super.close();
	}
}
