package unnamed;

/**
 * Records of the audio_verse_clips table (clips tied to verse ranges) in the audio annotations
 * model; only the table's shared definition is used.
 */
public final class NoteLinkRecord {
    public static final LazyValue tableModelSupplier = new LazyValue(new SchemaFactory(5));
}
