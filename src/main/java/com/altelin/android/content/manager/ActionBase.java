package com.altelin.android.content.manager;

/**
 * An action offered on a mark of the live page.
 */
public class ActionBase {

	/** Told when the action is done (or dismissed), so the page drops its overlay and redraws. */
	public interface ActionCallback {
		void handleNotify();
	}
}
