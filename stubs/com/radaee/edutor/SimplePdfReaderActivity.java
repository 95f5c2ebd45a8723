// Stand-in for Radaee's SimplePdfReaderActivity (com.radaee.edutor), not served here: the screen
// that shows a PDF file, started with the file's path as the intent's data (and optionally the page
// to open at, extra PAGE, from 0). Radaee's renderer is not here, so each page shows as its number
// and its text, with buttons to turn pages.
package com.radaee.edutor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.radaee.pdf.Document;

import java.io.IOException;

public class SimplePdfReaderActivity extends Activity {

	private final Document document = new Document();
	private int currentPage;
	private TextView pageLabel;
	private TextView pageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		try {
			if (data == null || data.getPath() == null) {
				throw new IOException("no file given");
			}
			document.open(data.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Unable to open the PDF", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		pageLabel = new TextView(this);
		root.addView(pageLabel);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(pageButton("Previous", -1));
		buttons.addView(pageButton("Next", 1));
		root.addView(buttons);
		ScrollView scroll = new ScrollView(this);
		pageText = new TextView(this);
		scroll.addView(pageText);
		root.addView(scroll);
		setContentView(root);
		showPage(getIntent().getIntExtra("PAGE", 0));
	}

	private Button pageButton(String label, final int step) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(currentPage + step);
			}
		});
		return button;
	}

	/** Pages past either end are not turned to. */
	private void showPage(int page) {
		int count = document.getPageCount();
		if (page < 0 || page >= count) {
			return;
		}
		currentPage = page;
		pageLabel.setText("Page " + (page + 1) + " of " + count);
		try {
			pageText.setText(document.getPageText(page));
		} catch (IOException e) {
			e.printStackTrace();
			pageText.setText("");
		}
	}

	@Override
	protected void onDestroy() {
		document.close();
		super.onDestroy();
	}
}
