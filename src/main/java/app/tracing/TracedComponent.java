package app.tracing;

import pb.e_2;
import pb.h_2;

/**
 * Wrapper for Component that adds tracing to creation.
 */
public final class TracedComponent implements h_2 {

    public final String name;
    public final pb.c_2 component;

    public TracedComponent(String name, pb.c_2 component) {
        this.name = name;
        this.component = component;
    }

    /**
     * Creates the component inside a trace section labelled with name, via
     * TracedComponentRegistrar.
     */
    @Override
    public final Object a(e_2 container) {
        return TracedComponentRegistrar.runInTrace(name, component, container);
    }
}
