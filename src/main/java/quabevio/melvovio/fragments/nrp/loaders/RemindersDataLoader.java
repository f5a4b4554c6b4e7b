/*
 * Loads the reminder list for one reading plan on a background thread, using the plan id from the
 * Bundle given to the constructor. If the plan's template type is "locked", it may first create
 * one reminder per week, based on a grouped count query over the template's days, and then returns
 * every session of the plan. Any other plan, including one without a template, gets a list with
 * only the reminder at index 0.
 */
package quabevio.melvovio.fragments.nrp.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.LongValue;
import unnamed.ObjectList;
import unnamed.OtString;
import unnamed.ReadingPlanRecord;
import unnamed.ReadingPlanReminder;
import unnamed.ReadingTemplate;
import unnamed.ResultHandler;
import unnamed.TemplateDay;

public class RemindersDataLoader extends AsyncTaskLoader<List<ReadingPlanReminder>> {

    private final Bundle bundle;

    public RemindersDataLoader(Context context, Bundle arg) {
        super(context);
        this.bundle = arg;
    }

    /**
     * Each start of the loader runs a fresh load; no earlier result is delivered first.
     */
    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<ReadingPlanReminder> loadInBackground() {

        // A missing PLAN_ID gives -1, and that value is still passed to load.
        long planId = bundle.getLong("PLAN_ID", -1);
        ReadingPlanRecord plan = ReadingPlanRecord.load(planId);
        List<ReadingPlanReminder> reminders = new ArrayList<>();
        ReadingTemplate tmp = (ReadingTemplate) plan.getTemplate();
        if(tmp != null) {
            OtString templateType = tmp.getTemplateType();
            if(templateType != null && templateType.equalsWithCase("locked", true)) {
                ReadingTemplate readingTemplate = (ReadingTemplate) plan.getTemplate();
                // The week count starts at 1 and changes only if the query handler writes a
                // different value into fldWeeks.
                int numberOfWeeks = 1;
                if (readingTemplate.productIdLoadable) {
                    String sql = String.format("SELECT %1$s, %2$s, count(*) " +
                                    "FROM %3$s WHERE %4$s = %5$d AND %1$s IS NOT NULL AND %2$s IS NOT NULL " +
                                    "GROUP BY %1$s, %2$s ORDER BY count(*) DESC", "month", "day_of_month", TemplateDay.TableName().value,
                            "reading_template_id", readingTemplate.templateId);

                    LongValue fldWeeks = new LongValue(numberOfWeeks);
                    readingTemplate.getDatabase().Query(sql, new ResultHandler(fldWeeks, 5));
                    numberOfWeeks = (int) fldWeeks.value;
                }
                // Reminders for indexes 0 to numberOfWeeks-1 are created here only for their side
                // effect. The returned list is read from the plan's sessions below, and each
                // session is cast to ReadingPlanReminder.
                if (numberOfWeeks > 1) {
                    for (int i = 0; i < numberOfWeeks; i++) {
                        ReadingPlanReminder.findOrCreate(plan, i);
                    }
                }
                ObjectList sessions = plan.getSessions();
                for(int i = 0; i < sessions.items.size() ; ++i)
                {
                        ReadingPlanReminder reminder = (ReadingPlanReminder) sessions.getItem(i);
                        reminders.add(reminder);
                }
            }
            else
            {
                reminders.add(ReadingPlanReminder.findOrCreate(plan,0L));
            }
        }
        else
        {
            reminders.add(ReadingPlanReminder.findOrCreate(plan,0L));
        }
        return reminders;
    }
}
