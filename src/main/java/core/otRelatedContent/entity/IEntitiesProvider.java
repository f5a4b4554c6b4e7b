package core.otRelatedContent.entity;

import unnamed.BiFunction2;
import unnamed.Listener;
import unnamed.ObjectArray;

/**
 * Looks up entities by type and id list, optionally filtered by a predicate.
 */
public interface IEntitiesProvider extends Listener
{
	/**
	 * Determines the number of entities that match a criteria.
	 */
	int CountEntities(int entityType, ObjectArray entityIds);

	ObjectArray GetEntities(int entityType, ObjectArray entityIds);

	ObjectArray GetEntities(int entityType, ObjectArray entityIds, BiFunction2 predicate);

	RCEntity GetEntity(long entityId);
}
