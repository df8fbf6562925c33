/*
 * Singleton comparator that orders Comparable values backwards by calling b.compareTo(a).
 * reversed() returns the NaturalOrderComparator singleton. Null arguments fail the Kotlin null
 * checks.
 */
package comparisons;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class ReverseOrderComparator implements Comparator {
    public static final ReverseOrderComparator INSTANCE = new ReverseOrderComparator();

    public int compare(Comparable<Object> a, Comparable<Object> b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return b.compareTo(a);
    }

    @Override // java.util.Comparator
    public int compare(Object o1, Object o2) {
        // Raw casts, so a non-Comparable argument throws ClassCastException.
        return compare((Comparable) o1, (Comparable) o2);
    }

    @Override // java.util.Comparator
    public final Comparator<Comparable<Object>> reversed() {
        return (Comparator<Comparable<Object>>) (Comparator) NaturalOrderComparator.INSTANCE;
    }
}
