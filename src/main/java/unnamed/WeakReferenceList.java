/*
 * Keeps weak references to listeners so that listing them does not keep them alive. One lock
 * guards the reference list. Because Java monitors are reentrant, addIfAbsent can call
 * getLiveObjects and addReference while holding it.
 */
package unnamed;

public final class WeakReferenceList extends ComparableObject {
    public final Class type;
    public final Object lock = new Object();

    public WeakReferenceList(Class type) {
        this.type = type;
        this.references = new ObjectList2(WeakFileHolder.class);
    }

    /**
     * Null is ignored. Duplicates are found by identity among live objects, so two equal but
     * distinct listeners are both kept.
     */
    public final void addIfAbsent(Listener listener) {
        if(listener == null) {
            return;
        }

        synchronized(this.lock) {
            ObjectList2 liveObjects = getLiveObjects();
            int index = 0;

            for(int size = liveObjects.items.size(); index < size; ++index) {
                if(liveObjects.get(index) == listener) {
                    return;
                }
            }

            this.addReference(listener);
        }
    }

    public final void addReference(Object listener) {
        synchronized(this.lock) {
            this.references.addItem(new WeakFileHolder((Listener)listener));
        }
    }

    // Collects the still-referenced objects and drops references that were cleared
    public final ObjectList2 getLiveObjects() {
        ObjectList2 liveObjects = new ObjectList2(this.type);
        synchronized(this.lock) {
            for(int index = 0; index < this.references.items.size(); ++index) {
                Object target = ((WeakFileHolder)this.references.get((long)index)).reference.get();
                if(target != null) {
                    liveObjects.addItem(target);
                } else {
                    // Stepping the index back after a removal makes the loop recheck the slot that
                    // the next reference shifts into. With [a, cleared, b], index 1 is removed and
                    // b is then checked at index 1.
                    this.references.removeAt((long)index);
                    --index;
                }
            }
        }

        return liveObjects;
    }

    public final void removeReference(Object target) {
        synchronized(this.lock) {
            for(int index = 0; index < this.references.items.size(); ++index) {
                // Removes every reference to target, not just the first. Passing null removes all
                // cleared references.
                if(((WeakFileHolder)this.references.get((long)index)).reference.get() == target) {
                    this.references.removeAt((long)index);
                    --index;
                }
            }
        }

    }

    public final ObjectList2 references;
}
