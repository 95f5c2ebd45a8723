package com.altelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import com.altelin.android.content.providers.KeysDynamicContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The local web server hands content files to the app's viewers, decrypting the card's. */
@RunWith(RobolectricTestRunner.class)
public class AltelinWebServerTest {

    private Context ctx;
    private AltelinWebServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = new AltelinWebServer(ctx);
        server.startServer();
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", server.getPort())) {
                break;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(20);
            }
        }
    }

    @After
    public void tearDown() {
        server.stopServer();
    }

    /** The raw HTTP/1.0 reply to GET path. */
    private String get(String path) throws Exception {
        try (Socket s = new Socket("127.0.0.1", server.getPort())) {
            OutputStream out = s.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                reply.write(b, 0, n);
            }
            return reply.toString("UTF-8");
        }
    }

    @Test
    public void filesAreServedAndTheCardsAreDecrypted() throws Exception {
        File page = new File(ctx.getFilesDir(), "book/page 1.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<p>plain</p>".getBytes(StandardCharsets.UTF_8));
        String reply = get(page.getPath().replace(" ", "%20"));
        assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK\r\nContent-type: text/html\r\nContent-length: 12\r\n\r\n"));
        assertTrue(reply.endsWith("<p>plain</p>"));

        // the content card keeps its files encrypted under other names, listed in keys_dynamic
        File card = new File(Environment.getExternalStorageDirectory(), "powerchip");
        card.mkdirs();
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] plain = "<p>from the card</p>".getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        Files.write(new File(card, "f0001.bin").toPath(), c.doFinal(plain));
        ContentValues row = new ContentValues();
        row.put("source_file_path", "/unit1/lesson.html");
        row.put("destination_file_path", "f0001.bin");
        row.put("md5o", "");
        row.put("md5e", "");
        row.put("mimetype", "text/html");
        row.put("fileSize", plain.length);
        row.put("key", key);
        row.put("source_parent_file_path", card.getPath());
        ctx.getContentResolver().insert(KeysDynamicContentProvider.CONTENT_URI, row);

        reply = get(card.getPath() + "/unit1/lesson.html");
        assertTrue(reply, reply.startsWith("HTTP/1.0 200 OK\r\nContent-type: text/html\r\nContent-length: " + plain.length + "\r\n\r\n"));
        assertTrue(reply.endsWith("<p>from the card</p>"));
    }

    @Test
    public void missingFileIsNotFound() throws Exception {
        String reply = get(new File(ctx.getFilesDir(), "none.html").getPath());
        assertEquals("HTTP/1.0 404 Not Found", reply.substring(0, reply.indexOf('\r')));
    }
}
