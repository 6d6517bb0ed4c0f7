/*
 * Animator color evaluator that blends two packed ARGB ints, mixing red, green and blue in
 * approximately linear light rather than on raw channel values; getInstance hands out one shared
 * instance, which holds no state.
 */
package app.anim;

import android.animation.TypeEvaluator;

public class ArgbEvaluator2 implements TypeEvaluator<Integer> {


    private static final ArgbEvaluator2 INSTANCE = new ArgbEvaluator2();

    public static ArgbEvaluator2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {



        // Alpha is blended linearly on a 0..1 scale, while each color channel is first raised to
        // the power 2.2 to approximate linear light.
        float startA = (float) (startValue >> 24 & 255) / 255.0F;
        float endA = (float)(endValue >> 24 & 255) / 255.0F;

        float startR = (float)Math.pow((float)(startValue >> 16 & 255) / 255.0F, 2.2D);
        float startG = (float)Math.pow((float)(startValue >> 8 & 255) / 255.0F, 2.2D);
        float startB = (float)Math.pow((float)(startValue & 255) / 255.0F, 2.2D);
        float endR = (float)Math.pow((float)(endValue >> 16 & 255) / 255.0F, 2.2D);
        float endG = (float)Math.pow((float)(endValue >> 8 & 255) / 255.0F, 2.2D);
        float endB = (float)Math.pow((float)(endValue & 255) / 255.0F, 2.2D);
        float a = AnimationUtils2.lerp(startA, endA, fraction);
        float r = AnimationUtils2.lerp(startR, endR, fraction);
        float g = AnimationUtils2.lerp(startG, endG, fraction);
        float b = AnimationUtils2.lerp(startB, endB, fraction);
        // The exponent 1/2.2 undoes the earlier step; black to white at 0.5 gives 0.5^(1/2.2) ≈
        // 0.73, so channel value 186 rather than 128.
        r = (float)Math.pow(r, 0.45454545454545453D) * 255.0F;
        g = (float)Math.pow(g, 0.45454545454545453D) * 255.0F;
        b = (float)Math.pow(b, 0.45454545454545453D) * 255.0F;
        return Math.round(a * 255.0F) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);


    }

}
