/*
 * Holds an annotation category with its subcategory and annotation counts.
 */
package quabevio.melvovio.adapters;

import unnamed.AnnotationCategory;

public class Category {
    public AnnotationCategory otCategory;
    public int subCategoryCount;
    public int annotationCount;
}
