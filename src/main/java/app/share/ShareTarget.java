/*
 * Holds the icon, label and target component for one share destination. Its fields are fixed at
 * construction.
 */
package app.share;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ShareTarget implements Serializable {
    private Drawable icon;
    private String name;
    private ComponentName componentName;

    public ShareTarget(Drawable icon, String name, ComponentName componentName) {
        this.icon = icon;
        this.name = name;
        this.componentName = componentName;
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
