package com.altelin.mediaserver;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

/**
 * Streams one encrypted content file, decrypted, to a media player on this device: an HTTP
 * server on 127.0.0.1 (a free port) answering only requests that carry the token given with
 * setSecure (?secure=TOKEN), with the byte ranges players ask for. The file is stored as the
 * app's content is (see c3.e1.w0.NCIS): AES/CBC/PKCS5Padding with the key, the key's first 16
 * bytes also serving as the IV.
 */
public class EncryptedMediaStreamingServer extends NanoHTTPD {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final String HOST = "127.0.0.1";

    private final String path;
    private final byte[] key;
    private volatile String secure;

    public EncryptedMediaStreamingServer(String path, byte[] key) {
        super(HOST, 0);
        this.path = path;
        this.key = key;
    }

    /** The token a request must carry as its "secure" parameter. */
    public void setSecure(String secure) {
        this.secure = secure;
    }

    /** Starts serving; when the server can't listen, isRunning stays false. */
    @Override
    public void start() {
        try {
            super.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isRunning() {
        return isAlive();
    }

    public String getHost() {
        return HOST;
    }

    public int getServerPort() {
        return getListeningPort();
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (secure == null || !secure.equals(session.getParms().get("secure"))) {
            return new Response(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }
        try {
            long length = plainLength();
            long start = 0;
            long end = length - 1;
            boolean partial = false;
            String range = session.getHeaders().get("range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
                partial = true;
                if (m.group(1).isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                if (start >= length || start > end) {
                    Response r = new Response(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                    r.addHeader("Content-Range", "bytes */" + length);
                    return r;
                }
            }
            long count = end - start + 1;
            Response r = new Response(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                    "application/octet-stream", open(start, count));
            r.addHeader("Accept-Ranges", "bytes");
            if (partial) {
                r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            return r;
        } catch (IOException | GeneralSecurityException e) {
            return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        }
    }

    private Cipher cipher(byte[] iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
        return c;
    }

    /** The plain length: the stored length less the padding its last block ends with. */
    private long plainLength() throws IOException, GeneralSecurityException {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long stored = f.length();
            if (stored < 16 || stored % 16 != 0) {
                throw new IOException("not an encrypted file: " + path);
            }
            byte[] iv = key;
            if (stored >= 32) {
                iv = new byte[16];
                f.seek(stored - 32);
                f.readFully(iv);
            }
            byte[] last = new byte[16];
            f.seek(stored - 16);
            f.readFully(last);
            int pad = cipher(iv).doFinal(last)[15] & 0xff;
            if (pad < 1 || pad > 16) {
                throw new IOException("bad padding: " + path);
            }
            return stored - pad;
        }
    }

    /** count plain bytes from start: decrypted from the cipher block the range starts in. */
    private InputStream open(long start, final long count) throws IOException, GeneralSecurityException {
        long block = start / 16 * 16;
        byte[] iv = key;
        if (block > 0) {
            iv = new byte[16];
            try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
                f.seek(block - 16);
                f.readFully(iv);
            }
        }
        FileInputStream stored = new FileInputStream(path);
        long skipped = 0;
        while (skipped < block) {
            long n = stored.skip(block - skipped);
            if (n <= 0) {
                stored.close();
                throw new IOException("short file: " + path);
            }
            skipped += n;
        }
        InputStream plain = new CipherInputStream(stored, cipher(iv));
        for (long toSkip = start - block; toSkip > 0; toSkip--) {
            if (plain.read() < 0) {
                break;
            }
        }
        return new FilterInputStream(plain) {
            private long left = count;

            @Override
            public int read() throws IOException {
                if (left <= 0) {
                    return -1;
                }
                int b = super.read();
                if (b >= 0) {
                    left--;
                }
                return b;
            }

            /** What is left to send: the server sends as many bytes as this says. */
            @Override
            public int available() {
                return (int) Math.min(left, Integer.MAX_VALUE);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (left <= 0) {
                    return -1;
                }
                int n = super.read(b, off, (int) Math.min(len, left));
                if (n > 0) {
                    left -= n;
                }
                return n;
            }
        };
    }
}
