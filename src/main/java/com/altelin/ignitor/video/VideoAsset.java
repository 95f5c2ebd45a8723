package com.altelin.ignitor.video;

/**
 * An asset of a lecture video (the video players keep lists of them per topic; nothing reads
 * their contents).
 */
public class VideoAsset {
}
