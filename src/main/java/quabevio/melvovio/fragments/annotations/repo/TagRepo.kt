/*
 * Wraps the annotation manager for user tags: it loads, creates, deletes, renames and lists them,
 * links or unlinks them on annotations, and builds search-filtered, sorted tag lists with a
 * Compose selection flag per tag. filterAndSortTags builds on getAllTags, and both selection
 * builders build on filterAndSortTags. Unlinking removes the link rows directly from the
 * highlighter table and posts an "annotation_changed" notification when any row is removed.
 */
package quabevio.melvovio.fragments.annotations.repo

import androidx.compose.runtime.mutableStateOf
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTagSelection
import core.otFoundation.application.otNotificationCenter
import java.util.Collections
import unnamed.Annotation
import unnamed.CollectionLoader
import unnamed.ComparableObject
import unnamed.AnnotationManager
import unnamed.OtString
import unnamed.ElementList
import unnamed.LongValue
import unnamed.ManagedDataListCache
import unnamed.MutableText
import unnamed.ItemList
import unnamed.SelectQuery
import unnamed.UserTagsTable
import unnamed.WhereClause

object TagRepo {

    fun getTag(tagId: Long): UserTagsTable? {
        // -1 stands for no tag and returns null without asking the manager.
        return if (tagId != -1L) {
            AnnotationManager.getInstance().loadTag(tagId)
        } else null
    }

    fun deleteTag(tag: UserTagsTable?) {
        tag?.let { annotationTag ->
            AnnotationManager.getInstance().deleteTag(annotationTag)
        }
    }

    /**
     * Creates the tag; the new tag is not returned.
     */
    fun createTag(tagName: String) {
        AnnotationManager.getInstance().createTag(OtString(tagName))
    }

    /**
     * A null annotation is ignored; otherwise the link is made first and then persisted by Save.
     */
    fun addTagToAnnotation(annotation: Annotation?, tag: UserTagsTable) {
        if (annotation == null) return
        annotation.linkHighlight(tag)
        annotation.Save()
    }

    fun removeTagFromAnnotation(annotation: Annotation?, tag: UserTagsTable) {
        if (annotation == null) return
        // The highlighter schema is loaded before its table and column names are read below.
        Annotation.loadHighlighterSchema()
        tag.let {
            annotation.dataModel?.let { dataModel ->
                val select = SelectQuery()
                select.setTableName(Annotation.highlighterTableName)

                // The clause reads "<annotation id column> = ? AND <highlighter id column> = ? ".
                // The two ids are added to whereArgs in that same order so they match the
                // placeholders.
                val whereText = MutableText(Annotation.annotationIdColumn)
                whereText.appendString(" = ? AND ")
                whereText.appendOTString(Annotation.highlighterIdColumn)
                whereText.appendString(" = ? ")

                val whereArgs = ItemList()
                whereArgs.addId(annotation.GetObjectId())
                whereArgs.addId(tag.GetObjectId())
                select.whereClause = WhereClause(whereText, whereArgs)

                dataModel.GetManagedDataContext()?.let { mdc ->
                    val dbResults = mdc.queryIuids(select, false)
                    var success = false

                    // Every matching row id is removed, each under a lock on the database. success
                    // becomes true if at least one removal reports true, and stays false when
                    // there is no database.
                    for (i in 0 until dbResults.items.size) {
                        val itemIuid = ComparableObject.asType(dbResults.getItem(i.toLong()), LongValue::class.java)
                        itemIuid?.let {
                            // the row is deleted while the database is locked
                            val database = mdc.database
                            // A row counts as removed only if a database was present and
                            // removeObject reported success.
                            val removed = if (database != null) {
                                synchronized(database) {
                                    mdc.removeObject(Annotation.highlighterTableName, it.value)
                                }
                            } else {
                                false
                            }
                            if (removed) {
                                success = true
                            }
                        }
                    }

                    // The notification goes out only when a row was removed, and its
                    // CollectionLoader carries the annotation id as rowId.
                    if (success) {
                        val annotationId = annotation.GetObjectId()
                        tag.GetObjectId()
                        val changeInfo = CollectionLoader()
                        changeInfo.rowId = annotationId
                        changeInfo.loadItems()
                        otNotificationCenter.Instance().PostNotification(annotation, "annotation_changed", changeInfo)
                    }
                }
            }
        }
        // Save runs even when nothing was removed or the annotation has no data model.
        annotation.Save()
    }

    fun getAllTags(): List<UserTagsTable> {
        val dataModel = AnnotationManager.getInstance()
        val userTagsListCache = ElementList()

        val mdl = ManagedDataListCache(dataModel, UserTagsTable.TableName())
        // The format yields the column expression "name COLLATE NOCASE".
        mdl.setColumns(String.format("%1\$s COLLATE NOCASE", "name"))

        mdl.markDirty()

        // Each row id from every group of the cache is wrapped into a UserTagsTable bound to the
        // manager, and null items are skipped.
        for (i in 0 until mdl.count) {
            val itemCount = mdl.getItemCount(i.toLong())
            for (j in 0 until itemCount) {
                val item = mdl.getItem(i.toLong(), j.toLong())
                item?.let {
                        userTagsListCache.add(UserTagsTable(item.value, dataModel))
                }
            }
        }
        return userTagsListCache.filterIsInstance<UserTagsTable>()
    }

    fun filterAndSortAnnotationsTagSelections(annotations: List<Annotation?>, searchText: String): List<AnnotationTagSelection> {
        val commonTagIds = mutableSetOf<Long>()
        annotations.forEach { annotation ->
            annotation?.let {
                commonTagIds.addAll(it.getLinkedObjects()!!.items.map { item ->
                    (item as UserTagsTable).GetObjectId()
                })
            }
        }

        val allTags = filterAndSortTags(searchText)
        // Every selection starts unselected, whatever tags the annotations carry.
        return allTags.map { annotationUserTag ->
            AnnotationTagSelection(annotationUserTag, mutableStateOf(false))
        }
    }

    fun filterAndSortAnnotationTagSelections(annotation: Annotation?, searchText: String): List<AnnotationTagSelection> {
        // A null annotation gives a null set, so every selection starts unselected. Otherwise a
        // tag is selected when its id is among the annotation's linked tags.
        val commonTagIds = annotation?.getLinkedObjects()?.items?.map { item ->
            (item as UserTagsTable).GetObjectId()
        }?.toMutableSet()

        val allTags = filterAndSortTags(searchText)
        return allTags.map { annotationUserTag ->
            AnnotationTagSelection(annotationUserTag, mutableStateOf(commonTagIds?.contains(annotationUserTag.GetObjectId()) == true))
        }
    }

    fun filterAndSortTags(searchText: String): List<UserTagsTable> {
        var allTags = getAllTags()

        // A blank search keeps every tag. Otherwise a tag stays when its name contains the text,
        // ignoring case, and tags with no name are dropped.
        if (searchText.isNotBlank()) {
            val filtered = mutableListOf<UserTagsTable>()
            for (tag in allTags) {
                tag.getStringAtColumnNamed("name")?.value?.let { tagName ->
                    if (tagName.contains(searchText, ignoreCase = true)) {
                        filtered.add(tag)
                    }
                }
            }
            allTags = filtered
        }
        Collections.sort(allTags, AnnotationUserTagComparator())

        return allTags
    }

    fun changeTagName(tag: UserTagsTable, newName: String) {
        var name = OtString(newName)

        // Names longer than 255 characters are cut to their first 255, so a 300-character name is
        // stored as its first 255. Save then persists the tag.
        if (name.value.length > 255) {
            name = name.substring(0, 255)
            tag.putStringAtColumnNamed("name", name)
        } else {
            tag.putStringAtColumnNamed("name", name)
        }
        tag.Save()
    }
}
