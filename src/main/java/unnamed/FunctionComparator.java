/*
 * Comparator that hands each comparison to a static method chosen by kind, passing along the
 * stored two-argument function and both operands.
 */
package unnamed;

import androidx.compose.foundation.text.selection.SelectionRegistrarImpl;
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat;

import quabevio.melvovio.fragments.sync.repos.SyncRepo;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

public final class FunctionComparator implements Comparator {
    public final int kind;
    public final Function2 function;

    /**
     * kind 0 and kind 1 choose the two Compose helpers, and every other value falls back to
     * SyncRepo's log-item comparison.
     */
    public FunctionComparator( Function2 function,int kind) {
        this.kind=kind;
        this.function=function;
    }

    public final int compare(Object first, Object second) {
        switch(this.kind){
            case 0:
                return AndroidComposeViewAccessibilityDelegateCompat.b(this.function, first, second);
            case 1:
                return SelectionRegistrarImpl.a(this.function, first, second);
            default:
                return SyncRepo.compareLogItems(this.function, first, second);
        }

    }
}
