/*
 * Comparator whose behavior is chosen by the kind given at construction: kind 0 sends the stored
 * Function2 and both objects to compareKeys, and any other kind sends them to compareLogs, whose
 * result is returned as is.
 */
package quabevio.melvovio.fragments.sync.repos;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

public final class FunctionComparator implements Comparator {
    public final int kind;
    public final Function2 compareFunction;

    public FunctionComparator(Function2 compareFunction, int kind) {
        this.kind = kind;
        this.compareFunction = compareFunction;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int i = this.kind;
        Function2 function2 = this.compareFunction;
        switch (i) {
            case 0:
                return SyncRepo$getSyncableLogs$1.compareKeys(function2, obj, obj2);
            default:
                return SyncRepo$getSyncableLogs$1$2.compareLogs(function2, obj, obj2);
        }
    }
}
