/*
 * Adapts one Kotlin Function1 to three callback interfaces, with the index field choosing a branch
 * on each call. Activity results and double callbacks go straight to the function. Object
 * callbacks may instead be routed through helper methods that take the function as an argument.
 * The index is fixed at construction, so one instance serves one purpose.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.compose.ui.graphics.colorspace.DoubleFunction;

import quabevio.melvovio.fragments.library.libraryRepo.RecommendedRepo;
import quabevio.melvovio.relatedcontent.views.RCVideoAdPopupKt;

import kotlin.jvm.functions.Function1;

public final class CallbackAdapter implements ActivityResultCallback, Callback, DoubleFunction {
    public final Function1 function;
    public final int index;

    @Override
    public final void onActivityResult(Object result) {
        int i = index;
        Function1 function = this.function;
        switch (i) {
            case 0:
                function.invoke(result);
                return;
            default:
                function.invoke(result);
                return;
        }
    }

    /**
     * Indices 2, 3 and 4 need a Boolean input, while 5 and any index without a case need an
     * IndexedSequence, so an input of the wrong type for the index throws ClassCastException.
     */
    @Override
    public final void invoke(Object input) {
        int i = index;
        Function1 function = this.function;
        switch (i) {
            case 2:
                function.invoke((Boolean) input);
                return;
            case 3:
                function.invoke((Boolean) input);
                return;
            case 4:
                RCVideoAdPopupKt.notifyRegistrationResult(function, (Boolean) input);
                return;
            case 5:
                RecommendedRepo.dispatchRecommendedElements2(function, (IndexedSequence) input);
                return;
            default:
                RecommendedRepo.dispatchRecommendedElements(function, (IndexedSequence) input);
                return;
        }
    }

    /**
     * Boxes x for the function and unboxes its result; a result that is not a Number throws
     * ClassCastException, and a null result throws NullPointerException.
     */
    @Override
    public final double invoke(double x) {
        int i = index;
        Function1 function = this.function;
        switch (i) {
            case 7:
                return ((Number) function.invoke(x)).doubleValue();
            case 8:
                return ((Number) function.invoke(x)).doubleValue();
            case 9:
                return ((Number) function.invoke(x)).doubleValue();
            default:
                return ((Number) function.invoke(x)).doubleValue();
        }
    }

    public CallbackAdapter(Function1 function, int index) {
        this.index = index;
        this.function = function;
    }
}
