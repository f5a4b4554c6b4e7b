/*
 * Groups a product's collection components in a list and in a map keyed by product id, answering
 * lookups by id or by role.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class ProductComponents extends ComparableObject {
    public LibraryProduct product;
    public ObjectList2 components;
    public TypedMap componentMap;
    public ObjectList2 extraComponents;
    public int componentCount;

    public final boolean containsComponent(long productId) {
        // Keys are boxed Long product ids.
        return this.componentMap.map.containsKey(Long.valueOf(productId));
    }

    public final CollectionComponent getComponent(long productId) {
        return (CollectionComponent) this.componentMap.getValue(productId);
    }

    /**
     * Returns the library document of the first component, in list order, whose role equals
     * targetOrder, or null when none matches.
     */
    public final LibraryProduct getComponentProduct(int targetOrder) {
        CollectionComponent match = null;
        ObjectList2 collCompList = this.components;
        for (Object item : collCompList.items) {
            CollectionComponent comp = (CollectionComponent) item;
            if (comp.getRole() == targetOrder) {
                match = comp;
                break;
            }
        }
        if (match == null) return null;

        long productId = match.getInt64AtColumnNamed("component_product_id");
        return otLibrary.getInstance().getDocument(productId);
    }

    public final int getComponentOrder(long productId) {
        // Returns -1 when the product is not a component, else its component_order.
        if (this.componentMap.map.containsKey(Long.valueOf(productId))) {
            CollectionComponent comp = (CollectionComponent) this.componentMap.getValue(productId);
            return (int) comp.getInt64AtColumnNamed("component_order");
        }
        return -1;
    }
}
