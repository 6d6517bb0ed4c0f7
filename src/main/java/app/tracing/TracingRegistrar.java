package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import app.components.ComponentSpec;
import app.components.RegistrarProcessor;

/** Allows tracing of components */
public class TracingRegistrar implements RegistrarProcessor {
    @Override
    public List<ComponentSpec<?>> processRegistrar(ComponentRegistrar componentRegistrar) {
        final List<ComponentSpec<?>> wrapped = new ArrayList<>();

        for (ComponentSpec<?> component : componentRegistrar.getComponents()) {
            String name = component.getName();
            if (name != null) {
                // named components get a factory that traces their creation
                component = component.withFactory(new TracedComponent(name, component));
            }
            wrapped.add(component);
        }
        return wrapped;
    }
}
