/*
 * Stand-in for the outside SVG parser that DEBitmapFactory calls: a small working replacement
 * written from its callers that hands parsing and drawing to AndroidSVG (com.caverock:androidsvg)
 * and applies SVGChangeColors to the colours of the SVG (see README.md, stubs/).
 */
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

public class SVG {
    private final Picture picture;
    private final RectF bounds;

    SVG(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    public Picture getPicture() {
        return picture;
    }

    /** The size the SVG declares, or null when it declares none. */
    public RectF getBounds() {
        return bounds;
    }

    /** The extent of the drawn picture. */
    public RectF getLimits() {
        return new RectF(0, 0, picture.getWidth(), picture.getHeight());
    }
}
