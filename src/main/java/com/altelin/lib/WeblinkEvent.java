package com.altelin.lib;

/**
 * Posted on the EventBus when the link of a weblink asset is known.
 */
public class WeblinkEvent {

    public String url;

    public String guid;
}
