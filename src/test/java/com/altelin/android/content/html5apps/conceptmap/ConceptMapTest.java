package com.altelin.android.content.html5apps.conceptmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altelin.common.app.assessment.AssessmentApplicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Scanner;

/**
 * A concept map (.ecm), opened as the launcher opens one: the concept map page, told the map's
 * file, opens what the map's nodes lead to through the app's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ConceptMapTest {

	@Test
	public void showsTheMapAndOpensItsVideos() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String map = "/data/data/com.b2c.cengage/books/b1/maps/matter.ecm";
		Intent intent = new Intent(ctx, ConceptMap.class);
		intent.setData(Uri.parse(map));
		intent.putExtra("LAUNCH_FILE_PATH", map);
		intent.putExtra("CONTENT_ID", "/ecm1");
		intent.putExtra("content_type", "concept-map");
		ConceptMap screen = Robolectric.buildActivity(ConceptMap.class, intent).setup().get();

		assertEquals(HTML5WebView.CONCEPT_MAP_PAGE, shadowOf(screen.mWebView).getLastLoadedUrl());
		String page = new Scanner(ctx.getAssets().open("conceptmap/ConceptMap.html"), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("webviewhandler.getArgument()"));
		// the page reads the map's file, and nothing beyond the file scheme
		assertTrue(screen.mWebView.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(screen.mWebView.getSettings().getAllowUniversalAccessFromFileURLs());
		ConceptMap.webviewHandler bridge = (ConceptMap.webviewHandler) shadowOf(screen.mWebView)
				.getJavascriptInterface("webviewhandler");
		assertEquals(map, bridge.getArgument());

		bridge.copyVideofile("/video1");
		ShadowLooper.idleMainLooper();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent launch = sent.get(sent.size() - 1);
		assertEquals("com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE", launch.getAction());
		assertEquals("/video1", launch.getStringExtra("CONTENT_ID"));
		assertTrue(launch.getBooleanExtra("IS_PHYSICAL_PATH", false));

		// an assessment node opens this app's test screen
		bridge.launchAssessment("/data/data/com.b2c.cengage/books/b1/tests/t1.etx");
		Intent test = shadowOf(screen).getNextStartedActivity();
		assertEquals(AssessmentApplicationActivity.class.getName(),
				ctx.getPackageManager().resolveActivity(test, 0).activityInfo.name);
	}
}
