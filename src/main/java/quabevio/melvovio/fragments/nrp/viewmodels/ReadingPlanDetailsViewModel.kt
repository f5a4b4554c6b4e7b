/*
 * Loads the details of one reading-plan template for a fragment and creates reading plans from it.
 * Set templateId before fragmentOnCreate, because the download listener copies the value then;
 * fragmentOnDestroy detaches the listener and the callback. reload sends cached details, or loads
 * them, or requests a download when the template is not found. A later onDownloadSuccess loads the
 * details once the template file exists on disk. Lookups run on Dispatchers.IO and callback calls
 * are made from Dispatchers.Main.
 */
package quabevio.melvovio.fragments.nrp.viewmodels

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.ViewModel
import unnamed.OtString
import unnamed.AppServices
import unnamed.DailyReadingManager
import unnamed.DownloadCompletionObserver
import unnamed.FileDirectory
import unnamed.TemplateDay
import unnamed.SharedMarker
import unnamed.ReadingTemplate
import unnamed.ReadingPlanRecord
import unnamed.ReadingPlanTemplate
import quabevio.melvovio.fragments.nrp.data.TemplateDetails
import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanCreated
import quabevio.melvovio.fragments.nrp.util.TemplateDownloadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

private const val TEMPLATE_NAME_PATTERN = "readingtemplate_%d.sqlite"

class ReadingPlanDetailsViewModel : ViewModel(), TemplateDownloadListener.Callback {
    var templateId: Long = 0L
    private var templateDetails: TemplateDetails? = null
    private var downloadListener: TemplateDownloadListener? = null
    private var callback: Callback? = null
    var imageUrl: String? = null

    interface Callback {
        fun loadFinished(result: TemplateDetails)
    }

    fun fragmentOnCreate(callback: Callback) {
        this.callback = callback
        // The listener keeps the templateId it receives here; setting templateId later does not
        // change which install events it accepts.
        downloadListener = TemplateDownloadListener(this.templateId, this)
        downloadListener?.register()
    }

    fun fragmentOnDestroy() {
        this.callback = null
        downloadListener?.unregister()
        downloadListener = null
    }

    @WorkerThread
    internal fun continueReload(): TemplateDetails {
        val templateData = ReadingPlanTemplate.fetchTemplate(10, this.templateId)
        val details = TemplateDetailsData(templateData)
        val assignments = this.loadAssignments()

        val manager = DailyReadingManager.getInstance()
        val daysCompleted = manager.countCompletedReadings(this.templateId)

        // If the template is not found, the total is 0 days, and the title and assignments fall
        // back to their defaults.
        val rec = manager.findTemplateById(this.templateId) as ReadingTemplate?
        val daysTotal = if (rec != null) rec.getTemplateCount() else 0

        // The title comes from the fetched details, then from the stored template's title, and
        // otherwise is the fixed text "Reading Plan".
        var title = details.details.title ?: (rec?.getTitle()?.value ?: "Reading Plan")

        // The argument 4099 is passed through unchanged to getImageURL; a template without an image (a bundled one) has none.
        val url = details.details.getImageURL(4099) ?: ""

        // A missing publisher becomes "Unknown" and a missing description becomes an empty string,
        // so TemplateDetails always gets non-null text.
        var publisher = details.details.publisher
        if (publisher == null) publisher = "Unknown"

        var description = details.details.description
        if (description == null) description = ""

        return TemplateDetails(url, title, publisher, description, daysCompleted, daysTotal, assignments)
    }

    @WorkerThread
    private fun loadAssignments(): List<SharedMarker> {
        var list: MutableList<SharedMarker> = ArrayList()
        val rec = DailyReadingManager.getInstance().findTemplateById(this.templateId) as ReadingTemplate?
        if (rec != null) {
            val planList = rec.getDayNumberIds()
            if (planList != null && planList.items.size > 0) {
                // The assignments are taken from the first day of the plan
                val day = planList.get(0L) as TemplateDay
                val assignments = day.getAssignments()
                if (assignments != null) {
                    if (assignments.items.size > 0) {
                        list = ArrayList(assignments.items.size)
                        for (item in assignments.items) {
                            // Each assignment is cast to SharedMarker; an item of another type
                            // would throw here.
                            list.add(item as SharedMarker)
                        }
                    }
                }
            }
        }
        if (list.isEmpty()) {
            return ArrayList()
        }
        return list
    }

    /**
     * Returns null when the template is not found, when creation returns null, or when the created
     * plan's template file is not on disk. ReadingPlanCreated is posted after every creation
     * attempt, even one that returned null.
     */
    suspend fun createReadingPlan(planName: String): ReadingPlanRecord? {
        val readingTemplate = withContext(Dispatchers.IO) {
            DailyReadingManager.getInstance().findTemplateById(this@ReadingPlanDetailsViewModel.templateId)
        } ?: return null

        val createdTable = withContext(Dispatchers.IO) {
            ReadingPlanRecord.create(OtString(planName), readingTemplate)
        }
        EventBusRP.getDefault().post(ReadingPlanCreated())
        if (createdTable == null) return null

        val installed = withContext(Dispatchers.IO) {
            // The file check uses the template id stored on the new record, not this view model's
            // templateId.
            isTemplateReallyInstalled(createdTable.getInt64AtColumnNamed("reading_template_id"))
        }
        return if (installed) createdTable else null
    }

    @WorkerThread
    @Synchronized
    fun isTemplateReallyInstalled(templateId: Long): Boolean {
        // With templateId 42, this checks for readingtemplate_42.sqlite directly inside the user
        // data directory.
        val filename = String.format(TEMPLATE_NAME_PATTERN, templateId)
        val path = "${(AppServices.getUserData() as FileDirectory).dir.path}/$filename"
        return File(path).exists()
    }

    override fun onDownloadSuccess() {
        GlobalScope.launch(Dispatchers.Main) {
            if (withContext(Dispatchers.IO) { isTemplateReallyInstalled(templateId) }) {
                // Details are loaded only if reload has not cached any. The result goes to the
                // callback but is not stored, so a later reload loads them again.
                if (this@ReadingPlanDetailsViewModel.templateDetails == null) {
                    val details = withContext(Dispatchers.IO) { continueReload() }
                    this@ReadingPlanDetailsViewModel.callback?.loadFinished(details)
                }
            }
        }
    }

    override fun onDownloadFailure() {
    }

    @MainThread
    fun reload() {
        // Cached details are sent straight away, without a coroutine or another disk read.
        if (this.templateDetails != null) {
            this.callback?.loadFinished(this.templateDetails!!)
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            val rec = withContext(Dispatchers.IO) {
                DailyReadingManager.getInstance().findTemplateById(this@ReadingPlanDetailsViewModel.templateId)
            }

            // Template not available locally yet: ask for it to be downloaded
            if (rec == null) {
                DownloadCompletionObserver.getInstance().requestDownload(this@ReadingPlanDetailsViewModel.templateId)
                return@launch
            }

            val details = withContext(Dispatchers.IO) { continueReload() }
            this@ReadingPlanDetailsViewModel.templateDetails = details

            if (this@ReadingPlanDetailsViewModel.templateDetails != null) {
                this@ReadingPlanDetailsViewModel.callback?.loadFinished(this@ReadingPlanDetailsViewModel.templateDetails!!)
            }
        }
    }
}
