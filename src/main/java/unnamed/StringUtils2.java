package unnamed;

/**
 * Checks on the text of a MutableText.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    /** True when the text is not empty and holds only decimal digits. */
    public static boolean isNumeric(MutableText text) {
        String value = text.buffer.toString();
        if (value.isEmpty()) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
