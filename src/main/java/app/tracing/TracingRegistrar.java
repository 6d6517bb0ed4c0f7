/*
 * Rebuilds a registrar's component list so each named component is created through a
 * TracedComponent. Components with a null name are added unchanged, and the original order is
 * kept.
 */
package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

/** Allows tracing of components */
public class TracingRegistrar implements ComponentRegistrarProcessor {
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        final List<Component<?>> wrapped = new ArrayList<>();

        for (Component<?> component : componentRegistrar.getComponents()) {
            String name = component.getName();
            // Only named components are wrapped. The original component is captured inside
            // TracedComponent, so its own factory still creates the instance.
            if (name != null) {
                // named components get a factory that traces their creation
                component = component.withFactory(new TracedComponent(name, component));
            }
            wrapped.add(component);
        }
        return wrapped;
    }
}
