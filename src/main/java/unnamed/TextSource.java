package unnamed;

/**
 * Source whose text is produced from a boolean flag: the short or the full description.
 */
public interface TextSource extends ReferenceItem
{
    String describe(boolean shorten);
}
