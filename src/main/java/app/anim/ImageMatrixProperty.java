/*
 * Animatable Property over an ImageView's image matrix.
 */
package app.anim;

import android.graphics.Matrix;
import android.util.Property;
import android.widget.ImageView;

public class ImageMatrixProperty extends Property {

    private final Matrix imageMatrix = new Matrix();

    public ImageMatrixProperty() {
        super(Matrix.class, "imageMatrixProperty");
    }

    @Override
    public Object get(Object object) {
        ImageView imageView = (ImageView) object;
        // Each get copies into the single Matrix owned by this property, so it overwrites the
        // value the previous call returned; callers that keep a result must copy it.
        this.imageMatrix.set(imageView.getImageMatrix());
        return this.imageMatrix;
    }


    @Override
    public void set(Object object, Object value) {
        ((ImageView) object).setImageMatrix((Matrix) value);
    }
}
