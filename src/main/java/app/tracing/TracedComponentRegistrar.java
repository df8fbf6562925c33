package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import pb.e_2;
import pb.j_2;

public class TracedComponentRegistrar implements j_2 {

    /**
     * Wraps components whose c.i() is non-null in TracedComponent through c.t, keeps the others as
     * they are, and preserves the order.
     */
    @Override
    public List<pb.c_2<?>> a(ComponentRegistrar r) {
        List<pb.c_2<?>> result = new ArrayList<>();
        for (pb.c_2<?> c : r.getComponents()) {
            String name = c.i();
            if (name != null) {
                c = c.t(
                        new TracedComponent(name, c));
            }
            result.add(c);
        }
        return result;
    }

    public static Object runInTrace(String name, pb.c_2 component, e_2 container) {
        return runInTraceSection(name, component, container);
    }

    public static Object runInTraceSection(
            String name, pb.c_2 component, e_2 container) {

        // Ending in finally keeps begin and end paired even when creation throws.
        try {
            TraceSection.begin(name);
            return component.h().a(container);
        } finally {
            TraceSection.end();
        }
    }
}
