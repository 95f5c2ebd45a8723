package com.altelin.ignitorreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.altelin.testing.TestBackend;

/**
 * The reader's crash reports (AcraApplication) go to the crash-report database on the reader's
 * server, whose address is the setting reader_server_ip (here a local server standing in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AcraApplication.class)
public class ReaderCrashReportTest {

	@Test
	public void reportGoesToTheConfiguredServer() throws Exception {
		final List<String> received = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 5984), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					body.write(b, 0, n);
				}
				received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
				exchange.sendResponseHeaders(201, -1);
				exchange.close();
			}
		});
		server.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			ConfigEntry.updateConfig(ctx, new ConfigEntry("reader_server_ip", "127.0.0.1", "server", null));
			com.altelin.android.lib.utils.DeviceUtils.reloadDeviceData(ctx);
			((AcraApplication) ctx).onCreate();
			assertEquals("http://127.0.0.1:5984/acra-epubreader/_design/acra-storage/_update/report", ACRA.getConfig().formUri());
			assertNotNull(ctx.getResources().getDrawable(ACRA.getConfig().resDialogIcon()));   // the crash dialog's icon

			ACRA.getErrorReporter().handleSilentException(new IllegalStateException("reader broke"));
			TestBackend.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !received.isEmpty();
				}
			});
			String report = received.get(0);
			assertTrue(report, report.startsWith("PUT /acra-epubreader/_design/acra-storage/_update/report/"));
			assertTrue(report, report.contains("reader broke"));
		} finally {
			server.stop(0);
			// ACRA took over the JVM's uncaught-exception handler (it ends the process after a
			// report): the handler it replaced is put back.
			java.lang.reflect.Field replaced = org.acra.ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
			replaced.setAccessible(true);
			Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) replaced.get(ACRA.getErrorReporter()));
		}
	}
}
