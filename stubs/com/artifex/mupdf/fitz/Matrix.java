// Stand-in for MuPDF's com.artifex.mupdf.fitz.Matrix: an affine transform
// [a b 0; c d 0; e f 1] applied to points as x' = a*x + c*y + e, y' = b*x + d*y + f.
package com.artifex.mupdf.fitz;

public class Matrix {
    public float a, b, c, d, e, f;

    public Matrix(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /**
     * Uniform scale.
     */
    public Matrix(float scale) {
        this(scale, 0, 0, scale, 0, 0);
    }

    public float transformX(float x, float y) {
        return a * x + c * y + e;
    }

    public float transformY(float x, float y) {
        return b * x + d * y + f;
    }
}
