/*
 * Builds one table's schema: its name, columns, relations to other builders and queued index
 * statements. A level field routes each added column or relation. Level 1 sends it to the
 * top-level lists, and a level n above 1 sends it to the per-level list at index n - 2, which
 * setLevel creates on demand; levels of 0 or below drop the item. runInLevel wraps a callback at a
 * deeper level and then returns to 1. The link methods add a mirrored relation pair to both
 * builders, each at its builder's current level.
 */
package unnamed;

import core.otFoundation.exception.otException;

import java.util.ArrayList;

public class TableBuilder extends ComparableObject {
    public final boolean prefixTables;
    /**
     * One relation list per level above 1, with index 0 for level 2; it grows in step with
     * levelStack and never shrinks.
     */
    public final ElementList levelRelations;
    public final TaskNode definition;
    /**
     * Holds the level-1 columns.
     */
    public final ElementList relationsAsParent;
    public final ElementList relationsAsChild;
    public int level;
    public final String tableName;

    public final void addRelation(TableRelation relation)
    {
        if (level == 1) {
            relationsAsChild.add(relation);
        } else if (level > 1) {
            // For example, level 3 reads index 1; a slot that is not an ElementList throws
            // otException.
            int listIndex = level - 2;
            ElementList listAt = ComparableObject.asType(levelRelations.getItem(listIndex), ElementList.class);
            if (listAt == null) {
                throw new otException();
            }

            listAt.add(relation);
        }
    }

    public final void runInLevel(int newLevel, Callback op) {
        setLevel(newLevel);
        op.invoke(this);
        // Always returns to 1, not to the level held before the call; if op throws, the level
        // stays at newLevel.
        setLevel(1);
    }

    /**
     * Top-level relations come first, then each level's list in level order; null slots are
     * skipped.
     */
    public final ElementList collectRelations() {
        ElementList result = new ElementList();
        result.addAllList(relationsAsChild);

        for (ElementList item : (ArrayList<ElementList>) levelRelations.items) {
            if (item != null) {
                result.addAllList(item);
            }
        }

        return result;
    }

    public final void setLevel(int newLevel) {
        if (newLevel != level) {
            level = newLevel;
            if (newLevel > 1) {
                while(true) {
                    int listIndex = level - 1;
                    ElementList listForce = levelStack;
                    // Loops until each list has level - 1 entries. From empty, setLevel(3) adds
                    // two lists to each, at indexes 0 and 1, so index 1 exists for level 3. Going
                    // back to a lower level keeps the lists.
                    if (listIndex <= listForce.items.size()) {
                        break;
                    }

                    levelStack.add(new ElementList());
                    ElementList list1 = new ElementList();
                    levelRelations.add(list1);
                }
            }
        }

    }


    public final void addIndex(String... columns) {
        OtString tableName = GetTableName();

        // The index targets the full table name, prefix included, and is only queued in
        // statements.
        CreateIndexQuery index = new CreateIndexQuery(tableName.value, null, columns);
        statements.addItem(index);
    }

    /**
     * One column list per level above 1, indexed like levelRelations; once it is non-empty,
     * addColumn refuses level-1 columns.
     */
    public final ElementList levelStack;
    public final ObjectList2 statements;

    /**
     * Each relation is owned by its own table and points at the other table through relatedTable
     * and at its partner through parent; only the one added to tableB is marked linked.
     */
    public final void linkWith(TableBuilder tableB, int depthA, int depthB) {
        TableRelation relationA = new TableRelation(this);
        TableRelation relationB = new TableRelation(tableB);
        relationA.linked = false;
        relationB.linked = true;
        relationA.parent = relationB;
        relationB.parent = relationA;
        relationA.relatedTable = tableB;
        relationB.relatedTable = this;
        relationA.depth = depthA;
        relationB.depth = depthB;
        this.addRelation(relationA);
        tableB.addRelation(relationB);
    }

    /**
     * Unlike linkWith, both sides are linked; resolving is set only on the other table's side, and
     * a false argument leaves its existing value.
     */
    public final void linkWithOptions(TableBuilder table, int relationDepthA, boolean resolving, int relationDepthB) {
        TableRelation relationA = new TableRelation(this);
        relationA.linked = true;
        relationA.depth = relationDepthA;
        relationA.relatedTable = table;
        TableRelation relationB = new TableRelation(table);
        relationB.linked = true;
        relationB.depth = relationDepthB;
        relationB.relatedTable = this;
        if (resolving) {
            relationB.resolving = true;
        }

        relationA.parent = relationB;
        relationB.parent = relationA;
        this.addRelation(relationA);
        table.addRelation(relationB);
    }
    
    /**
     * This side gets depth 0 and the other side depth 3.
     */
    public final void linkDefault(TableBuilder table) {
        linkWith(table, 0, 3);
    }
    
    public final OtString GetTableName()
    {
        return new OtString(tableName);
    }

    public TableBuilder(String tableName, boolean addPrefix) {
        this.prefixTables = addPrefix;
        // The prefix is empty when addPrefix is true and "zz_" when it is false; the joined name
        // also becomes definition's key.
        String prefix = this.prefixTables ? "" : "zz_";
        this.tableName = OtString.joinVarargs("", prefix, tableName);
        this.relationsAsParent = new ElementList();
        this.relationsAsChild = new ElementList();
        this.levelStack = new ElementList();
        this.levelRelations = new ElementList();
        this.definition = new TaskNode();
        this.definition.key = new OtString(this.tableName);
        this.level = 1;
        this.statements = new ObjectList2(CreateIndexQuery.class);
    }

    public final void addColumn(SqlColumn column) {
        if (this.level == 1) {
            // Once any deeper level has been opened, level-1 columns are rejected with
            // otException.
            if (this.levelStack.items.size() > 0) {
                throw new otException();
            } else {
                this.relationsAsParent.add(column);
            }
        } else if (this.level > 1) {
            int listIndex = this.level - 2;
            ElementList list = ComparableObject.asType(this.levelStack.getItem(listIndex), ElementList.class);
            if (list == null) {
                throw new otException();
            } else {
                list.add(column);
            }
        }
    }

    /**
     * For example, optFlags 5 (bits 1 and 4) gives an indexed, nullable primary key, and 2 gives a
     * plain not-null column.
     */
    public final SqlColumn addColumn(int columnType, int optFlags, String columnName) {
        SqlColumn column = new SqlColumn();
        column.columnName = columnName;
        column.sqlType = columnType;
        // Flag bits: 1 indexed, 2 not null, 4 primary key; nullable is true unless bit 2 is set.
        column.indexed = (optFlags & 1) == 1;
        column.nullable = (optFlags & 2) != 2;
        column.primaryKey = (optFlags & 4) == 4;
        addColumn(column);
        return column;
    }

    public final void addTextColumn(int columnType, String columnName, String defaultValue) {
        NullTextHolder column = addColumn(columnType, 0, columnName);
        OtString defVal = new OtString(defaultValue);
        // The column is added with flags 0, so it is nullable and unindexed, and its nullText
        // becomes defaultValue wrapped in an OtString.
        if (column.nullText != defVal) {
            column.nullText = defVal;
        }
    }

    public final void addLongColumn(int columnType, int optFlags, long defaultValue, String columnName) {
        SqlColumn column = addColumn(columnType, optFlags, columnName);
        column.setLongValue(defaultValue);
    }

    public final void addBoolColumn(int optFlags, String columnName, boolean defaultValue) {
        // Column type 2, with the flag stored as 1 for true and 0 for false.
        SqlColumn column = addColumn(2, optFlags, columnName);
        column.setLongValue(defaultValue ? 1L : 0L);
    }
}
