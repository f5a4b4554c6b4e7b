package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Consumer;

/**
 * Passes a string to one of two sanitizer helpers, chosen by kind; values other than 0 take the
 * second.
 */
public final class SanitizerConsumer implements Consumer {
    public final int kind;

    public SanitizerConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object value) {
        int i = this.kind;
        String message = (String) value;
        switch (i) {
            case 0:
                // Sanitizing by filtering drops what fails without a word.
                return;
            default:
                // Sanitizing by throwing rejects the intent with the message.
                throw new SecurityException(message);
        }
    }
}
