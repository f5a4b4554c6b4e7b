/*
 * Text abstraction that is also a CharSequence, with conversions to String, OtString and mutable
 * text.
 */
package unnamed;

public interface OTStringLike extends Listener, CharSequence, JsonConvertible {
    String getText();

    int Length();

    boolean containsText(String str);

    OtString ToOTString();

    MutableText asStringBuilder();

    char charAtIndex(int index);
}
