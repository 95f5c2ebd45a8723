package com.appunite.ffmpeg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for appunite ffmpeg's surface view: a plain SurfaceView the stand-in player leaves
 * blank (see FFmpegPlayer).
 */
public class FFmpegSurfaceView extends SurfaceView implements FFmpegDisplay {

    public FFmpegSurfaceView(Context context) {
        super(context);
    }

    public FFmpegSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FFmpegSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
