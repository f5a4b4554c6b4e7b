/*
 * Keeps table builders by name under one lock and derives a cached SortSpec for each ordered pair
 * of table names. findOrBuildPair looks up a "primary::secondary" key. On a miss, it scans the
 * primary table's relations for the first one pointing at the secondary table and fills the spec
 * from it. A table must be registered before a pair naming it as primary is requested, because the
 * build starts from getTable(primary).
 */
package unnamed;

public class TableRegistry extends ComparableObject {
    /**
     * Guards all three collections. Java monitors are re-entrant, so getTable can lock again while
     * findOrBuildPair already holds the lock.
     */
    public final Object lock;
    public final TypedMap pairCache;
    public final TypedMap tablesByName;
    public final ElementList observers;
    public TaskNode currentState;

    public final void registerTable(TableBuilder table) {
        synchronized(this.lock) {
            // A table is indexed by the value of its own GetTableName and is also added to the
            // observer list.
            this.tablesByName.put(table.GetTableName().value, table);
            this.observers.add(table);
            return;
        }
    }

    public final SortSpec findOrBuildPair(String primary, String secondary) {
        // Null names return null without touching the cache.
        if (primary == null || secondary == null) {
            return null;
        }

        SortSpec cached;
        synchronized (this.lock) {
            String key = String.format("%1$s::%2$s", primary, secondary);
            cached = (SortSpec) pairCache.getValue(key);
            if (cached == null) {
                SortSpec spec = new SortSpec();
                ObjectList relations = getTable(primary).collectRelations();

                // The spec is cached before it is filled, so every later call for the same key
                // gets this same object. That includes the case where no relation matches and only
                // the two keys are set.
                pairCache.put(key, spec);
                spec.primaryKey = primary;
                spec.secondaryKey = secondary;

                int len = relations.items.size();
                for (int i = 0; i < len; ++i) {
                    TableRelation rel = (TableRelation) relations.getItem(i);
                    if (rel != null) {
                        TableBuilder relTable = rel.relatedTable;
                        // Only the first relation whose related table matches secondary shapes the
                        // spec; null and non-matching relations are skipped.
                        if (relTable != null && relTable.GetTableName().equalsWithCase(secondary, true)) {
                            // For a self-referencing relation, the keys are ordered by
                            // StringUtil.compare. If secondary sorts first, the keys swap and rel
                            // keeps its role; otherwise rel and its parent swap roles. The join
                            // table comes from rel, and the spec sorts descending.
                            if (rel.isSelfReferencing()) {
                                TableRelation other = rel.parent;
                                if (StringUtil.compare(secondary, primary) < 0) {
                                    spec.primaryKey = secondary;
                                    spec.secondaryKey = primary;
                                } else {
                                    TableRelation swapped = rel;
                                    rel = other;
                                    other = swapped;
                                }

                                OtString joinTable = rel.resolveJoinTable();
                                spec.name = joinTable == null ? null : joinTable.value;
                                OtString otherColumn = other.getPrimaryKeyColumn();
                                spec.primarySortColumn = otherColumn == null ? null : otherColumn.value;
                                OtString relColumn = rel.getPrimaryKeyColumn();
                                spec.secondarySortColumn = relColumn != null ? relColumn.value : null;
                                spec.secondaryEnabled = other.resolving;
                                spec.primaryEnabled = rel.resolving;
                                spec.descending = true;
                                spec.ignoreCase = false;
                                spec.nullsFirst = false;
                                return spec;
                            }

                            // A relation that is neither complete nor pending fills its columns
                            // only when unlinked, with no join name and every flag false;
                            // otherwise the spec keeps just its keys.
                            if (!rel.isComplete() && !rel.isPendingLink()) {
                                if (rel.isUnlinked()) {
                                    TableRelation parent = rel.parent;
                                    spec.name = null;
                                    OtString relColumn = rel.getPrimaryKeyColumn();
                                    spec.primarySortColumn = relColumn == null ? null : relColumn.value;
                                    OtString parentColumn = parent.getPrimaryKeyColumn();
                                    spec.secondarySortColumn = parentColumn != null ? parentColumn.value : null;
                                    spec.secondaryEnabled = false;
                                    spec.primaryEnabled = false;
                                    spec.descending = false;
                                    spec.ignoreCase = false;
                                    spec.nullsFirst = false;
                                }
                                return spec;
                            }

                            spec.name = secondary;
                            // A pending link is read from the parent's side: the keys swap and the
                            // join name becomes primary instead of secondary.
                            if (rel.isPendingLink()) {
                                rel = rel.parent;
                                spec.primaryKey = secondary;
                                spec.secondaryKey = primary;
                                spec.name = primary;
                            }

                            OtString relColumn = rel.getPrimaryKeyColumn();
                            spec.primarySortColumn = relColumn == null ? null : relColumn.value;
                            OtString parentColumn = rel.parent.getPrimaryKeyColumn();
                            spec.secondarySortColumn = parentColumn != null ? parentColumn.value : null;
                            spec.secondaryEnabled = rel.resolving;
                            spec.primaryEnabled = false;
                            spec.descending = false;
                            // This test runs on the relation now held in rel, which is the parent
                            // when the branch above ran. It selects ignoreCase true with
                            // nullsFirst false; otherwise nullsFirst is true.
                            if (rel.isPendingLink()) {
                                spec.ignoreCase = true;
                                spec.nullsFirst = false;
                                return spec;
                            }

                            spec.nullsFirst = true;
                            spec.ignoreCase = false;
                            return spec;
                        }
                    }
                }

                return spec;
            }
        }

        return cached;
    }


    /**
     * Unwraps both OtString values; a null wrapper gives null instead of reaching the cache.
     */
    public final SortSpec findPairFor(OtString primary, OtString secondary) {
        return primary != null && secondary != null ?
                findOrBuildPair(primary.value, secondary.value) : null;
    }


    public final TableBuilder getTable(String name) {
        synchronized(this.lock) {
            TableBuilder model = (TableBuilder)this.tablesByName.getValue(name);
            return model;
        }
    }

    /**
     * Returns the registry's own list, so later registrations show through it; the lock covers
     * only the read of the field.
     */
    public final ElementList getObservers() {
        synchronized(this.lock) {
            ElementList elementList = this.observers;
            return elementList;
        }
    }

    public TableRegistry() {
        this.lock = new Object();
        this.pairCache = new TypedMap(SortSpec.class);
        this.tablesByName = new TypedMap(TableBuilder.class);
        this.observers = new ElementList();
        this.currentState = null;
    }
}
