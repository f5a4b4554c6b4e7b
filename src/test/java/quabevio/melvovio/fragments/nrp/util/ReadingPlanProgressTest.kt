package quabevio.melvovio.fragments.nrp.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import quabevio.melvovio.fragments.nrp.ReadingPlanStatusViewModel
import unnamed.AppServices
import unnamed.DailyReadingAssignment
import unnamed.DailyReadingManager
import unnamed.FileDirectory
import unnamed.OtString
import unnamed.ReadingPlanRecord
import unnamed.ReadingTemplateParser
import unnamed.SqliteDatabase
import unnamed.TemplateDay
import java.io.File

/** A reading plan made from a template: finishing a day's readings moves the plan's progress on. */
@RunWith(AndroidJUnit4::class)
class ReadingPlanProgressTest {

    private val template = """<?xml version="1.0" encoding="utf-8"?>
<otReadingTemplate>
  <otTemplateInfo>
    <otTemplateId>9001</otTemplateId>
    <otTemplateTitle>Two days in John</otTemplateTitle>
    <otTemplateRevision>1</otTemplateRevision>
    <otTemplateType>open</otTemplateType>
  </otTemplateInfo>
  <otReadingPlan>
    <otPlanDay day="1">
      <otDayAssignment begin="43.1.1" end="43.1.18"></otDayAssignment>
      <otDayAssignment begin="43.1.19" end="43.1.51"></otDayAssignment>
    </otPlanDay>
    <otPlanDay day="2">
      <otDayAssignment begin="43.2.1" end="43.2.25"></otDayAssignment>
    </otPlanDay>
  </otReadingPlan>
</otReadingTemplate>
"""

    @Test
    fun finishingEveryReadingOfADayCompletesItAndMovesToTheNext() {
        // The template's XML is parsed into its database in user data (UTF-16), which the database
        // optimization moves to UTF-8 like the plans database; it is then installed as a downloaded
        // template is.
        val userData = AppServices.getUserData() as FileDirectory
        File(userData.dir, "readingtemplate_9001.xml").writeText(template)
        ReadingTemplateParser().parseTemplate(userData.getFile("readingtemplate_9001.xml"))
        val database = userData.getFile("readingtemplate_9001.sqlite")
        assertTrue(SqliteDatabase.needsEncodingMigration(database))
        assertTrue(SqliteDatabase.migrateEncodingToUtf8(database, null))
        val manager = DailyReadingManager.getInstance()
        assertTrue(manager.installTemplateFile(userData.getFile("readingtemplate_9001.sqlite"), false))

        val plan = ReadingPlanRecord.create(OtString("John"), manager.findTemplateById(9001L))
        assertNotNull(plan)
        plan!!
        assertEquals(2, plan.getTotalDays())
        assertEquals(0, NrpUtil.calculatePercentComplete(plan))
        // the status screen's button names the next day, read from a day not yet loaded
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Read Day 1", ReadingPlanStatusViewModel().getNextAssignmentName(context, plan, plan.findNextReadingDay()))

        val day1 = plan.findNextReadingDay() as TemplateDay
        assertEquals(1L, day1.getDayNumber())
        val (first, second) = day1.getAssignments().items.map { it as DailyReadingAssignment }

        first.markCompleted(plan, true)
        // one reading of two: the day is not done yet
        assertEquals(0, plan.countCompletedDays())
        assertEquals(second.assignmentId, day1.getFirstIncompleteAssignment(plan.GetObjectId()).assignmentId)

        second.markCompleted(plan, true)
        assertEquals(1, plan.countCompletedDays())
        assertEquals(50, NrpUtil.calculatePercentComplete(plan))
        assertEquals(2L, (plan.findNextReadingDay() as TemplateDay).getDayNumber())
    }
}
