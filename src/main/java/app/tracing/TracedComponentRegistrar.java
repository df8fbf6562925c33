/*
 * Makes Firebase component creation traceable. processRegistrar swaps the factory of each named
 * component for a TracedComponent. When such a component is created later, runInTraceSection
 * pushes a trace under its name, calls the component's original factory and pops the trace.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentRegistrar implements ComponentRegistrarProcessor {

    /**
     * Wraps components whose c.getName() is non-null in TracedComponent through c.withFactory,
     * keeps the others as they are, and preserves the order.
     */
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar r) {
        List<Component<?>> result = new ArrayList<>();
        for (Component<?> c : r.getComponents()) {
            String name = c.getName();
            if (name != null) {
                // The TracedComponent is built from c before c is reassigned, so it holds the
                // original factory; if it held the new one, create would call itself without end.
                c = c.withFactory(
                        new TracedComponent(name, c));
            }
            result.add(c);
        }
        return result;
    }

    public static Object runInTrace(String name, Component component, ComponentContainer container) {
        return runInTraceSection(name, component, container);
    }

    public static Object runInTraceSection(
            String name, Component component, ComponentContainer container) {

        // popTrace sits in finally, so a factory that throws still leaves the trace stack
        // balanced.
        try {
            FirebaseTrace.pushTrace(name);
            return component.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }
}
