/*
 * Colour helpers on Android ARGB ints: conversion from CIE XYZ on a 0 to 100 scale to sRGB using
 * the standard matrix and gamma curve, relative luminance, alpha replacement and source-over
 * compositing. colorToLuminance reuses one XYZ buffer per thread, and the other methods keep no
 * state.
 */
package app.graphics;

import android.graphics.Color;

public final class ColorUtils {
    private static final ThreadLocal<double[]> xyzBuffer = new ThreadLocal<>();

    /**
     * Applies the XYZ-to-linear-sRGB matrix, then the sRGB gamma curve, then clamps each channel.
     * For the D65 white point (95.047, 100, 108.883), each linear channel comes out near 1.0,
     * giving 255, 255, 255. Out-of-gamut inputs that give negative or above-one channels clamp to
     * 0 or 255.
     */
    public static int xyzToColor(double x, double y, double z) {
        double red = ((-0.4986d * z) + ((-1.5372d * y) + (3.2406d * x))) / 100.0d;
        double green = ((0.0415d * z) + ((1.8758d * y) + (-0.9689d * x))) / 100.0d;
        double blue = ((1.057d * z) + ((-0.204d * y) + (0.0557d * x))) / 100.0d;

        double redGamma = red > 0.0031308d ? (Math.pow(red, 0.4166666666666667d) * 1.055d) - 0.055d : red * 12.92d;
        double greenGamma = green > 0.0031308d ? (Math.pow(green, 0.4166666666666667d) * 1.055d) - 0.055d : green * 12.92d;
        double blueGamma = blue > 0.0031308d ? (Math.pow(blue, 0.4166666666666667d) * 1.055d) - 0.055d : blue * 12.92d;

        return Color.rgb(clamp((int) Math.round(redGamma * 255.0d), 0, 255),
                clamp((int) Math.round(greenGamma * 255.0d), 0, 255),
                clamp((int) Math.round(blueGamma * 255.0d), 0, 255));
    }

    /**
     * Linearises each sRGB channel, fills the thread-local buffer with X, Y and Z, and returns Y
     * scaled to 0..1, so opaque white gives 1.0 and black gives 0.0. The colour's alpha is
     * ignored.
     */
    public static double colorToLuminance(int color) {
        int blue;
        ThreadLocal<double[]> threadLocal = xyzBuffer;
        double[] outXyz = threadLocal.get();
        if (outXyz == null) {
            outXyz = new double[3];
            threadLocal.set(outXyz);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        blue = Color.blue(color);
        if (outXyz.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        }

        double sr = (double) red / 255.0d;
        double linearR = sr < 0.04045d ? sr / 12.92d : Math.pow((sr + 0.055d) / 1.055d, 2.4d);
        double sg = (double) green / 255.0d;
        double linearG = sg < 0.04045d ? sg / 12.92d : Math.pow((sg + 0.055d) / 1.055d, 2.4d);
        double sb = (double) blue / 255.0d;
        double linearB = sb < 0.04045d ? sb / 12.92d : Math.pow((sb + 0.055d) / 1.055d, 2.4d);
        outXyz[0] = ((0.1805d * linearB) + ((0.3576d * linearG) + (0.4124d * linearR))) * 100.0d;
        outXyz[1] = ((0.0722d * linearB) + ((0.7152d * linearG) + (0.2126d * linearR))) * 100.0d;
        outXyz[2] = ((linearB * 0.9505d) + ((linearG * 0.1192d) + (linearR * 0.0193d))) * 100.0d;
        return outXyz[1] / 100.0d;

    }

    public static int withAlpha(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // The mask keeps the low 24 RGB bits, so withAlpha(0xFF112233, 0x80) returns
            // 0x80112233.
            return (color & 16777215) | (alpha << 24);
        }
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }

    public static int compositeOver(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        // Integer form of source-over alpha: foreground 128 over background 128 gives 255 -
        // 127*127/255 = 255 - 63 = 192, and an opaque background always yields 255.
        int compositeAlpha = 255 - (255 - foregroundAlpha) * (255 - backgroundAlpha) / 255;

        return Color.argb(compositeAlpha,
                blendChannel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, compositeAlpha),
                blendChannel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, compositeAlpha),
                blendChannel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, compositeAlpha));
    }
    private static int blendChannel(int srcChannel, int srcAlpha, int dstChannel, int dstAlpha, int finalAlpha) {
        // finalAlpha is zero only when both inputs are fully transparent, and returning 0 then
        // avoids dividing by zero.
        if (finalAlpha == 0) {
            return 0;
        }
        return ((255 - srcAlpha) * (dstChannel * dstAlpha) + srcChannel * 255 * srcAlpha) / (finalAlpha * 255);
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }
}
