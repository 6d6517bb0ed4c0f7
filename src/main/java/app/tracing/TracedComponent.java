package app.tracing;

import android.os.Trace;

import app.components.ComponentResolver;
import app.components.ComponentSpec;
import app.components.InstanceFactory;

/**
 * Factory that wraps the delegate's creation in a systrace section named sectionName.
 */
public final class TracedComponent implements InstanceFactory {
    public final String sectionName;

    public final ComponentSpec component;

    @Override
    public final Object create(ComponentResolver resolver) {
        String sectionName = this.sectionName;
        ComponentSpec component = this.component;
        // finally closes the section even when the delegate factory throws, keeping begin and end
        // paired on this thread.
        try {
            Trace.beginSection(sectionName);
            return component.getFactory().create(resolver);
        } finally {
            Trace.endSection();
        }
    }

    public TracedComponent(String sectionName, ComponentSpec component) {
        this.sectionName = sectionName;
        this.component = component;
    }
}
