/*
 * Supplies the managed workspaces data set: version 1, a schema of four layout tables plus the
 * annotation table, and first-use setup that synchronises that schema inside a transaction. The
 * tables are linked as workspaces to pane groups to content panes to content tabs, each link made
 * of a pair of relation objects. The registry is built once into a static field and reuses table
 * definitions shared through LocationTables, building each one only if it is still null. After a
 * database handle change the schema is synchronised again before the superclass handles the
 * change.
 */
package unnamed;

public class WorkspaceTable extends ManagedDataSet {
    public static WorkspaceTable instance;
    public static TableRegistry dataModel;

    /**
     * The data set is named managed_workspaces with the label Workspaces; the context starts null,
     * so mManagedDataContext must be set before PrepareDatabaseForFirstUse, which uses it without
     * a check.
     */
    public WorkspaceTable() {
        super("managed_workspaces", "Workspaces");
        this.mManagedDataContext = null;
    }

    @Override
    public final int GetExpectedVersion() {
        return 1;
    }

    @Override
    public final TableRegistry GetDataModel() {
        // Built on the first call only; later calls return the same registry even if
        // LocationTables fields have been replaced since.
        if (dataModel == null) {
            dataModel = new TableRegistry();
            // Each shared definition is created here only if LocationTables still holds null; if
            // another class built it first, its columns are used unchanged.
            if (LocationTables.workspacesTable == null) {
                LocationTables.workspacesTable = new TableBuilder("workspaces", true);
                SqlColumn column = new SqlColumn();
                column.columnName = "name";
                column.sqlType = 1;
                column.nullable = false;
                column.unique = false;
                // Each appendColumn call takes the column just filled and returns the next one to
                // fill; the final column is attached with addColumn instead.
                SqlColumn column1 = SchemaHelper.appendColumn(LocationTables.workspacesTable, column);
                column1.columnName = "active";
                column1.sqlType = 1;
                column1.nullable = false;
                column1.unique = false;
                // One default of 0 serves active, bibleView and layoutId, all of them non-null.
                long defaultValue = 0;
                column1.setLongValue(defaultValue);
                SqlColumn column2 = SchemaHelper.appendColumn(LocationTables.workspacesTable, column1);
                column2.columnName = "bibleView";
                column2.sqlType = 1;
                column2.nullable = false;
                column2.unique = false;
                column2.setLongValue(defaultValue);
                SqlColumn column3 = SchemaHelper.appendColumn(LocationTables.workspacesTable, column2);
                column3.columnName = "layoutId";
                column3.sqlType = 2;
                column3.nullable = false;
                column3.unique = false;
                column3.setLongValue(defaultValue);
                LocationTables.workspacesTable.addColumn(column3);
            }
            TableBuilder workspaces = LocationTables.workspacesTable;
            if (LocationTables.paneGroupsTable == null) {
                LocationTables.paneGroupsTable = new TableBuilder("pane_groups", true);
                SqlColumn column = new SqlColumn();
                column.columnName = "parent_id";
                column.sqlType = 2;
                column.nullable = false;
                column.unique = false;
                // In pane_groups every column defaults to -1 except is_vertical, which defaults to
                // 0, and none is nullable.
                column.setLongValue(-1L);
                SqlColumn column1 = SchemaHelper.appendColumn(LocationTables.paneGroupsTable, column);
                column1.columnName = "size";
                // size is the only pane_groups column with sqlType 4, the same type that
                // update_timestamp uses in content_tabs.
                column1.sqlType = 4;
                column1.nullable = false;
                column1.unique = false;
                column1.setLongValue(-1L);
                SqlColumn column2 = SchemaHelper.appendColumn(LocationTables.paneGroupsTable, column1);
                column2.columnName = "index_in_parent";
                column2.sqlType = 2;
                column2.nullable = false;
                column2.unique = false;
                column2.setLongValue(-1L);
                SqlColumn column3 = SchemaHelper.appendColumn(LocationTables.paneGroupsTable, column2);
                column3.columnName = "is_vertical";
                column3.sqlType = 2;
                column3.nullable = false;
                column3.unique = false;
                column3.setLongValue(0);
                LocationTables.paneGroupsTable.addColumn(column3);
            }
            TableBuilder paneGroups = LocationTables.paneGroupsTable;
            if (LocationTables.contentPanesTable == null) {
                LocationTables.contentPanesTable = new TableBuilder("content_panes", true);
                SqlColumn column = new SqlColumn();
                column.columnName = "workspace_id";
                column.sqlType = 2;
                column.nullable = false;
                column.unique = false;
                // workspace_id and active_tab_id default to -1, while content_flags, window_id and
                // window_type default to 0; window_id is the only nullable column of this table.
                column.setLongValue(-1L);
                SqlColumn column1 = SchemaHelper.appendColumn(LocationTables.contentPanesTable, column);
                column1.columnName = "active_tab_id";
                column1.sqlType = 2;
                column1.nullable = false;
                column1.unique = false;
                column1.setLongValue(-1L);
                SqlColumn column2 = SchemaHelper.appendColumn(LocationTables.contentPanesTable, column1);
                column2.columnName = "content_flags";
                column2.sqlType = 2;
                column2.nullable = false;
                column2.unique = false;
                column2.setLongValue(0L);
                SqlColumn column3 = SchemaHelper.appendColumn(LocationTables.contentPanesTable, column2);
                column3.columnName = "window_id";
                column3.sqlType = 2;
                column3.nullable = true;
                column3.unique = false;
                column3.setLongValue(0L);
                SqlColumn column4 = SchemaHelper.appendColumn(LocationTables.contentPanesTable, column3);
                column4.columnName = "window_type";
                column4.sqlType = 2;
                column4.nullable = false;
                column4.unique = false;
                column4.setLongValue(0L);
                LocationTables.contentPanesTable.addColumn(column4);
            }
            TableBuilder contentPanes = LocationTables.contentPanesTable;
            if (LocationTables.contentTabsTable == null) {
                LocationTables.contentTabsTable = new TableBuilder("content_tabs", true);
                SqlColumn column = new SqlColumn();
                column.columnName = "index_in_pane";
                column.sqlType = 2;
                column.nullable = false;
                column.unique = false;
                column.setLongValue(-1L);
                // content_flags here defaults to -1, unlike the 0 of the content_panes column of
                // the same name.
                SqlColumn column1 = SchemaHelper.appendColumn(LocationTables.contentTabsTable, column);
                column1.columnName = "content_flags";
                column1.sqlType = 2;
                column1.nullable = false;
                column1.unique = false;
                column1.setLongValue(-1L);
                SqlColumn column2 = SchemaHelper.appendColumn(LocationTables.contentTabsTable, column1);
                column2.columnName = "update_timestamp";
                column2.sqlType = 4;
                column2.nullable = false;
                column2.unique = false;
                column2.setLongValue(-1L);
                SqlColumn column3 = SchemaHelper.appendColumn(LocationTables.contentTabsTable, column2);
                // instance_name and instance_data are non-null yet get no default value, unlike
                // the columns before them.
                column3.columnName = "instance_name";
                column3.sqlType = 1;
                column3.nullable = false;
                column3.unique = false;
                SqlColumn column4 = SchemaHelper.appendColumn(LocationTables.contentTabsTable, column3);
                column4.columnName = "instance_data";
                column4.sqlType = 1;
                column4.nullable = false;
                column4.unique = false;
                LocationTables.contentTabsTable.addColumn(column4);
            }
            TableBuilder contentTabs = LocationTables.contentTabsTable;
            // The annotations table is the annotation manager's own table definition.
            TableBuilder annotations = (TableBuilder) Annotation.TableModel();

            // workspaces <-> pane groups
            TableRelation workspaceToGroups = new TableRelation(workspaces);
            // Each link is two TableRelation objects that point at each other through parent: the
            // one added to the owning table has linked true, depth 2 and the key column name, and
            // the one added to the child table has linked false and no key column.
            TableRelation groupsToWorkspace = new TableRelation(paneGroups);
            workspaceToGroups.linked = true;
            groupsToWorkspace.linked = false;
            workspaceToGroups.parent = groupsToWorkspace;
            groupsToWorkspace.parent = workspaceToGroups;
            workspaceToGroups.relatedTable = paneGroups;
            // relatedTable always names the opposite table, so each relation knows both ends: the
            // table it was built with and the one it points to.
            groupsToWorkspace.relatedTable = workspaces;
            workspaceToGroups.depth = 2;
            groupsToWorkspace.depth = 0;
            workspaceToGroups.cachedKeyColumn = new OtString("workspace_id");
            workspaces.addRelation(workspaceToGroups);
            paneGroups.addRelation(groupsToWorkspace);

            // pane groups <-> content panes
            TableRelation groupToPanes = new TableRelation(paneGroups);
            // Same pattern one level down, with pane_group_id as the cached key column.
            TableRelation panesToGroup = new TableRelation(contentPanes);
            groupToPanes.linked = true;
            panesToGroup.linked = false;
            groupToPanes.parent = panesToGroup;
            panesToGroup.parent = groupToPanes;
            groupToPanes.relatedTable = contentPanes;
            panesToGroup.relatedTable = paneGroups;
            groupToPanes.depth = 2;
            panesToGroup.depth = 0;
            groupToPanes.cachedKeyColumn = new OtString("pane_group_id");
            paneGroups.addRelation(groupToPanes);
            contentPanes.addRelation(panesToGroup);

            // content panes <-> content tabs
            TableRelation paneToTabs = new TableRelation(contentPanes);
            // Same pattern for tabs with pane_id as the key column, except that the back relation
            // from tabs gets depth 1 where the other two back relations get 0.
            TableRelation tabsToPane = new TableRelation(contentTabs);
            paneToTabs.linked = true;
            tabsToPane.linked = false;
            paneToTabs.parent = tabsToPane;
            tabsToPane.parent = paneToTabs;
            paneToTabs.relatedTable = contentTabs;
            tabsToPane.relatedTable = contentPanes;
            paneToTabs.depth = 2;
            tabsToPane.depth = 1;
            paneToTabs.cachedKeyColumn = new OtString("pane_id");
            contentPanes.addRelation(paneToTabs);
            contentTabs.addRelation(tabsToPane);

            // Five tables are registered, annotations last; no relation links annotations to the
            // layout tables here.
            dataModel.registerTable(workspaces);
            dataModel.registerTable(paneGroups);
            dataModel.registerTable(contentPanes);
            dataModel.registerTable(contentTabs);
            dataModel.registerTable(annotations);
        }
        return dataModel;
    }

    @Override
    public final boolean PrepareDatabaseForFirstUse() {
        // The result of synchronizeSchema is held until endTransaction has run, then returned
        // unchanged.
        this.mManagedDataContext.beginTransaction();
        boolean prepared = this.mManagedDataContext.synchronizeSchema();
        this.mManagedDataContext.endTransaction();
        return prepared;
    }

    @Override
    public final void SyncClientDatabaseHandleChanged() {
        // The schema is synchronised for the new handle before the superclass reacts to the
        // change; the success flag is dropped here.
        PrepareDatabaseForFirstUse();
        super.SyncClientDatabaseHandleChanged();
    }
}
