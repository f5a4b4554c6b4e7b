package unnamed;

/**
 * The database of one reading-plan template (readingtemplate_&lt;id&gt;.sqlite): the template row,
 * its days, the assignments of each day, the locations they start and end at, the reading
 * sessions and the preferred Bibles. Older template files lack some tables and columns; the
 * has... flags say what the opened file holds.
 */
public final class TemplateDatabaseSchema extends ComparableObject implements DisposableHandle2 {
    /** The opened template database; null until openDatabase succeeds. */
    public SqliteDataContext database;
    /** The same database as an entity store. */
    public DatabaseConnection connection;
    public DatabaseStore file;

    public boolean hasYearColumn;
    public boolean hasAnchorColumn;
    public boolean hasProductIdColumn;
    public boolean hasBiblesTable;
    public boolean hasSessionsTable;

    /** Opens the file with the given open flags and reads which tables and columns it has. */
    public boolean openDatabase(DatabaseStore file, int flags) {
        SqliteDataContext context = new SqliteDataContext(file);
        if (!context.Open(flags)) {
            context.Close();
            return false;
        }
        this.file = file;
        this.database = context;
        this.connection = context;
        refreshSchemaFlags();
        return true;
    }

    private void refreshSchemaFlags() {
        this.hasYearColumn = columnExists("template_days", "year");
        this.hasAnchorColumn = columnExists("assignment_locations", "anchor");
        this.hasProductIdColumn = columnExists("reading_templates", "product_id");
        this.hasBiblesTable = tableExists("template_bibles");
        this.hasSessionsTable = tableExists("template_sessions");
    }

    private boolean tableExists(String table) {
        Long count = (Long) this.database.Query("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new ObjectArray(Object.class, new Object[] {table}), SqliteDataContext.ScalarInt64);
        return count != null && count > 0;
    }

    private boolean columnExists(String table, String column) {
        Long count = (Long) this.database.Query("SELECT count(*) FROM pragma_table_info(?) WHERE name = ?",
                new ObjectArray(Object.class, new Object[] {table, column}), SqliteDataContext.ScalarInt64);
        return count != null && count > 0;
    }

    public OtString getDatabaseFilePath() {
        return this.file == null ? null : new OtString(this.file.getPath());
    }

    public boolean createReadingTemplatesTable() {
        return create("CREATE TABLE IF NOT EXISTS reading_templates (id INTEGER PRIMARY KEY, title TEXT, title_abbr TEXT, "
                + "category_id INTEGER, author TEXT, source TEXT, source_contact TEXT, copyright TEXT, creation_date INTEGER, "
                + "modified_date INTEGER, revision_number INTEGER, template_type TEXT, difficulty INTEGER, description TEXT, "
                + "product_id INTEGER)");
    }

    public boolean createTemplateDaysTable() {
        return create("CREATE TABLE IF NOT EXISTS template_days (id INTEGER PRIMARY KEY, description TEXT, day_number INTEGER, "
                + "reading_template_id INTEGER, day_of_month INTEGER, month INTEGER, year INTEGER, session_id INTEGER)");
    }

    public boolean createTemplateAssignmentsTable() {
        return create("CREATE TABLE IF NOT EXISTS template_assignments (id INTEGER PRIMARY KEY, start_location_id INTEGER, "
                + "end_location_id INTEGER, assignment_order INTEGER, title TEXT, template_day_id INTEGER)");
    }

    public boolean createAssignmentLocationsTable() {
        return create("CREATE TABLE IF NOT EXISTS assignment_locations (id INTEGER PRIMARY KEY, book INTEGER, chapter INTEGER, "
                + "verse INTEGER, product_id INTEGER, anchor TEXT)");
    }

    public boolean createTemplateSessionsTable() {
        return create("CREATE TABLE IF NOT EXISTS template_sessions (id INTEGER PRIMARY KEY, session_name TEXT)");
    }

    public boolean createTemplateBiblesTable() {
        return create("CREATE TABLE IF NOT EXISTS template_bibles (product_id INTEGER, template_id INTEGER)");
    }

    private boolean create(String sql) {
        boolean created = this.database != null && this.database.Execute(sql);
        if (created) {
            refreshSchemaFlags();
        }
        return created;
    }

    /** Inserts the row; returns its row id, or 0 or less when the insert failed. */
    public long insertRow(SettingsMap row, String table) {
        return this.database == null ? -1L : this.database.Insert(table, row);
    }

    /** The text in the column of the row, or null when there is none. */
    public OtString lookupStringColumn(String column, long rowId, String table) {
        String value = this.database == null ? null : this.database.GetStringForColumn(rowId, table, column);
        return value == null ? null : new OtString(value);
    }

    public boolean rowExists(long rowId, String table) {
        if (this.database == null) {
            return false;
        }
        // the table name is one of this schema's fixed names; the id goes in as a parameter
        Long count = (Long) this.database.Query("SELECT count(*) FROM " + table + " WHERE id = ?",
                new ObjectArray(Object.class, new Object[] {rowId}), SqliteDataContext.ScalarInt64);
        return count != null && count > 0;
    }

    public boolean hasRecord(long rowId, String table) {
        return rowExists(rowId, table);
    }

    /** Runs the query and hands each row to the handler (row by row when it takes rows). */
    public Object Query(String sql, Object handler) {
        if (handler instanceof PairConsumer) {
            this.database.Query(sql, (PairConsumer) handler);
            return null;
        }
        return this.database.Query(sql, (BiFunction2) handler);
    }

    @Override
    public void Dispose() {
        if (this.database != null) {
            this.database.Close();
            this.database = null;
            this.connection = null;
        }
    }
}
