/*
 * Wraps a UnaryFunction over BookMetadata and turns its result into a Long: mode 0 maps a Boolean
 * to 1 or 0, and every other mode widens an Integer.
 */
package unnamed;

public final class LongConverter implements UnaryFunction {
    public final int mode;
    public final UnaryFunction function;

    public LongConverter(int mode, UnaryFunction function) {
        this.mode = mode;
        this.function = function;
    }

    @Override
    public final Object invoke_4(Object metadata) {
        BookMetadata bookMetadata = (BookMetadata) metadata;
        switch (this.mode) {
            case 0:
                return ((Boolean) this.function.invoke_4(bookMetadata)).booleanValue() ? 1L : 0L;
            default:
                // Here the wrapped function must return a non-null Integer.
                return Long.valueOf(((Integer) this.function.invoke_4(bookMetadata)).intValue());
        }
    }
}
