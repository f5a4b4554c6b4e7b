package unnamed;

/**
 * Lists the annotation categories as a tree, depth first from the default (root) category, each
 * level sorted by name, with each category's depth in levels at the same index. A category being
 * moved is left out together with its sub-categories, since it cannot be moved into them.
 */
public final class CategoryFetchController extends ComparableObject {
    public final AnnotationCategory excluded;
    public final ObjectList2 categories = new ObjectList2(AnnotationCategory.class);
    public final ObjectList2 levels = new ObjectList2(AnnotationSearchResult.class);

    private CategoryFetchController(AnnotationCategory excluded) {
        this.excluded = excluded;
        fetch();
    }

    public static CategoryFetchController forCategory(AnnotationCategory category) {
        return new CategoryFetchController(category);
    }

    public final void fetch() {
        this.categories.Clear();
        this.levels.Clear();
        AnnotationCategory root = AnnotationManager.getInstance().getDefaultCategory();
        if (root != null) {
            add(root, 0L);
        }
    }

    private void add(AnnotationCategory category, long depth) {
        if (this.excluded != null && this.excluded.GetObjectId() == category.GetObjectId()) {
            return;
        }
        this.categories.addItem(category);
        this.levels.addItem(new AnnotationSearchResult(category.GetObjectId(), depth));
        ElementList children = category.getChildCategories();
        if (children != null) {
            for (int i = 0; i < children.items.size(); i++) {
                add((AnnotationCategory) children.getItem(i), depth + 1);
            }
        }
    }
}
