/*
 * Stores a reading-plan template in a per-template SQLite database as the parser base class
 * reports events. onTemplateInfo fetches web metadata that overrides XML values, opens the
 * database, creates its tables and writes the template row; it must run before the other handlers,
 * which write through database and pendingPlan. Each day's assignments are inserted by
 * createAssignment and tied to a day row in onPlanDayEnd, locations go to assignment_locations and
 * sessions to template_sessions. parseTemplate checks every assignment's begin and end after the
 * base parse.
 */
package unnamed;

import core.otBook.dailyReading.templateParser.otReadingTemplateParserException;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

import java.util.ArrayList;

public class ReadingTemplateParser extends ReadingTemplateParserBase
{
    /**
     * Set only by onTemplateInfo; null until then, or when the database file could not be opened.
     */
    public TemplateDatabaseSchema database = null;
    /**
     * Web copy of the template, fetched by template id in onTemplateInfo and read for its metadata
     * fields.
     */
    public ReadingPlanTemplate webTemplate = null;

    @Override
    public final void onParseComplete()
    {
        // Counts session rows first; the count lands in sessionCount through the ResultHandler.
        String sql = String.format("SELECT COUNT(*) FROM %1$s", "template_sessions");
        LongValue sessionCount = new LongValue(0L);
        database.Query(sql, new ResultHandler(sessionCount, 7));

        if (sessionCount.value > 0) {
            // Expands to SELECT id, day_of_month, month FROM template_days ORDER BY day_of_month,
            // month, day_number; each row is handed back to this parser through the dispatcher.
            sql = String.format("SELECT %1$s, %2$s, %3$s FROM %4$s ORDER BY %2$s, %3$s, %5$s", "id", "day_of_month", "month", "template_days", "day_number");
            database.Query(sql, new ActionDispatcher(this, 20));
        }
    }

    @Override
    public final void parseTemplate(final DatabaseStore inputStore)
    {
        try {
            // The base class does the actual parse; the loop below only checks the days it left in
            // pendingPlan.
            super.parseTemplate(inputStore);

            // Validate the locations of every reading assignment
            ArrayList items = this.pendingPlan.getDayNumberIds().items;
            int length = items.size();
            for (int i = 0; i < length; i += 1) {

                TemplateDay day = (TemplateDay)items.get(i);
                ArrayList assignments = day.getAssignments().items;
                int assignmentLength = assignments.size();

                for (int assignment = 0; assignment < assignmentLength; assignment++) {
                    DailyReadingAssignment a = (DailyReadingAssignment)assignments.get(assignment);
                    ReadingLocation start = a.getStartLocationHandle().GetLocation();
                    ReadingLocation end = a.getEndLocation();

                    // Both ends must exist; the order check applies only when both are verse
                    // locations, so other location kinds pass without it.
                    if (start != null && end != null) {
                        otVerseLocation startLocation = start.getVerseLocation();
                        otVerseLocation endLocation = end.getVerseLocation();
                        if (startLocation != null && endLocation != null) {
                            // A positive comparison means start lies after end, e.g. a start at
                            // verse 10 and an end at verse 3 of the same chapter.
                            if (startLocation.compareLocation(endLocation) > 0) {
                                throw new otReadingTemplateParserException(String.format("Start verse > end verse for day %1$d", day.getDayNumber()));
                            }
                        }
                    } else {
                        throw new otReadingTemplateParserException(String.format("Missing begin or end location for day %1$d", day.getDayNumber()));
                    }
                }
            }

        } catch(otReadingTemplateParserException ex0) {
            // A template exception thrown above, by the base parse or by this validation, is
            // caught here and not rethrown; the handler looks up the database file by its path in
            // app data and calls exists on it.
            OtString databasePath = null;
            if (this.database != null) {
                databasePath = this.database.getDatabaseFilePath();
            }
            DatabaseStore database = BaseRecord.asType(databasePath != null ? AppServices.getAppData().GetItemFromPath(databasePath.value) : null, DatabaseStore.class);
            if (database != null) {
                database.exists();
            }
        }
    }

    @Override
    public final VerseAssignment findSectionById(long sectionId)
    {
        // Returns a section only for an id already present in assignment_locations; otherwise
        // null.
        if (this.database.rowExists(sectionId, "assignment_locations")) {
            return new VerseAssignment(sectionId, this.database);
        }

        return null;
    }

    @Override
    public final VerseAssignment findSectionByLocation(Location2 readingLocation)
    {
        TemplateDatabaseSchema db = this.database;
        SettingsMap row = new SettingsMap();
        // The location's own id becomes the row id, so the returned section shares it.
        row.putId(readingLocation.getLocationId(), "id");
        otVerseLocation verseLocation = BaseRecord.asType(readingLocation, otVerseLocation.class);

        // Verse locations are stored by book, chapter and verse; any other location by product id
        // and anchor.
        if (verseLocation != null) {
            row.putId(verseLocation.book, "book");
            row.putId(verseLocation.chapter, "chapter");
            row.putId(verseLocation.verse, "verse");
        } else {
            row.putId(readingLocation.productId, "product_id");
            row.putValue("anchor", readingLocation.anchor);
        }

        long rowId = db.insertRow(row, "assignment_locations");
        // insertRow's result is only tested for success; the section is built from the id held in
        // the row.
        if (rowId > 0) {
            return new VerseAssignment(row.getId(), db);
        }

        return null;
    }

    @Override
    public final void onTemplateInfo()
    {
        otLogger.Instance().LogInfo("Fetching web template data...");
        this.webTemplate = ReadingPlanTemplate.fetchTemplate(0, this.templateId);

        // Each of the five fields follows one rule: a non-empty web value replaces the XML value,
        // with a log line when the two differ, while a missing or empty web value keeps the XML
        // value and is logged.
        String title = this.webTemplate.resolvePath("title");
        if (title != null && title.length() != 0) {
            if (this.title != null && !this.title.equalsWithCase(title, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML title '%1$s' with web title '%2$s'", this.title.value, title));
            }
            this.title = null;
            this.title = new OtString(title);
        } else {
            otLogger.Instance().LogInfo("No title found in web template data");
        }

        String description = this.webTemplate.resolvePath("description");
        if (description != null && description.length() != 0) {
            if (this.description != null && !this.description.equalsWithCase(description, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML description '%1$s' with web description '%2$s'", this.description.value, description));
            }
            this.description = null;
            this.description = new OtString(description);
        } else {
            otLogger.Instance().LogInfo("No description found in web template data");
        }

        String author = this.webTemplate.resolvePath("author");
        if (author != null && author.length() != 0) {
            if (this.author != null && !this.author.equalsWithCase(author, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML author '%1$s' with web author '%2$s'", this.author.value, author));
            }
            this.author = null;
            this.author = new OtString(author);
        } else {
            otLogger.Instance().LogInfo("No author found in web template data");
        }

        String publisher = this.webTemplate.resolvePath("publisher");
        if (publisher != null && publisher.length() != 0) {
            // The web field publisher is stored in source, which is what the reading_templates row
            // writes as its source column.
            if (this.source != null && !this.source.equalsWithCase(publisher, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML publisher '%1$s' with web publisher '%2$s'", this.source.value, publisher));
            }
            this.source = null;
            this.source = new OtString(publisher);
        } else {
            otLogger.Instance().LogInfo("No publisher found in web template data");
        }

        String copyright = this.webTemplate.resolvePath("copyright");
        if (copyright != null && copyright.length() != 0) {
            if (this.copyright != null && !this.copyright.equalsWithCase(copyright, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML copyright '%1$s' with web copyright '%2$s'", this.copyright.value, copyright));
            }
            this.copyright = null;
            this.copyright = new OtString(copyright);
        } else {
            otLogger.Instance().LogInfo("No copyright found in web template data");
        }

        // Open the template database in the user data store
        OtString path = OtString.format("readingtemplate_%1$d.sqlite", this.templateId);
        TemplateDatabaseSchema db = new TemplateDatabaseSchema();

        FileEntry2 dbFile = ((FileDirectory)AppServices.getUserData()).openFile(2, path.value);
        if (dbFile != null && db.openDatabase(dbFile, 2)) {
            SqliteDatabaseBackup store = db.database.GetDatabaseHandle();

            try {
                store.Execute("PRAGMA encoding='UTF-16le'");
                store.Execute("PRAGMA journal_mode=DELETE");

                db.createReadingTemplatesTable();
                db.createTemplateDaysTable();
                db.createTemplateAssignmentsTable();
                db.createAssignmentLocationsTable();
                db.createTemplateSessionsTable();
                db.createTemplateBiblesTable();

            } finally {

                // The handle is disposed in finally, so it is released even when a table creation
                // throws.
                if (store != null) {
                    store.Dispose();
                }
            }

            database = db;
        } else {
            database = null;
        }

        SettingsMap row = new SettingsMap();
        row.putId(this.templateId, "id");
        row.putValue("title", this.title);
        row.putValue("title_abbr", abbrTitle);
        row.putId(categoryId, "category_id");
        row.putValue("author", this.author);
        row.putValue("source", this.source);
        row.putValue("source_contact", sourceContact);
        row.putValue("copyright", this.copyright);
        row.putId(created, "creation_date");
        row.putId(modified, "modified_date");
        row.putId(revision, "revision_number");
        row.putValue("template_type", this.type);
        row.putId(difficulty, "difficulty");
        row.putValue("description", this.description);
        row.putId(productId, "product_id");

        TemplateDatabaseSchema managedStore = database;
        TemplateTitleComparator sorter = ReadingTemplate.comparator;
        managedStore.insertRow(row, "reading_templates");

        long rowId = row.getId();
        // pendingPlan is what parseTemplate later walks to validate the days.
        this.pendingPlan = new ReadingTemplate(rowId, managedStore);

        // Each preferred Bible gets its own template_bibles row linking its product id to the
        // template id.
        for (Long docId : (ArrayList<Long>) this.preferredBibles.items) {
            SettingsMap bibleRow = PathBuilderUtils.newLongStringValue(docId, "product_id");
            bibleRow.putId(this.templateId, "template_id");
            database.insertRow(bibleRow, "template_bibles");
        }

        if (this.pendingPlan == null) {
            throw new otReadingTemplateParserException("There was an error creating a new managed reading template");
        }
    }

    @Override
    public final DailyReadingAssignment createAssignment(long assignmentId, long startLocationId, long endLocationId, int position, String assignmentTitle)
    {
        // The caller supplies the assignment id, and position is stored as assignment_order.
        SettingsMap row = PathBuilderUtils.newLongStringValue(assignmentId, "id");

        row.putId(startLocationId, "start_location_id");
        row.putId(endLocationId, "end_location_id");
        row.putId((long)position, "assignment_order");

        // A null title leaves the column unset.
        if (assignmentTitle != null) {
            row.putText("title", assignmentTitle);
        }

        DailyReadingAssignment assignment = null;
        TemplateDatabaseSchema database = this.database;
        long rowId = database.insertRow(row, "template_assignments");

        // Only a positive insert result counts as success; anything else ends in the otException
        // below, which names the current day number.
        if (rowId > 0) {
            rowId = row.getId();
            assignment = new DailyReadingAssignment(rowId, database);
        }

        if (assignment == null) {
            throw new otException(String.format("Failed to create a reading template assigmment for day number %1$d", this.dayNumber));
        }

        return assignment;
    }

    @Override
    public final void onPlanDayEnd()
    {
        // Should be at least 1 assignment
        ObjectList2 container = this.assignments;
        ArrayList items = container.items;
        int length = items.size();

        // A day without assignments is rejected before any row is written.
        if (length == 0) {
            throw new otReadingTemplateParserException("Reading Template Day Assignment Tag Not Found");
        }

        long dayId = 0;
        // The day id is chained from every assignment id in list order, starting from seed 0, so
        // it comes from the day's assignments rather than from the day number.
        for (int i = 0; i < length; i += 1) {
            DailyReadingAssignment assignment = (DailyReadingAssignment)container.get(i);
            dayId = HashUtil.hashLong(assignment.assignmentId, dayId);
        }

        SettingsMap row = PathBuilderUtils.newLongStringValue(dayId, "id");
        row.putValue("description", this.dayDescription);
        row.putId((long)this.dayNumber, "day_number");
        row.putId(this.templateId, "reading_template_id");

        // Calendar fields are written only when both day and month are positive, and year only on
        // top of those; e.g. day 5, month 3, year 0 stores day_of_month 5 and month 3 with no
        // year.
        if (this.day > 0 && this.month > 0) {
            row.putId((long)this.day, "day_of_month");
            row.putId((long)this.month, "month");

            if (this.year > 0) {
                row.putId((long)this.year, "year");
            }
        }

        TemplateDatabaseSchema database = this.database;
        long rowId = database.insertRow(row, "template_days");
        TemplateDay day = null;

        if (rowId > 0) {
            rowId = row.getId();
            day = new TemplateDay(rowId, database);
        }
        if (day == null) {
            throw new otException(OtString.format("Failed to create a reading template day number %1$d", this.dayNumber));
        }

        // This second pass links each assignment to the new day, both in its cached field and in
        // its template_day_id column; a day id that is not positive skips the linking.
        for (int i = 0; i < length; i++) {
            DailyReadingAssignment assignment = (DailyReadingAssignment)container.get(i);

            if (dayId > 0) {
                assignment.cachedTemplateDayId = dayId;
                SqliteDataContext store = assignment.store.database;
                if (store != null) {
                    store.PutInt64InColumn(assignment.assignmentId, "template_assignments", "template_day_id", dayId);
                }
            }
        }
    }

    @Override
    public final void addSession(OtString sessionName)
    {
        // Each call inserts a new session row holding only its name.
        SettingsMap session = new SettingsMap();
        session.putValue("session_name", sessionName);
        this.database.insertRow(session, "template_sessions");
    }

}
