/*
 * A pending task that reattaches annotation data whose category links name rows missing from the
 * category table. doTask proceeds only when the annotation manager, its data context, a sync
 * client with a current sync head, and a default category all exist. Otherwise it returns after
 * the debug log line. It then runs two id queries in order, first for annotations and then for
 * categories, and hands each orphan to the default category.
 */
package unnamed;

import core.otFoundation.logging.otLogger;

public class FixOrphanedDataTask extends ComparableObject implements PendingTask {
    public FixOrphanedDataTask() {
    }

    @Override
    public final String TaskName() {
        return "com.melvovio.biblestudy.annotations.fixOrphanedData";
    }

    @Override
    public final void doTask(CancelToken token) {
        otLogger.Instance().LogDebug("Fixing orphaned data for annotations");
        AnnotationManager manager = AnnotationManager.getInstance();
        if (manager != null) {
            ManagedDataContext context = manager.GetManagedDataContext();
            if (context != null) {
                ManagedDataSyncClient syncClient = manager.GetSyncClient();
                if (syncClient != null && syncClient.isSyncHeadCurrent()) {
                    AnnotationCategory defaultCategory = manager.getDefaultCategory();
                    if (defaultCategory != null) {
                        // Annotations whose category no longer exists go to the default category
                        MutableText colorSql = new MutableText(Annotation.colorColumn());
                        // The finished clause reads as the color column NOT IN (SELECT rowid FROM
                        // the category table), and queryIuids returns the matching annotation ids.
                        colorSql.appendString(" NOT IN (SELECT rowid FROM ");
                        colorSql.appendOTString(AnnotationCategory.TableName());
                        colorSql.appendString(")");
                        WhereClause colorClause = new WhereClause(colorSql, null);
                        SelectQuery colorQuery = new SelectQuery();
                        colorQuery.setTableName(Annotation.TableName());
                        colorQuery.whereClause = colorClause;
                        ElementList orphanedAnnotations = context.queryIuids(colorQuery, false);
                        int annotationCount = orphanedAnnotations.items.size();

                        for (int index = 0; index < annotationCount; index++) {
                            // Each id arrives as a LongValue. Null ids and annotations that fail
                            // to load are skipped without stopping the loop.
                            LongValue id = (LongValue) orphanedAnnotations.getItem(index);
                            if (id != null) {
                                Annotation annotation = manager.loadAnnotation(id.value);
                                if (annotation != null) {
                                    defaultCategory.notifyChanged(annotation);
                                }
                            }
                        }

                        // Categories whose parent no longer exists are moved under the default category
                        MutableText categorySql = new MutableText("parent_category_id");
                        categorySql.appendString(" NOT IN (SELECT rowid FROM ");
                        categorySql.appendOTString(AnnotationCategory.TableName());
                        categorySql.appendString(")");
                        WhereClause categoryClause = new WhereClause(categorySql, null);
                        SelectQuery categoryQuery = new SelectQuery();
                        // This query runs against the category table itself, so it finds
                        // categories whose parent_category_id matches no existing category rowid.
                        categoryQuery.setTableName(AnnotationCategory.TableName());
                        categoryQuery.whereClause = categoryClause;
                        ElementList orphanedCategories = context.queryIuids(categoryQuery, false);
                        int categoryCount = orphanedCategories.items.size();

                        for (int index = 0; index < categoryCount; index++) {
                            LongValue id = (LongValue) orphanedCategories.getItem(index);
                            if (id != null) {
                                ManagedDataObject dataObject = manager.loadCategory(id.value);
                                // The default category is excluded so it is never made its own
                                // parent. Every other loaded orphan gets the default's object id
                                // as its parent and is saved immediately.
                                if (dataObject != null && dataObject.GetObjectId() != defaultCategory.GetObjectId()) {
                                    dataObject.putInt64AtColumnNamed("parent_category_id", defaultCategory.GetObjectId());
                                    dataObject.Save();
                                }
                            }
                        }

                    }
                }
            }
        }
    }
}
