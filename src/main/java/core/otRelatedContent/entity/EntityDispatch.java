/*
 * Wraps a target object and an integer kind as a ValueSupplier. invoke_2 casts the target to the
 * matching RCEntity type and passes it to one factory: kind 0 calls
 * EntityClassDataProvider.createContent, and any other kind calls EntityXrefsNode.createSections.
 */
package core.otRelatedContent.entity;

import unnamed.ComparableObject;
import unnamed.ValueSupplier;

public final class EntityDispatch implements ValueSupplier {

    public final int kind;
    public final ComparableObject target;

    public EntityDispatch(ComparableObject target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke_2() {
        switch (kind) {
            case 0:
                return RCEntity.EntityClassDataProvider.createContent(
                        (RCEntity.EntityClassDataProvider) target);
            default:
                return RCEntity.EntityXrefsNode.createSections(
                        (RCEntity.EntityXrefsNode) target);
        }
    }
}
