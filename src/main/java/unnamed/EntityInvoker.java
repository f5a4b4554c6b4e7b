package unnamed;

import core.otRelatedContent.entity.RCEntity;

/**
 * Kind 0 loads the cross-reference group of a Long id; any other kind reads the related entities
 * from a MarkerSource.
 */
public final class EntityInvoker implements BiFunction2 {
    public final int kind;
    public final RCEntity entity;

    @Override
    public final Object invoke(Object connection, Object argument) {
        // The connection is cast before the switch, so a wrong type fails on either branch.
        DatabaseConnection db = (DatabaseConnection) connection;
        switch (this.kind) {
            case 0:
                return RCEntity.loadCrossReferences(this.entity, db, (Long) argument);
            default:
                return RCEntity.loadRelated(this.entity, db, (MarkerSource) argument);
        }
    }

    public EntityInvoker(int i, RCEntity entity) {
        this.kind = i;
        this.entity = entity;
    }
}
