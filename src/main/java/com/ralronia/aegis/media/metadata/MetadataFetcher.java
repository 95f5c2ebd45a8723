package com.ralronia.aegis.media.metadata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.ralronia.aegis.player.internal.VdoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Usage:
 * MetadataFetcher mf = new MetadataFetcher();
 * mf.fetch(url, token, callback);
 * <p/>
 * the callback is invoked asynchronously on the caller thread
 * <p/>
 * call mf.stop() when done
 */
public final class MetadataFetcher {

    private static final String TAG = "MF";

    public interface Callback {
        void onResponse(Object token, int responseCode, String response);

        void onError2(Object token, int responseCode, String response, Throwable t);
    }

    // callback for request completion or error
    private Callback callback = null;

    // everything happens inside a separate worker thread
    private final HandlerThread workerThread = new HandlerThread("MF");
    private final Handler workerHandler; // handler for the worker thread

    // handler for callback must be of the thread which starts
    // the request, i.e. caller thread. NOT the worker thread.
    private Handler callbackHandler;
    private String url;
    private Object token;

    /**
     * One worker thread per instance, started here and kept alive until stop() quits it.
     */
    public MetadataFetcher() {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public synchronized void fetch(String url, Object token, Callback callback) {

        // fetch must run on a thread that has a Looper, because results are posted back to that
        // thread's Looper.
        this.callbackHandler = new Handler(Looper.myLooper());

        // save callback; request params are handed to the worker with the request
        this.callback = callback;

        // dispatch request
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                MetadataFetcher.this.url = url;
                MetadataFetcher.this.token = token;
                request();
            }
        });
    }

    /**
     * Clearing the callback under the same lock the delivery runnables take means results posted
     * before this call are dropped instead of delivered.
     */
    public synchronized void stop() {
        callback = null;
        // quit() discards requests still queued on the worker, but a request already running keeps
        // going.
        workerThread.quit();
    }

    private void request() {

        // Stays -1 when an exception is thrown before the server's response code is read.
        int responseCode = -1;
        String response;

        VdoUtils.logInfo(TAG, "trying " + url);

        try {
            // url to java.net.URL
            URL urr = new URL(this.url);
            HttpURLConnection urc = (HttpURLConnection) urr.openConnection();
            urc.setRequestMethod("GET");

            // open connection, send request, get response code
            responseCode = urc.getResponseCode();
            VdoUtils.logInfo(TAG, "resp code " + responseCode);

            // Only 200 counts as success; every other code, including other 2xx codes, goes to
            // onError2.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = urc.getInputStream();
                response = readBody(responseStream);
                VdoUtils.logInfo(TAG, "resp " + response);
                this.deliverResponse(responseCode, response);
            } else {
                VdoUtils.logError(TAG, "meta failed: " + responseCode);
                // the error stream is null when the server sent no body
                InputStream errorStream = urc.getErrorStream();
                response = errorStream != null ? readBody(errorStream) : null;
                this.deliverError(responseCode, response, null);
            }
        } catch (IOException | IllegalArgumentException exception) {
            VdoUtils.logError(TAG, "error: " + exception.toString() + "\n"
                    + Log.getStackTraceString(exception));
            this.deliverError(responseCode, null, exception);
        }
    }

    /**
     * Closes the stream once the body is read.
     */
    private String readBody(InputStream responseStream) throws IOException {

        StringBuffer response = new StringBuffer();

        BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream));
        try {
            String reg;
            while ((reg = responseReader.readLine()) != null) response.append(reg);
        } finally {
            responseReader.close();
        }

        return response.toString();
    }

    private void deliverResponse(final int responseCode, final String response) {
        final Object requestToken = token;
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // Holding the fetcher lock keeps stop() from clearing the callback between the
                // null check and the call.
                synchronized (MetadataFetcher.this) {
                    if (callback != null) callback.onResponse(requestToken, responseCode, response);
                }
            }
        });
    }

    private void deliverError(final int responseCode, final String response, final Throwable throwable) {
        final Object requestToken = token;

        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MetadataFetcher.this) {
                    if (callback != null)
                        callback.onError2(requestToken, responseCode, response, throwable);
                }
            }
        });
    }
}
