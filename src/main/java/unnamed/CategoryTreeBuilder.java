/*
 * Flattens the annotation category hierarchy into two parallel lists: childList holds categories
 * in depth-first order, and parentList holds at the same index a LongValue with that category's
 * nesting depth. rebuildTree clears both lists and starts from category 1, and addChildCategories
 * queries each level's children sorted by name and recurses into each one before moving to the
 * next. Any record change rebuilds the whole tree.
 */
package unnamed;

public final class CategoryTreeBuilder extends ManagedDataListCache
{

  @Override
  public final int getCount()
  {
    throw(new NullPointerException());
  }


  public final void rebuildTree()
  {
    this.parentList.Clear();
    this.childList.Clear();
    AnnotationCategory root = this.database.loadCategory(1L);
    if (root != null)
      {
        AnnotationCategory category = root;
        LongValue wrapper = new LongValue(0L);
        this.childList.add(category);
        this.parentList.add(wrapper);
        addChildCategories((int) wrapper.value, 1L);
      }
  }

  public final void addChildCategories(int parentIndex, long parentId)
  {
    // All children added at this level share one LongValue of parentIndex + 1, so the value is a
    // depth: root 0, its children 1, grandchildren 2.
    final LongValue wrapper = new LongValue(parentIndex + 1);
    SelectQuery query = new SelectQuery();
    query.setTableName(AnnotationCategory.TableName());
    MutableText whereText = new MutableText();
    whereText.appendString("parent_category_id");
    // Rows whose parent id equals their own rowid are excluded, so a category listed as its own
    // parent is not recursed into forever.
    whereText.appendString(" = ? AND ");
    whereText.appendString("parent_category_id");
    whereText.appendString(" <> rowid");
    ItemList params = PathBuilderUtils.newLongValue(parentId);
    WhereClause whereClause = new WhereClause(whereText, params);
    query.whereClause = whereClause;
    query.setOrderTerms("name");
    ManagedDataContext context = this.dataContext;
    if (context == null)
      {
        return;
      }
    ObjectList iuids = context.queryIuids(query, false);
    int count = iuids.items.size();
    for (int i = 0; i < count; ++i)
      {
        LongValue iuid = (LongValue) iuids.getItem(i);
        if (iuid == null)
          {
            continue;
          }
        long rowId = iuid.value;
        ManagedDataObject category = this.database.loadCategory(rowId);
        if (category == null)
          {
            continue;
          }
        // Skip the category currently being edited
        if (this.currentItem != null && category.GetObjectId() == this.currentItem.GetObjectId())
          {
            // Skipping here also leaves out this category's whole subtree, since recursion only
            // happens after the add below.
            continue;
          }
        this.childList.add(category);
        this.parentList.add(wrapper);
        long p = iuid.value;
        addChildCategories((int) wrapper.value, p);
      }
  }


  @Override
  public final void onRecordChanged(OtString anchor, long position)
  {
    rebuildTree();
  }

  public AnnotationManager database;
  public AnnotationCategory currentItem;
  public ElementList childList;
  public ElementList parentList;

  public CategoryTreeBuilder(ManagedDataSet manager, OtString s)
  {
    super(manager, s);
  }
}
