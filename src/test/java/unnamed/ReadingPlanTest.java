package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;
import core.otBook.location.otVerseLocation;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A reading template written as XML is imported, installed and started as a plan; marking its
 * readings done moves the plan from day to day until it is complete.
 */
@RunWith(AndroidJUnit4.class)
public class ReadingPlanTest {

    private static final String DAYS = "  <otPlanDay day=\"1\"><otDayAssignment begin=\"43.1.1\" end=\"43.1.18\"/></otPlanDay>\n"
            + "  <otPlanDay day=\"2\"><otDayAssignment begin=\"43.2.1\" end=\"43.2.12\"/>"
            + "<otDayAssignment begin=\"43.3.1\" end=\"43.3.21\"/></otPlanDay>\n";

    private static String template(long id, String days) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<otReadingTemplate>\n"
            + " <otTemplateInfo>\n"
            + "  <otTemplateId>" + id + "</otTemplateId>\n"
            + "  <otTemplateTitle>Gospel of John</otTemplateTitle>\n"
            + "  <otTemplateRevision>3</otTemplateRevision>\n"
            + " </otTemplateInfo>\n"
            + " <otReadingPlan>\n" + days + " </otReadingPlan>\n"
            + "</otReadingTemplate>\n";
    }

    /** Imports the XML as the support command's scan does; gives the database it wrote, if any. */
    private static DatabaseStore importTemplate(long id, String days) throws Exception {
        FileDirectory userData = (FileDirectory) AppServices.getUserData();
        String name = "readingtemplate_" + id;
        Files.write(new File(userData.dir, name + ".xml").toPath(), template(id, days).getBytes(StandardCharsets.UTF_8));
        DailyReadingManager manager = DailyReadingManager.getInstance();
        manager.xmlImportEnabled = true;
        manager.FileFound(userData.getFile(name + ".xml"), 0);
        manager.xmlImportEnabled = false;
        return userData.getFile(name + ".sqlite");
    }

    /** Imports the template and installs the database the import wrote. */
    private static ReadingTemplate installTemplate(long id) throws Exception {
        DailyReadingManager manager = DailyReadingManager.getInstance();
        DatabaseStore database = importTemplate(id, DAYS);
        assertNotNull(database);
        // the importer writes UTF-16; the start's database optimization moves it to UTF-8, which
        // the plans database needs to attach it
        assertTrue(SqliteDatabase.needsEncodingMigration(database));
        assertTrue(SqliteDatabase.migrateEncodingToUtf8(database, null));
        manager.installTemplateFile(database, false);
        return (ReadingTemplate) manager.findTemplateById(id);
    }

    private static void complete(ReadingPlanRecord plan, TemplateDay day, int index) {
        ((DailyReadingAssignment) day.getAssignments().get(index)).markCompleted(plan, true);
    }

    /** Day-to-day progress is ReadingPlanProgressTest's; this is the plan's name and its end. */
    @Test
    public void anUnnamedPlanTakesTheTemplateTitleAndEndsWhenEveryDayIsRead() throws Exception {
        ReadingTemplate template = installTemplate(9001L);
        assertEquals(3L, template.getRevisionNumber());
        ReadingPlanRecord plan = ReadingPlanRecord.create(new OtString(""), template);
        assertEquals("Gospel of John", plan.getStringAtColumnNamed("name").value);

        complete(plan, (TemplateDay) plan.findNextReadingDay(), 0);
        assertEquals(1, plan.countMissedDays());
        TemplateDay last = (TemplateDay) plan.findNextReadingDay();
        complete(plan, last, 1);
        assertFalse(plan.isCompleted());
        complete(plan, last, 0);
        assertEquals(0, plan.countMissedDays());
        assertTrue(plan.isCompleted());
        assertNull(plan.findNextReadingDay());
    }

    @Test
    public void aDailyGoalTellsHowFarBehindThePlanIs() throws Exception {
        ReadingPlanRecord plan = ReadingPlanRecord.create(new OtString("Goal"), installTemplate(9002L));
        assertEquals(2, plan.getBehindAhead().index); // no goal: neither behind nor ahead

        plan.setReadingGoal(2L); // both days within two days
        assertEquals(2, plan.getGoalType());
        assertEquals(0.5, plan.getProgress(new CalendarDate().addDays(1)), 1e-9);
        BehindAheadState state = plan.getBehindAhead();
        assertEquals(1, state.index); // one reading due by tomorrow
        assertEquals(1, state.value);

        complete(plan, (TemplateDay) plan.findNextReadingDay(), 0);
        assertEquals(2, plan.getBehindAhead().index); // on track
        assertEquals(1.0, plan.getProgress(new CalendarDate().addDays(5)), 0.0);
    }

    @Test
    public void aPlanWhoseTemplateFileIsGoneAtReinstallHasNoSessions() throws Exception {
        ReadingPlanRecord plan = ReadingPlanRecord.create(new OtString("Gone"), installTemplate(9005L));
        FileDirectory userData = (FileDirectory) AppServices.getUserData();
        assertTrue(new File(userData.dir, "readingtemplate_9005.sqlite").delete());
        ((ReadingTemplate) plan.getTemplate()).HandleNotification(null, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION", new LongValue(9005L));
        assertEquals(0, plan.getSessions().items.size());
    }

    @Test
    public void importRunsFfToTheChapterEndAndDropsATemplateWhoseReadingRunsBackwards() throws Exception {
        DatabaseStore database = importTemplate(9003L,
                "  <otPlanDay day=\"1\"><otDayAssignment begin=\"43.3.16\" end=\"ff\"/></otPlanDay>\n");
        TemplateDatabaseSchema schema = new TemplateDatabaseSchema();
        assertTrue(schema.openDatabase(database, 1));
        TemplateDay day = (TemplateDay) new ReadingTemplate(9003L, schema).getDayNumberIds().get(0);
        ReadingLocation end = ((DailyReadingAssignment) day.getAssignments().get(0)).getEndLocation();
        assertEquals(36, ((otVerseLocation) end).verse); // John 3 has 36 verses

        assertNull(importTemplate(9004L,
                "  <otPlanDay day=\"1\"><otDayAssignment begin=\"43.3.16\" end=\"43.3.1\"/></otPlanDay>\n"));
    }
}
