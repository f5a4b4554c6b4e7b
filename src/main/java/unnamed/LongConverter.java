package unnamed;

public final class LongConverter implements UnaryFunction {
    public final int mode;
    public final UnaryFunction function;

    public LongConverter(int i, UnaryFunction unaryFunction) {
        this.mode = i;
        this.function = unaryFunction;
    }

    @Override
    public final Object invoke_4(Object p1) {
        int i = this.mode;
        BookMetadata bookMetadata = (BookMetadata) p1;
        switch (i) {
            case 0:
                return ((Boolean) this.function.invoke_4(bookMetadata)).booleanValue() ? 1L : 0L;
            default:
                return Long.valueOf(((Integer) this.function.invoke_4(bookMetadata)).intValue());
        }
    }
}
