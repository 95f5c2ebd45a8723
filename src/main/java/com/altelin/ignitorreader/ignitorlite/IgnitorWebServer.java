/*
 * Runs one local HTTP server on localhost port 8765 whose plugin serves .mp4 requests from the
 * open book's content reader rather than from disk. startServer creates the shared instance and
 * starts it on a background thread, and stopServer stops it and clears the instance so a later
 * start builds a new one. For HTTP Range requests the plugin skips to the start offset and limits
 * the stream to the requested span. It answers with 206, 416, or a full 200 stream.
 */
package com.altelin.ignitorreader.ignitorlite;

import com.altelin.ignitorreader.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SimpleWebServer;
import fi.iki.elonen.WebServerPlugin;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class IgnitorWebServer extends SimpleWebServer {
    /**
     * Must agree with DEFAULT_PORT so that URLs built from this prefix reach the server started
     * below.
     */
    public static final String DEFAULT_HOST_PREFIX = "http://localhost:8765/";
    public static final int DEFAULT_PORT = 8765;
    private static IgnitorWebServer instance;
    public static String TEMP_VIDEO_PATH = "/data/data/com.b2c.cengage/temp.mp4";

    public IgnitorWebServer (){
        super("localhost", DEFAULT_PORT, new File("/mnt/sdcard"), true);
    }

    public IgnitorWebServer(String host, int port, File wwwroot, boolean quiet) {
        super(host, port, wwwroot, quiet);
    }

    /**
     * Does nothing while an instance exists, so repeated calls leave a single server running.
     */
    public static synchronized void startServer() {
        if (instance == null){
            final IgnitorWebServer server = new IgnitorWebServer();
            instance = server;
            new Thread(new Runnable() {
                private VideoServerPlugin videoServerPlugin;

                @Override
                public void run() {
                    // Locking the class coordinates this thread with stopServer. If the server was
                    // stopped or replaced before the thread got here, instance no longer equals
                    // server and the thread returns without starting it.
                    synchronized (IgnitorWebServer.class) {
                        if (instance != server) {
                            return;
                        }
                        videoServerPlugin = new VideoServerPlugin();
                        // Registers the plugin for video/mp4 before start(), so routing is in
                        // place before the first request can arrive.
                        registerPluginForMimeType(null, "video/mp4", videoServerPlugin, null);
                        try {
                            server.start();
                        } catch (IOException e) {
                            Log.d(ReaderContext.LOG_TAG, "Couldn't start web server to serve video");
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    public static synchronized void stopServer() {
        if (instance != null){
            instance.stop();
            instance = null;
        }
    }

    public  static class VideoServerPlugin implements WebServerPlugin {
        private static final String TAG = "IgnitorWebServer";

        @Override
        public void initialize(Map<String, String> commandLineOptions) {

        }

        @Override
        public boolean canServeUri(String uri, File rootDir) {
            // Only the extension is checked; rootDir plays no part because the bytes come from the
            // book.
            return uri.endsWith(".mp4");
        }

        @Override
        public Response serveFile(String uri, Map<String, String> headers, IHTTPSession session, File file, String mimeType) {
            Response response = null;
            InputStream mbuffer = null;
            try{
                // The request URI goes to the content reader unchanged as the path inside the
                // book. An IOException here falls to the outer catch and yields a 404 reply.
                mbuffer = BookController.getInstance().getContentReader().getInputStreamFromFile(uri, null);

                String rangeValue = null;
                Set<String> headerKeys = headers.keySet();
                // The key is matched exactly against lowercase "range", so this relies on header
                // names arriving in lower case.
                for(String key : headerKeys){
                    if("range".equals(key)){
                        rangeValue = headers.get(key);
                    }
                }
                try{
                    if (rangeValue != null){
                        try {
                            response = getPartialResponse(mbuffer, mimeType, rangeValue);
                        } finally {
                            // a range reply streams mbuffer's bytes; NanoHTTPD closes it once they are sent
                            if (response == null || response.getStatus() != Response.Status.PARTIAL_CONTENT) {
                                mbuffer.close();
                            }
                        }
                    }else{
                        // Without a Range header the whole stream is sent with status 200 and a
                        // fixed video/mp4 type, whatever mimeType says.
                        response= new Response(Response.Status.OK, "video/mp4", mbuffer);
                    }
                }catch(IOException e){
                    Log.d(TAG, "Exception serving file: " + uri);
                    e.printStackTrace();
                    response = new Response(Response.Status.INTERNAL_ERROR, "text/plain", "Exception serving file");
                }
            }catch (IOException e){
                e.printStackTrace();
                response = new Response(Response.Status.NOT_FOUND, "text/plain", mbuffer);
            }
            return response;
        }

        private Response getPartialResponse(InputStream mbuffer, String mimeType, String rangeHeader) throws IOException {
            Response response = null;
            // The header is expected to start with "bytes=", and that many characters are cut off
            // before parsing.
            String rangeValue = rangeHeader.trim().substring("bytes=".length());
            // available() is taken as the total size, so the stream must report its full length
            // before any skip.
            long size = mbuffer.available();
            long start = 0, end = 0;
            // Suffix form: "bytes=-500" on a 2000-byte stream gives start 1500 and end 1999.
            if (rangeValue.startsWith("-")) {
                end = size - 1;
                start = size - Long.parseLong(rangeValue.substring("-".length()));
            } else {
                // "bytes=100-" splits to ["100"], so end becomes size - 1; "bytes=100-199" gives
                // start 100 and end 199.
                String[] range = rangeValue.split("-");
                start = Long.parseLong(range[0]);
                if (range.length > 1) {
                    end = Long.parseLong(range[1]);
                } else {
                    end = size - 1;
                }
            }

            // An end past the last byte is clamped, so "bytes=0-5000" on 2000 bytes becomes
            // 0-1999.
            if (end > size - 1) {
                end = size - 1;
            }

            // A start past the end, e.g. "bytes=3000-" on 2000 bytes, yields 416 with the raw
            // header echoed as the body.
            if (start <= end) {
                long contentLength = end - start + 1;
                // Moves the stream to the first requested byte; for 100-199, contentLength is 100.
                mbuffer.skip(start);
                // the range's bytes only, streamed: NanoHTTPD 2.1.1 sends as many bytes as available() gives
                response = new Response(Response.Status.PARTIAL_CONTENT,
                        mimeType, new FilterInputStream(mbuffer) {
                            @Override
                            public int available() {
                                return (int) contentLength;
                            }
                        });
                response.addHeader("Content-Length", contentLength + "");
                // For that range the header reads "bytes 100-199/2000".
                response.addHeader("Content-Range", "bytes " + start + "-"
                        + end + "/" + size);
                response.addHeader("Content-Type", mimeType);

            } else {
                response = new Response(Response.Status.RANGE_NOT_SATISFIABLE, "text/html", rangeHeader);
            }
            return response;
        }

    }
}
