/*
 * Compose text SelectionAdjustment that hands the layout to one of five companion strategies and
 * returns its selection. The strategy is chosen by an integer kind fixed at construction.
 */
package unnamed;

import androidx.compose.foundation.text.selection.Selection;
import androidx.compose.foundation.text.selection.SelectionAdjustment;
import androidx.compose.foundation.text.selection.SelectionLayout;

public final class SelectionAdjustmentByMode implements SelectionAdjustment {
    public final int kind;

    public SelectionAdjustmentByMode(int i) {
        this.kind = i;
    }

    @Override // androidx.compose.foundation.text.selection.SelectionAdjustment
    public final Selection adjust(SelectionLayout selectionLayout) {
        // Kinds 0 to 3 map to the companion's d, e, a and b in that order, and any other value,
        // including negatives, uses c; the layout is passed on unchanged.
        switch (this.kind) {
            case 0:
                return SelectionAdjustment.Companion.d(selectionLayout);
            case 1:
                return SelectionAdjustment.Companion.e(selectionLayout);
            case 2:
                return SelectionAdjustment.Companion.a(selectionLayout);
            case 3:
                return SelectionAdjustment.Companion.b(selectionLayout);
            default:
                return SelectionAdjustment.Companion.c(selectionLayout);
        }
    }
}
