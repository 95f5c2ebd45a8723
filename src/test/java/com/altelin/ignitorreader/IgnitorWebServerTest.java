package com.altelin.ignitorreader;

import static org.junit.Assert.assertEquals;

import com.altelin.ignitorreader.ignitorlite.IgnitorWebServer;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

import nl.siegmann.epublib.epub.EpubReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local server the reading screen starts (IgnitorWebServer) serves the open book's videos,
 * whole or by byte range.
 */
@RunWith(RobolectricTestRunner.class)
public class IgnitorWebServerTest {

	@After
	public void stop() {
		IgnitorWebServer.stopServer();
	}

	@Test
	public void servesTheOpenBooksVideoWholeAndByRange() throws Exception {
		// the book on the device's external storage, where the server is rooted
		String path = new TinyEpub().write(new File("/mnt/sdcard", "tiny.epub")).getPath();
		ReaderContext.getInstance().setBookPath(path);
		BookController controller = BookController.getInstance();
		controller.eReader = new EpubReader(path);
		controller.mBook = controller.eReader.readEpub(new File(path), RuntimeEnvironment.getApplication(), path);
		controller.mResources = controller.mBook.getResources();

		IgnitorWebServer.startServer();
		assertEquals("200 0123456789abcdefghij", get("video/clip.mp4", null));
		HttpURLConnection range = open("video/clip.mp4", "bytes=12-15");
		assertEquals(206, range.getResponseCode());
		assertEquals("bytes 12-15/20", range.getHeaderField("Content-Range"));
		// exactly the range's bytes (the last five for a suffix range), as sent on the wire
		assertEquals("cdef", body("bytes=12-15"));
		assertEquals("fghij", body("bytes=-5"));
		assertEquals(404, status("video/other.mp4"));
	}

	private static HttpURLConnection open(String file, String range) throws Exception {
		for (int i = 0; ; i++) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(IgnitorWebServer.DEFAULT_HOST_PREFIX + file).openConnection();
				if (range != null) {
					c.setRequestProperty("Range", range);
				}
				c.getResponseCode();
				return c;
			} catch (java.net.ConnectException starting) {
				if (i > 100) {
					throw starting;
				}
				Thread.sleep(50);
			}
		}
	}

	private static String body(String range) throws Exception {
		try (Socket s = new Socket("localhost", IgnitorWebServer.DEFAULT_PORT)) {
			s.getOutputStream().write(("GET /video/clip.mp4 HTTP/1.1\r\nRange: " + range + "\r\n\r\n").getBytes("UTF-8"));
			s.shutdownOutput();
			String reply = new java.util.Scanner(s.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			return reply.substring(reply.indexOf("\r\n\r\n") + 4);
		}
	}

	private static String get(String file, String range) throws Exception {
		HttpURLConnection c = open(file, range);
		return c.getResponseCode() + " " + read(c);
	}

	private static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[256];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static int status(String file) throws Exception {
		return open(file, null).getResponseCode();
	}
}
