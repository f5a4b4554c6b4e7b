package quabevio.melvovio.adapters;

import unnamed.CategoryRecord;

/**
 * Fields stay null and zero by default, which marks the empty placeholder row.
 */
public class Category {
    public CategoryRecord otCategory;
    public int subCategoryCount;
    public int annotationCount;
}
