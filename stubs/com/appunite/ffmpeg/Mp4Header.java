package com.appunite.ffmpeg;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the appunite ffmpeg stand-in (see FFmpegPlayer): reads an MP4/MOV stream's 'moov' box,
 * the movie's duration ('mvhd') and its tracks ('trak' > 'mdia' > 'hdlr' handler and 'mdhd'
 * language). Data that is not a box structure with a 'moov' is an FFmpegError, as ffmpeg gives
 * for input it cannot read.
 */
final class Mp4Header {

    final long durationUs;
    final FFmpegStreamInfo[] streams;

    private Mp4Header(long durationUs, FFmpegStreamInfo[] streams) {
        this.durationUs = durationUs;
        this.streams = streams;
    }

    static Mp4Header read(InputStream stream) throws IOException, FFmpegError {
        DataInputStream in = new DataInputStream(stream);
        while (true) {
            long size;
            byte[] type = new byte[4];
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                throw new FFmpegError("Invalid data found when processing input (no moov)");
            }
            in.readFully(type);
            checkType(type);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size != 0 && size < header) {
                throw invalid();
            }
            if ("moov".equals(new String(type, "US-ASCII"))) {
                if (size == 0 || size - header > Integer.MAX_VALUE) {
                    throw invalid();
                }
                byte[] body = new byte[(int) (size - header)];
                in.readFully(body);
                return parseMoov(ByteBuffer.wrap(body));
            }
            if (size == 0) {
                throw new FFmpegError("Invalid data found when processing input (no moov)");
            }
            long toSkip = size - header;
            while (toSkip > 0) {
                long skipped = in.skip(toSkip);
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        throw new FFmpegError("Invalid data found when processing input (no moov)");
                    }
                    skipped = 1;
                }
                toSkip -= skipped;
            }
        }
    }

    private static Mp4Header parseMoov(ByteBuffer moov) throws FFmpegError {
        long durationUs = -1;
        List<FFmpegStreamInfo> streams = new ArrayList<>();
        for (ByteBuffer[] box = next(moov); box != null; box = next(moov)) {
            String type = name(box[0]);
            if ("mvhd".equals(type)) {
                ByteBuffer b = box[1];
                int version = b.get() & 0xff;
                b.position(b.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = b.getInt() & 0xffffffffL;
                long duration = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
                if (timescale > 0) {
                    durationUs = duration * 1000000L / timescale;
                }
            } else if ("trak".equals(type)) {
                streams.add(parseTrak(box[1], streams.size()));
            }
        }
        if (durationUs < 0) {
            throw new FFmpegError("Invalid data found when processing input (no mvhd)");
        }
        return new Mp4Header(durationUs, streams.toArray(new FFmpegStreamInfo[streams.size()]));
    }

    private static FFmpegStreamInfo parseTrak(ByteBuffer trak, int number) throws FFmpegError {
        FFmpegStreamInfo.CodecType codecType = FFmpegStreamInfo.CodecType.UNKNOWN;
        Locale language = null;
        for (ByteBuffer[] box = next(trak); box != null; box = next(trak)) {
            if (!"mdia".equals(name(box[0]))) {
                continue;
            }
            ByteBuffer mdia = box[1];
            for (ByteBuffer[] child = next(mdia); child != null; child = next(mdia)) {
                ByteBuffer b = child[1];
                if ("hdlr".equals(name(child[0])) && b.remaining() >= 12) {
                    byte[] handler = new byte[4];
                    b.position(b.position() + 8);
                    b.get(handler);
                    codecType = codecType(new String(handler, java.nio.charset.StandardCharsets.US_ASCII));
                } else if ("mdhd".equals(name(child[0])) && b.remaining() >= 4) {
                    int version = b.get() & 0xff;
                    int offset = 3 + (version == 1 ? 28 : 16);
                    if (b.remaining() >= offset + 2) {
                        b.position(b.position() + offset);
                        int packed = b.getShort() & 0x7fff;
                        String code = "" + (char) (((packed >> 10) & 0x1f) + 0x60)
                                + (char) (((packed >> 5) & 0x1f) + 0x60) + (char) ((packed & 0x1f) + 0x60);
                        if (packed != 0 && !"und".equals(code)) {
                            language = new Locale(code);
                        }
                    }
                }
            }
        }
        return new FFmpegStreamInfo(number, codecType, language);
    }

    private static FFmpegStreamInfo.CodecType codecType(String handler) {
        if ("vide".equals(handler)) {
            return FFmpegStreamInfo.CodecType.VIDEO;
        }
        if ("soun".equals(handler)) {
            return FFmpegStreamInfo.CodecType.AUDIO;
        }
        if ("sbtl".equals(handler) || "subt".equals(handler) || "text".equals(handler)) {
            return FFmpegStreamInfo.CodecType.SUBTITLE;
        }
        return FFmpegStreamInfo.CodecType.UNKNOWN;
    }

    /** The next child box of parent: {type, body}, or null at the end. */
    private static ByteBuffer[] next(ByteBuffer parent) throws FFmpegError {
        if (parent.remaining() < 8) {
            return null;
        }
        long size = parent.getInt() & 0xffffffffL;
        byte[] type = new byte[4];
        parent.get(type);
        checkType(type);
        if (size == 0) {
            size = parent.remaining() + 8;
        }
        if (size < 8 || size - 8 > parent.remaining()) {
            throw invalid();
        }
        ByteBuffer body = parent.slice();
        body.limit((int) (size - 8));
        parent.position(parent.position() + (int) (size - 8));
        return new ByteBuffer[] {ByteBuffer.wrap(type), body};
    }

    private static String name(ByteBuffer type) {
        return new String(type.array(), java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static void checkType(byte[] type) throws FFmpegError {
        for (byte b : type) {
            if (b < 0x20 || b > 0x7e) {
                throw invalid();
            }
        }
    }

    private static FFmpegError invalid() {
        return new FFmpegError("Invalid data found when processing input");
    }
}
