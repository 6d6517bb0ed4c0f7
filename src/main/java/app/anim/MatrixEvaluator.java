/*
 * Interpolates two matrices entry by entry across all nine values. The two buffers and the result
 * Matrix are reused, so one instance cannot serve concurrent animations, and each returned Matrix
 * is overwritten by the next call.
 */
package app.anim;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator<Matrix> {

    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final Matrix result = new Matrix();

    @Override
    public Matrix evaluate(float fraction, Matrix startMatrix, Matrix endMatrix) {
        return interpolateMatrix(fraction, startMatrix, endMatrix);
    }

    public Matrix interpolateMatrix(float fraction, Matrix startMatrix, Matrix endMatrix) {

        startMatrix.getValues(this.startValues);
        endMatrix.getValues(this.endValues);
        for (int i = 0; i < 9; ++i) {
            float endValue = this.endValues[i];
            float startValue = this.startValues[i];
            // E.g. a scale entry going from 1 to 3 at fraction 0.5 gives 2; endValues can be
            // overwritten in place because each entry is read before it is replaced.
            float interpolated = (endValue - startValue) * fraction + startValue;
            this.endValues[i] = interpolated;
        }

        this.result.setValues(this.endValues);
        return this.result;
    }

}
