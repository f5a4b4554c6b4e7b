/*
 * Lists Bible entities of one type found in the query's verse ranges. The entities provider runs
 * the lookup and calls back into loadForId, which builds each RCEntity from a database connection
 * and an ID and passes along the query provider. LoadData then caps the list with a "more" item.
 */
package core.otRelatedContent.results;

import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.entity.IEntitiesProvider;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.query.IRCQueryProvider;

import java.util.Iterator;

import unnamed.CancelToken;
import unnamed.DatabaseConnection;
import unnamed.ObjectArray;
import unnamed.ObjectList2;

/** List of Bible entities found in the query ranges. */
public class RCEntitySection extends RCSection {

    private IRCQueryProvider mConfig;
    private IEntitiesProvider mProvider;
    private int mEntityType;

    public RCEntitySection(IRCQueryProvider config, IEntitiesProvider provider, int entityType, ObjectArray ranges) {
        // The section title is the plural title of the entity type.
        super(RCEntity.GetPluralTitle(entityType), ranges);
        if (config == null) throw new otArgumentNullException("config");
        if (provider == null) throw new otArgumentNullException("provider");
        mConfig = config;
        mProvider = provider;
        mEntityType = entityType;
    }

    /**
     * Callback target for the entities provider; each entity receives this section's query
     * provider.
     */
    public static RCEntity loadForId(RCEntitySection section, DatabaseConnection c, Long e) {
        return new RCEntity(e, c, section.mConfig);
    }

    /** Loads at most limit items, followed by an RCMoreItem when there are
     * more. */
    @Override
    public ObjectArray LoadData(int limit, CancelToken token) {
        // The token is neither passed on nor checked, so the lookup runs to completion.
        var items = mProvider.GetEntities(
            mEntityType,
            GetVerseRanges(),
            (c, e) -> loadForId(this, (DatabaseConnection) c, (Long) e)
        );
        var list = new ObjectList2(IRCItem.class);
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            var entity = (RCEntity) iterator.next();
            // Same limit+2 cap: with limit 10, once 12 entities are seen, 10 are kept plus an
            // RCMoreItem; exactly 11 are all returned.
            if (list.items.size() == limit + 2) break;
            list.addItem(entity);
        }
        if (list.items.size() == limit + 2) {
            list.items.set(limit, new RCMoreItem(this, limit));
            list.removeAt(limit + 1);
        }
        return list.toTypedList();
    }

}
