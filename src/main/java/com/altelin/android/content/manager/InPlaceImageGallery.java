package com.altelin.android.content.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c3.e1.w0.NCIS;

import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures of an image gallery item over the live page, one at a time: the pictures (.jpg,
 * .jpeg, .png, .gif) of the item's folder in name order, starting with the item's own file.
 */
public class InPlaceImageGallery extends AbstractInplaceContentPlayer {

	private final List<String> images = new ArrayList<String>();
	private int current;
	private ImageView image;
	private TextView caption;

	public InPlaceImageGallery(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.IMAGE_GALLERY);
	}

	@Override
	public void initialize() {
		super.initialize();
		File file = new File(filePath);
		File folder = file.isDirectory() ? file : file.getParentFile();
		String[] names = folder == null ? null : folder.list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names) {
				String lower = name.toLowerCase();
				if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")) {
					images.add(new File(folder, name).getPath());
				}
			}
		}
		current = Math.max(0, images.indexOf(file.getPath()));

		LinearLayout layout = new LinearLayout(mActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		image = new ImageView(mActivity);
		layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(mActivity);
		bar.setGravity(Gravity.CENTER);
		bar.addView(button("Previous", -1));
		caption = new TextView(mActivity);
		bar.addView(caption);
		bar.addView(button("Next", 1));
		layout.addView(bar);
		inPlaceHolder.addView(layout);
		freezeLivePage();
	}

	private Button button(String label, final int step) {
		Button b = new Button(mActivity);
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(current + step);
			}
		});
		return b;
	}

	@Override
	public void start() {
		super.start();
		show(current);
	}

	/** Shows picture i (pictures past either end are not turned to). */
	private void show(int i) {
		if (i < 0 || i >= images.size()) {
			return;
		}
		current = i;
		Bitmap bitmap = null;
		try {
			InputStream in = NCIS.getNCIS(images.get(i), mActivity);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		image.setImageBitmap(bitmap);
		caption.setText((i + 1) + " / " + images.size());
	}
}
