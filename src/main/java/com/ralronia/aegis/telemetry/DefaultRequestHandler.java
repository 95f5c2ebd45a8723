/*
 * Sends JSON bodies as HTTP PUT requests on a dedicated background thread instead of the caller's.
 * `put` and `putAsync` wrap the URL, body and optional callback in a message, and `handleMessage`
 * on that thread runs `doPut` for each one in queue order, so requests go out one at a time. When
 * a callback is given, the response body is read and its "session" field is passed to the callback
 * on the network thread, with null passed if reading or parsing fails. `close` posts the thread's
 * shutdown behind the requests already queued.
 */
package com.ralronia.aegis.telemetry;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultRequestHandler implements Handler.Callback, RequestHandler {

    private final String logTag = "DefaultRH";
    /**
     * Created once in the constructor, these serve every request until `close` quits the thread.
     */
    private HandlerThread networkThread;
    private Handler handler;

    DefaultRequestHandler() {
        networkThread = new HandlerThread("DefaultRequestHandler:NetworkThread");
        networkThread.start();
        // `getLooper` waits until the started thread has its looper, so this handler delivers
        // messages on the network thread rather than the caller's.
        handler = new Handler(networkThread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        DeviceInfo.logDebug(logTag, "handling on network thread");
        boolean handled = false;
        // Code 1 is the only one handled and matches the code `putAsync` sends; any other code
        // leaves `handled` false.
        switch(msg.what) {
            case 1: {
                PutRequest req = (PutRequest) msg.obj;
                try {
                    doPut(req.url, req.body, req.callback);
                } catch (IOException ioe) {
                    // The IOException ends only this request: it is logged and the callback is
                    // never called, so a failed init request leaves the session without an id.
                    DeviceInfo.logError(logTag, "put err: " + Log.getStackTraceString(ioe));
                }
                handled = true;
                break;
            }

        }
        return handled;
    }

    // issue an async PUT request to the given URL with the given body, without a callback
    @Override
    public void put(String url, String body) throws MalformedURLException {
        putAsync(url, body, null);
    }

    @Override
    public void putAsync(String url, String body, SessionFactory.ResultCallback callback) throws MalformedURLException {
        // Parsing the URL here, on the caller's thread, makes a malformed URL throw to the caller
        // before anything is queued.
        URL urlObj = new URL(url);
        PutRequest req = new PutRequest(urlObj, body, callback);
        // The request object reaches `handleMessage` through `msg.obj`.
        Message putMsg = handler.obtainMessage(1, req);
        putMsg.sendToTarget();
    }

    @Override
    public void close() {
        // Posted, so the requests queued before it still go out; quitSafely also lets out those a
        // session callback queues while the last of them is answered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                networkThread.quitSafely();
            }
        });
    }

    private void doPut(URL url, String body, SessionFactory.ResultCallback callback) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/json");
        // The body is written first; `getResponseCode` below then waits for the server's status
        // line.
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(body);
        out.flush();
        out.close();
        conn.connect();

        int respCode = conn.getResponseCode();
        DeviceInfo.logInfo(logTag, "put response code = " + respCode);

        // Without a callback the reply body is not read and the connection is disconnected at
        // once.
        if (callback != null) {
            String respMsg = conn.getResponseMessage();
            DeviceInfo.logInfo(logTag, "response msg = " + respCode + " " + respMsg);
            String respContent = conn.getContentType();
            DeviceInfo.logInfo(logTag, "response content type = " + respContent);

            String response = null;
            try {
                response = readResponse(conn);
                DeviceInfo.logInfo(logTag, "response = " + response);
                String session = parseSessionId(response);
                // A reply parsed without error passes its session id to the callback; either
                // failure below passes null instead, so the callback hears once per reply.
                notifyResult(session, callback);
            } catch (IOException | JSONException exc) {
                DeviceInfo.logError(logTag,  Log.getStackTraceString(exc));
                notifyResult(null, callback);
            }
        } else {
            conn.disconnect();
        }
    }

    /**
     * Exceptions from the callback are caught and logged so they do not escape onto the network
     * thread, and later queued requests still run.
     */
    private void notifyResult(String result, SessionFactory.ResultCallback callback) {
        try {
            callback.onResult(result);
        } catch (Exception exc) {
            DeviceInfo.logError(logTag, "init callback failure " + Log.getStackTraceString(exc));
        }
    }

    private String readResponse(HttpURLConnection conn) throws IOException {
        StringBuffer response = new StringBuffer();
        InputStream inStream;
        // The status is tested as text, so 200 or 204 reads the input stream while 404 or 500
        // reads the error stream, and an error body is still returned for parsing.
        if (String.valueOf(conn.getResponseCode()).startsWith("2")) {
            // success response - read input
            inStream = new BufferedInputStream(conn.getInputStream());
        } else {
            // error
            inStream = new BufferedInputStream(conn.getErrorStream());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
        String line;

        // `readLine` drops line breaks, so a body sent as the lines "{" and "}" comes back as
        // "{}".
        while ((line = in.readLine()) != null) {
            response.append(line);
        }
        inStream.close();
        return response.toString();

    }

    /**
     * For a reply of {"session":"abc"} this returns "abc".
     */
    private String parseSessionId(String response) throws JSONException {
        JSONObject resp = new JSONObject(response);
        // If "session" is missing, getString throws JSONException, which doPut reports as a
        // null result.
        return resp.getString("session");
    }

    /** Create container to store PUT request details */
    private static class PutRequest {
        /**
         * These fields carry one request from the caller's thread to the network thread;
         * `callback` is null for `put`.
         */
        URL url;
        String body;
        SessionFactory.ResultCallback callback;
        PutRequest(URL url, String body, SessionFactory.ResultCallback callback) {
            this.url = url;
            this.body = body;
            this.callback = callback;
        }
    }
}
