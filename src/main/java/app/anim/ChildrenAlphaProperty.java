/*
 * Animatable Float property that applies one alpha to every current child of a ViewGroup and keeps
 * that value in a view tag, so get can report it back.
 */
package app.anim;

import android.util.Property;
import android.view.ViewGroup;

import com.lanvilor.app.R;

public class ChildrenAlphaProperty extends Property {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Object get(Object object) {
        ViewGroup viewGroup = (ViewGroup) object;
        Float val = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        // A group never set through this property reads as fully opaque, 1.0.
        return val == null ? Float.valueOf(1.0F) : val;
    }


    @Override
    public void set(Object object, Object val) {
        ViewGroup viewGroup = (ViewGroup) object;
        Float alpha = (Float) val;
        float floatAlpha = alpha.floatValue();
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(floatAlpha));
        int i = 0;

        // Only children present at this moment are updated; views added later keep their own
        // alpha.
        for (int childCount = viewGroup.getChildCount(); i < childCount; ++i) {
            viewGroup.getChildAt(i).setAlpha(floatAlpha);
        }

    }

}
