package com.ralronia.aegis.telemetry;

import java.net.MalformedURLException;

/** Sends an analytics session's JSON to the analytics server (HTTP PUT). */
interface RequestHandler {

    /** Sends the body; the reply is not read. */
    void put(String url, String body) throws MalformedURLException;

    /** Sends the body and hands the session id the server answers to the callback. */
    void putAsync(String url, String body, SessionFactory.ResultCallback callback) throws MalformedURLException;

    /** Ends the network thread once the requests queued before it have been sent. */
    void close();
}
