package com.altelin.android.content.manager;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.PopupWindow;

import com.altelin.android.content.annotations.AnnotationBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A small window by a mark of the page offering to delete it; the callback hears when it closes.
 */
public class ActionPopup {

	private static final List<ActionPopup> open = new ArrayList<ActionPopup>();

	private final PDFView view;
	private final ActionBase.ActionCallback callback;
	private final AnnotationBase annot;
	private final PopupWindow window;
	private final int x;
	private final int y;

	public ActionPopup(PDFView view, ActionBase.ActionCallback callback, Activity activity, AnnotationBase annot,
			float scale, float sx, float sy) {
		this.view = view;
		this.callback = callback;
		this.annot = annot;
		android.graphics.RectF area = new ShadowPainter(annot, scale, sx, sy).getArea();
		x = (int) area.left;
		y = (int) area.bottom;
		Button delete = new Button(activity);
		delete.setText("Delete");
		delete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				LPController controller = LPController.getInstance();
				if (controller != null && controller.pageProvider != null) {
					controller.pageProvider.deleteNote(ActionPopup.this.annot);
				}
				close();
			}
		});
		window = new PopupWindow(delete, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				open.remove(ActionPopup.this);
				ActionPopup.this.callback.handleNotify();
			}
		});
	}

	public void show() {
		open.add(this);
		window.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}

	private void close() {
		if (window.isShowing()) {
			window.dismiss();
		}
	}

	/** Closes every popup open. */
	public static void closeAll() {
		for (ActionPopup popup : new ArrayList<ActionPopup>(open)) {
			popup.close();
		}
		open.clear();
	}
}
