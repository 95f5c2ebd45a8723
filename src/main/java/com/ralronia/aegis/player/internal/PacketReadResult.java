package com.ralronia.aegis.player.internal;

/**
 * What the Java player hands the native engine for a read: whole 188-byte packets (-1 at the end
 * of the stream, 0 when starved) and their bytes.
 */
public final class PacketReadResult {

    public final boolean endOfStream;
    public final int offset;
    public final int packets;
    public final byte[] data;

    public PacketReadResult(boolean endOfStream, int offset, int packets, byte[] data) {
        this.endOfStream = endOfStream;
        this.offset = offset;
        this.packets = packets;
        this.data = data;
    }
}
