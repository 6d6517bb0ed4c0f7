/*
 * Component factory that wraps another component's factory in an Android trace section named
 * sectionName. Building the component therefore shows up as a traced span. The section is closed
 * in finally, so it ends even when the wrapped factory throws.
 */
package app.tracing;

import android.os.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class TracedComponent implements ComponentFactory {
    public final String sectionName;

    public final Component component;

    @Override
    public final Object create(ComponentContainer resolver) {
        String sectionName = this.sectionName;
        Component component = this.component;
        try {
            Trace.beginSection(sectionName);
            // Delegates to the original component's own factory, so the wrapper changes timing
            // visibility only.
            return component.getFactory().create(resolver);
        } finally {
            Trace.endSection();
        }
    }

    public TracedComponent(String sectionName, Component component) {
        this.sectionName = sectionName;
        this.component = component;
    }
}
