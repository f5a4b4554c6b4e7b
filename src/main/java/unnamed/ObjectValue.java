package unnamed;

/**
 * A link value that carries an object, such as the annotation a note link points to.
 */
public class ObjectValue extends ComparableObject {
    public final ComparableObject object;

    public ObjectValue(ComparableObject object) {
        this.object = object;
    }
}
