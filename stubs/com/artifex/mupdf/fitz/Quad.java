// Stand-in for MuPDF's com.artifex.mupdf.fitz.Quad: four corner points of a search hit.
package com.artifex.mupdf.fitz;

public class Quad {
    public float ul_x, ul_y, ur_x, ur_y, ll_x, ll_y, lr_x, lr_y;

    public Quad(float ul_x, float ul_y, float ur_x, float ur_y,
                float ll_x, float ll_y, float lr_x, float lr_y) {
        this.ul_x = ul_x;
        this.ul_y = ul_y;
        this.ur_x = ur_x;
        this.ur_y = ur_y;
        this.ll_x = ll_x;
        this.ll_y = ll_y;
        this.lr_x = lr_x;
        this.lr_y = lr_y;
    }

    /**
     * Transforms the four corners in place and returns this quad.
     */
    public Quad transform(Matrix m) {
        float x, y;
        x = ul_x; y = ul_y; ul_x = m.transformX(x, y); ul_y = m.transformY(x, y);
        x = ur_x; y = ur_y; ur_x = m.transformX(x, y); ur_y = m.transformY(x, y);
        x = ll_x; y = ll_y; ll_x = m.transformX(x, y); ll_y = m.transformY(x, y);
        x = lr_x; y = lr_y; lr_x = m.transformX(x, y); lr_y = m.transformY(x, y);
        return this;
    }

    /**
     * The smallest box holding the four corners.
     */
    public Rect toRect() {
        float x0 = Math.min(Math.min(ul_x, ur_x), Math.min(ll_x, lr_x));
        float y0 = Math.min(Math.min(ul_y, ur_y), Math.min(ll_y, lr_y));
        float x1 = Math.max(Math.max(ul_x, ur_x), Math.max(ll_x, lr_x));
        float y1 = Math.max(Math.max(ul_y, ur_y), Math.max(ll_y, lr_y));
        return new Rect(x0, y0, x1, y1);
    }
}
