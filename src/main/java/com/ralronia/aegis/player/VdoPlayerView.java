/*
 * Hosts one SurfaceView, flagged secure on API 17 and above, and tells a
 * VdoPlayerFragment.SurfaceCreatedListener when that surface is created. Wherever the parent
 * leaves a dimension free, the view sizes itself to a 1.77 width-to-height ratio. onMeasure turns
 * the parent's specs into an exact size for the frame, and onLayout stretches the first child, the
 * surface added in the constructor, across it.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ralronia.aegis.player.internal.VdoUtils;

/**
 * Player view holding a secure surface, measured to a fixed aspect ratio.
 */
public final class VdoPlayerView extends FrameLayout {

    public SurfaceView mSurfaceView1;
    SurfaceHolder surfaceHolder;

    private VdoPlayerFragment.SurfaceCreatedListener surfaceCreatedListener;

    private boolean aspectLocked = true;
    /**
     * Width divided by height; onMeasure derives a flexible dimension from the other one with it.
     */
    private final double aspectRatio = 1.77;

    public VdoPlayerView(Context context) {
        this(context, null);
    }

    public VdoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VdoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A background from XML or a style takes precedence; the green fill applies only when none
        // was set.
        if (getBackground() == null) {
            setBackgroundColor(Color.GREEN);
        }
        mSurfaceView1 = new SurfaceView(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setSecure keeps the surface's content out of screenshots and off non-secure
            // displays; it exists only from API 17, hence the version check.
            mSurfaceView1.setSecure(true);
        }

        FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Added first, so this surface is the child that onLayout positions.
        addView(mSurfaceView1, fillParams);

        surfaceHolder = mSurfaceView1.getHolder();

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                logDebug("CustomView", "surfaceChanged format=" + format +
                        ", width=" + width + ", height=" + height);
            }

            // The listener must be set before the surface is created; if it is not, the event is
            // only logged and not delivered.
            @Override
            public void surfaceCreated(SurfaceHolder arg0) {
                logDebug("CustomView", "surfaceCreated");
                if (surfaceCreatedListener != null) {
                    surfaceCreatedListener.onSurfaceCreated();
                } else {
                    logDebug("CustomView", "SurfaceReady listener is NULL!!!");
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                logDebug("CustomView", "surfaceDestroyed");
            }
        });
    }

    protected void setSurfaceCreatedListener(VdoPlayerFragment.SurfaceCreatedListener l) {
        surfaceCreatedListener = l;
    }

    protected void setThumbnail(Bitmap thumbnail) {
    }

    @Override
    public final void addView(View child) {
        super.addView(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String measureSpecStr = View.MeasureSpec.toString(widthMeasureSpec) + " " + View.MeasureSpec.toString(heightMeasureSpec);
        logDebug("CustomView", "fixedAspectFL onMeasure: " + measureSpecStr);

        int finalWidth, finalHeight;

        // largest size a measure spec can hold, used when a dimension is unspecified
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        finalWidth = (widthSpecMode == MeasureSpec.UNSPECIFIED) ? 1073741823 :
                View.MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        finalHeight = (heightSpecMode == MeasureSpec.UNSPECIFIED) ? 1073741823 :
                View.MeasureSpec.getSize(heightMeasureSpec);

        // When both specs are EXACTLY, the given size is used unchanged and the ratio is not
        // enforced.
        if (widthSpecMode != MeasureSpec.EXACTLY || heightSpecMode != MeasureSpec.EXACTLY) {

            // Example: height EXACTLY 900 with width at most 1920 caps the width at 900 × 1.77 =
            // 1593, then derives the height back from that width.
            if (heightSpecMode == MeasureSpec.EXACTLY) {
                // width is flexible
                finalWidth = (int) Math.min(finalWidth, ((double) finalHeight * aspectRatio));
                finalHeight = (int) ((double) finalWidth / aspectRatio);

            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // height is flexible
                finalHeight = (int) Math.min(finalHeight, (double) finalWidth / aspectRatio);
                // Truncating twice can shave a pixel: width EXACTLY 1080 with height at most 2000
                // gives height 610 from 610.17, and 610 × 1.77 = 1079.7 becomes width 1079.
                finalWidth = (int) ((double) finalHeight * aspectRatio);

            } else {
                // both width and height are flexible
                if ((double) finalWidth > (double) finalHeight * aspectRatio) {
                    finalWidth = (int) ((double) finalHeight * aspectRatio);
                } else {
                    // Reached when the width does not exceed height × ratio: at most 1000 by at
                    // most 1000 gives 1000 ≤ 1770, so height becomes 1000 / 1.77 truncated to 564.
                    finalHeight = (int) ((double) finalWidth / aspectRatio);
                }
            }
        }

        // Passing exact specs makes FrameLayout take this size as its own and measure its children
        // against it.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // lay out only the first child, filling the view
        if (getChildCount() > 0) {
            // Coordinates are relative to this view, so right - left and bottom - top are its
            // width and height; any further child is never positioned.
            View child = getChildAt(0);
            child.layout(0, 0, right - left, bottom - top);
        }
    }

    private void logDebug(String tag, String msg) {
        VdoUtils.logDebug(tag, msg);
    }
}
