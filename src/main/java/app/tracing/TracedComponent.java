/*
 * Component factory used in place of a component's own factory. create delegates to
 * TracedComponentRegistrar.runInTrace, which runs the wrapped component's original factory inside
 * a trace section labelled with the stored name.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Wrapper for Component that adds tracing to creation.
 */
public final class TracedComponent implements ComponentFactory {

    public final String name;
    public final Component component;

    public TracedComponent(String name, Component component) {
        this.name = name;
        this.component = component;
    }

    @Override
    public final Object create(ComponentContainer container) {
        return TracedComponentRegistrar.runInTrace(name, component, container);
    }
}
