/*
 * Loads one annotation by row id and gathers the ids of the items linked to it into ids; load sets
 * rowId before calling loadItems, which reads it.
 */
package unnamed;

import java.util.ArrayList;

public class CollectionLoader extends ComparableObject
{
	public final ObjectSet ids = new ObjectSet(new Long[] {});
	public long rowId;
	public static CollectionLoader load(long rowId)
	{
		CollectionLoader item = new CollectionLoader();
		item.rowId = rowId;
		item.loadItems();
		return item;
	}
	public final void loadItems()
	{
		AnnotationManager manager = AnnotationManager.getInstance();
		Annotation annotation = manager.loadAnnotation(rowId);
		// If no annotation exists for rowId, ids stays empty.
		if (annotation != null)
		{
			// These column reads discard their results; only the linked ids below are kept.
			annotation.getInt64AtColumnNamed(Annotation.colorColumn());
			annotation.getAnnotationType();
			annotation.getInt64AtColumnNamed(Annotation.styleColumn());

			ObjectList2 results = annotation.queryLinkedIds();
			for (Long id : (ArrayList<Long>) results.items)
			{
				ids.add(id);
			}
		}
	}
}
