/*
 * Exposes a Drawable's integer alpha, 0..255 as Drawable.setAlpha takes it, as an animatable
 * Property that reads and writes the drawable directly.
 */
package app.anim;

import android.graphics.drawable.Drawable;
import android.util.Property;

import java.util.WeakHashMap;

public class DrawableAlphaProperty extends Property {
    public static final Property<Drawable, Integer> DRAWABLE_ALPHA = new DrawableAlphaProperty();

    private DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
        new WeakHashMap<>();
    }

    @Override
    public Object get(Object object) {
        return ((Drawable) object).getAlpha();
    }


    @Override
    public void set(Object object, Object val) {
        ((Drawable) object).setAlpha((Integer) val);
    }
}
