package unnamed;

/**
 * The user tags of an annotation, or all user tags, in order.
 */
public class TagList extends ElementList {
}
