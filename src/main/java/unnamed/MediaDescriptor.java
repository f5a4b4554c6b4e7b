/*
 * Contract for a media entry with an identifier, media type and label, plus a supports test on a
 * string.
 */
package unnamed;

public interface MediaDescriptor extends Listener {
    String GetIdentifier();
    String GetMediaType();
    String getLabel();
    boolean supports(String str);
}
