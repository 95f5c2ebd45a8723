/*
 * Values for one watermark, which WatermarkView copies into an entry.
 */
package com.ralronia.aegis.player.internal;

public class WatermarkSpec {
    int color;
    int alpha = 0;
    int dimensionDp;
    String text;
    int spacing;
    public WatermarkSpec(String text, int color, double alpha, int dimensionDp, int spacing) {
        this.text = text;
        this.color = color;
        // if valid alpha
        if (alpha >= 0 && alpha <= 1.0) {
            // Truncates: 0.5 gives 127, and values outside 0 to 1 leave alpha at 0.
            this.alpha = (int)(255 * alpha);
        }
        this.dimensionDp = dimensionDp;
        this.spacing = spacing;
    }
}
