/*
 * Checks off the main thread whether a plan's reading-template database file exists, and if it
 * does, starts the plan and closes the hosting screen. doInBackground stores the ReadingPlanRecord
 * in myPlan and returns the file check. onPostExecute, which AsyncTask runs afterwards on the main
 * thread, reads myPlan back, so the task must be executed with at least one record. The fragment
 * is held weakly, so once it has been collected nothing happens.
 */
package quabevio.melvovio.fragments.nrp.loaders

import android.os.AsyncTask

import androidx.fragment.app.Fragment

import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment
import quabevio.melvovio.fragments.main.repo.MainToolbarRepo
import quabevio.melvovio.util.ActivityManager

import core.otBook.library.otLibrary

import java.io.File
import java.lang.ref.WeakReference

import unnamed.AppServices
import unnamed.DailyReadingManager
import unnamed.FileDirectory
import unnamed.ReadingPlanRecord

class CheckTemplateTask(private val fragmentRef: WeakReference<Fragment>) : AsyncTask<ReadingPlanRecord, Void, Boolean>() {
    private lateinit var myPlan: ReadingPlanRecord
    private val TEMPLATE_NAME_PATTERN = "readingtemplate_%d.sqlite"

    public override fun doInBackground(vararg params: ReadingPlanRecord): Boolean {
        myPlan = params[0]
        return isTemplateReallyInstalled(myPlan.getInt64AtColumnNamed("reading_template_id"))
    }

    public override fun onPostExecute(result: Boolean) {
        val fragment = fragmentRef.get()
        // A missing template file or a collected fragment skips everything, including starting the
        // plan.
        if (result && fragment != null) {
            val planID = myPlan.GetObjectId()
            val preferredProductID = myPlan.getInt64AtColumnNamed("preferred_product_id")

            val product = otLibrary.getInstance().getDocument(preferredProductID)
            // products of document type 2 are opened in the audio player
            if (product != null && product.getDocumentType() == 2) {
                val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                AudioPlayerFragment.launchPlan(activity, planID, preferredProductID, "check_template_task")
            }
            // The plan is started whether or not the audio player was launched above.
            DailyReadingManager.getInstance().startReadingPlan(planID)
            val activity = fragment.activity
            if (activity != null) activity.finish()
            UXEventBus.getDefault().post(MainToolbarRepo.Companion.CloseToolbarAndStudyBar())
        }
    }

    @Synchronized
    private fun isTemplateReallyInstalled(templateId: Long): Boolean {
        val templateName = String.format(TEMPLATE_NAME_PATTERN, templateId)
        val filename = ((AppServices.getUserData() as FileDirectory).dir.path
                + "/" + templateName)

        val f = File(filename)

        return f.exists()
    }
}
