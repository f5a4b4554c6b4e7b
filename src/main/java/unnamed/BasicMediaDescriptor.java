/*
 * Media descriptor holding an identifier, a title and a media type, and answering capability
 * checks against a set of strings.
 */
package unnamed;

public final class BasicMediaDescriptor extends ComparableObject implements MediaDescriptor {
    public final String title;
    public final ObjectSet values = new ObjectSet(new String[0]);
    public final String identifier;
    public final String mediaType;
    public BasicMediaDescriptor(String identifier, String title, String mediaType) {
        this.identifier = identifier;
        this.title = title;
        this.mediaType = mediaType;
    }
    @Override // unnamed.MediaDescriptor
    public final String GetIdentifier() {
        return this.identifier;
    }
    @Override // unnamed.MediaDescriptor
    public final String GetMediaType() {
        return this.mediaType;
    }
    @Override // unnamed.MediaDescriptor
    public final String getLabel() {
        return this.title;
    }
    @Override // unnamed.MediaDescriptor
    public final boolean supports(String value) {
        return this.values.set.contains(value);
    }
}
