package com.altelin.ignitorreader;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.altelin.ignitor.EpubStatsActivity;
import com.altelin.ignitorreader.android.lib.utils.DeviceUtils;
import com.altelin.ignitorreader.ignitorlite.utils.Usage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A reading session the reader logs (Usage, one detail-usage row) shows in the reading-time
 * screen, by book, for the signed-in reader only.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTimeTest {

	@Test
	public void loggedSessionsShowByBook() {
		Context ctx = RuntimeEnvironment.getApplication();
		DeviceUtils.setAltelinID(ctx, "ES-00042");
		record(ctx, "bio.epub$$Tiny Book", "42", 150);
		record(ctx, "bio.epub$$Tiny Book", "42", 30);
		record(ctx, "bio.epub$$Tiny Book", "7", 600);

		EpubStatsActivity stats = Robolectric.buildActivity(EpubStatsActivity.class).setup().get();
		assertEquals(1, stats.getListAdapter().getCount());
		assertEquals("Tiny Book: 3 min, 2 sessions", stats.getListAdapter().getItem(0));
	}

	private static void record(Context ctx, String book, String user, long seconds) {
		Usage usage = new Usage();
		usage.initiate(ctx.getPackageName(), book, user);
		usage.setStart_time(usage.getStart_time() - seconds);
		usage.recordUsage();
	}
}
