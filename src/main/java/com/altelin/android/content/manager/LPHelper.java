/*
 * Static helpers for touch drawing and content icons: geometry on raw coordinates and two-finger
 * MotionEvents, growing a dirty rectangle, hit-testing a Path near a point, and mapping content
 * types to drawable resource ids. Each method works only on its arguments and shares no state.
 */
package com.altelin.android.content.manager;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;

import com.altelin.android.constants.ContentConstant;

public class LPHelper {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private LPHelper() {
    }

    /**
     * Skips the square root, so it suits comparing against a squared threshold; for (0,0) and
     * (3,4) it returns 25.
     */
    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (x * x) + (y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    public static void midPoint(PointF point, MotionEvent event) {
        // Reads pointer indexes 0 and 1 without checking getPointerCount, so callers must pass an
        // event with at least two pointers; fingers at (10,20) and (30,60) give (20,40).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Determine the space between the first two fingers
     */
    public static float spacing(MotionEvent event) {
        // Stays zero when fewer than two pointers are down, so a one-finger event yields 0;
        // fingers at (0,0) and (3,4) give 5.
        float x = 0;
        float y = 0;
        if (event.getPointerCount() >= 2) {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Grows the rectangle in place to cover the point plus a 5-pixel margin, moving at most one
     * edge per axis; a point already inside changes nothing and a null rectangle is ignored. With
     * left 10 and x 3.7 the cast gives 3, so left becomes -2.
     */
    public static void expandDirtyRect(Rect dirtyRect, float x, float y) {
        if (dirtyRect == null) {
            return;
        }
        if (x < dirtyRect.left) {
            dirtyRect.left = ((int) x) - 5;
        } else if (x > dirtyRect.right) {
            dirtyRect.right = ((int) x) + 5;
        }
        if (y < dirtyRect.top) {
            dirtyRect.top = ((int) y) - 5;
        } else if (y > dirtyRect.bottom) {
            dirtyRect.bottom = ((int) y) + 5;
        }
    }

    /**
     * Tests the path against a 20-by-20 square whose top-left corner is (x, y), after clipping the
     * path's region to (0,0)-(x+20,y+20); for (100,50) the square is (100,50,120,70) and the clip
     * is (0,0,120,70).
     */
    public static boolean intersects(Path path, float x, float y) {
        Rect testArea = new Rect((int) x, (int) y, (int) x + 20, (int) y + 20);
        int clipx = (int) x + 20;
        int clipy = (int) y + 20;
        Region reg = new Region();
        reg.setPath(path, new Region(0, 0, clipx, clipy));

        // quickReject is a cheap bounds check that short-circuits; op INTERSECT then replaces reg
        // with the overlap and returns true only if that overlap is non-empty.
        return !reg.quickReject(testArea) && reg.op(testArea, Region.Op.INTERSECT);
    }

    /**
     * Image for the given content type.
     *
     * @param contentType the content type
     * @return the drawable resource id, or -1 if the type has no image
     */
    public static int getImageForType(ContentConstant.ContentTypes contentType) {
        // Both test kinds share cmod_test; any other type returns -1, and a null contentType
        // throws NullPointerException at the switch.
        int imageResId = -1;
        switch (contentType) {
            case CONCEPT_MAP:
                imageResId = R.drawable.concept_map;
                break;
            case TEXT_BOOK:
                imageResId = R.drawable.cmod_textbook;
                break;
            case TSP:
                imageResId = R.drawable.cmod_tsp;
                break;
            case ASSESSMENT_QUIZ:
                imageResId = R.drawable.cmod_quiz;
                break;
            case ANIMATION:
                imageResId = R.drawable.cmod_video;
                break;
            case AUDIO:
                imageResId = R.drawable.cmod_play;
                break;
            case WEBLINK:
                imageResId = R.drawable.cmod_web_links;
                break;
            case ACTIVITY:
                imageResId = R.drawable.cmod_activity;
                break;
            case ASSESSMENT_SUBJECTIVE_TESTS:
                imageResId = R.drawable.cmod_test;
                break;
            case ASSESSMENT_PRACTICE_TESTS:
                imageResId = R.drawable.cmod_test;
                break;
            default:
                imageResId = -1;
                break;
        }

        return imageResId;

    }

    /**
     * Same mapping as getImageForType with the cases in another order, giving the same id for
     * every case and -1 otherwise.
     */
    public static int getImageForTypea(ContentConstant.ContentTypes contentType) {
        int imageResId = -1;
        switch (contentType) {
            case ACTIVITY:
                imageResId = R.drawable.cmod_activity;
                break;
            case CONCEPT_MAP:
                imageResId = R.drawable.concept_map;
                break;
            case ANIMATION:
                imageResId = R.drawable.cmod_video;
                break;
            case TSP:
                imageResId = R.drawable.cmod_tsp;
                break;
            case WEBLINK:
                imageResId = R.drawable.cmod_web_links;
                break;
            case TEXT_BOOK:
                imageResId = R.drawable.cmod_textbook;
                break;
            case ASSESSMENT_PRACTICE_TESTS:
                imageResId = R.drawable.cmod_test;
                break;
            case ASSESSMENT_SUBJECTIVE_TESTS:
                imageResId = R.drawable.cmod_test;
                break;
            case ASSESSMENT_QUIZ:
                imageResId = R.drawable.cmod_quiz;
                break;
            case AUDIO:
                imageResId = R.drawable.cmod_play;
                break;
            default:
                imageResId = -1;
        }
        return imageResId;
    }

}
