package unnamed;

/**
 * Source whose text is produced from a boolean flag.
 */
public interface TextSource extends ReferenceItem
{
    String add(boolean flag);
}
