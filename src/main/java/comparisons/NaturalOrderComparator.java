/*
 * Singleton comparator that orders Comparable values by their own compareTo. reversed() returns
 * the ReverseOrderComparator singleton. Null arguments fail the Kotlin null checks.
 */
package comparisons;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

public final class NaturalOrderComparator implements Comparator {
    public static final NaturalOrderComparator INSTANCE = new NaturalOrderComparator();

    public int compare(Comparable<Object> a, Comparable<Object> b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        return a.compareTo(b);
    }

    @Override // java.util.Comparator
    public int compare(Object o1, Object o2) {
        // Raw casts, so a non-Comparable argument throws ClassCastException.
        return compare((Comparable) o1, (Comparable) o2);
    }

    @Override // java.util.Comparator
    public final Comparator<Comparable<Object>> reversed() {
        return (Comparator<Comparable<Object>>) (Comparator) ReverseOrderComparator.INSTANCE;
    }
}
