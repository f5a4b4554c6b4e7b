package unnamed;

/**
 * Progress arithmetic for reading goals.
 */
public final class ProgressMath {
    private ProgressMath() {
    }

    /**
     * Moves from start toward end by fraction, counted from base: base + (end - start) * fraction.
     * A fraction of 0 gives base; with base equal to start, a fraction of 1 gives end.
     */
    public static double blend(double end, double start, double fraction, double base) {
        return base + (end - start) * fraction;
    }
}
