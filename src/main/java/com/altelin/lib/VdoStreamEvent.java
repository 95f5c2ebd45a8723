package com.altelin.lib;

/**
 * Posted on the EventBus when the video id to stream a video asset is known.
 */
public class VdoStreamEvent {

    public String vdoId;

    public String guid;
}
