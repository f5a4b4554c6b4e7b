/*
 * Implements one codepoint transformation that forwards each call to one of two static helpers,
 * chosen by the integer given at construction.
 */
package unnamed;

import androidx.compose.foundation.text.BasicSecureTextFieldKt;
import androidx.compose.foundation.text.SecureTextFieldController;
import androidx.compose.foundation.text.input.internal.CodepointTransformation;
import androidx.compose.runtime.State;

public final class CodepointTransform implements CodepointTransformation {
    public final int classId;
    public final Object target;

    public CodepointTransform(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override // androidx.compose.foundation.text.input.internal.CodepointTransformation
    public final int transform(int i, int i2) {
        // Kind 0 casts the target to State, and any other kind casts it to
        // SecureTextFieldController, so a mismatched target throws ClassCastException only when
        // transform runs.
        int kind = this.classId;
        Object target = this.target;
        switch (kind) {
            case 0:
                return BasicSecureTextFieldKt.a((State) target, i, i2);
            default:
                return SecureTextFieldController.a((SecureTextFieldController) target, i, i2);
        }
    }
}
