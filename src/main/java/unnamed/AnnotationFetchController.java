package unnamed;

/**
 * A fetch controller over the annotations table of the annotation manager.
 */
public class AnnotationFetchController extends FetchController {

    public AnnotationFetchController(AnnotationManager manager) {
        super(manager, Annotation.TableName());
    }
}
