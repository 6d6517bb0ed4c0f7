/*
 * Holds a TabIndicator reference while acting as its Listener, adding no methods.
 */
package app.notify;

import com.lanvilor.components.material_widgets.TabIndicator;

public final class TabIndicatorHolder implements TabIndicator.Listener {
    public TabIndicator tabIndicator;
}
