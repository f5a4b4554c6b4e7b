/*
 * Runs a maintenance task in the background when the preference's dialog is confirmed, picking the
 * task from a flag read from its XML attributes. onDialogClosed shows a loading toast, then runs
 * the library, reading-plan or reading-template rescan on the IO dispatcher. Two local flags join
 * a delayed main-thread check with the end of that work, so the side that runs second shows the
 * done toast. The companion repeats the check for callers whose flags are held in Ref.BooleanRef.
 */
package com.melvovio.bible.ui.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.DialogPreference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.font.FontCache
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.FontSetterUtil
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.DailyReadingManager
import kotlin.jvm.internal.Ref

class AsyncPreference : DialogPreference {
    /**
     * Compared with three string resources in onDialogClosed; the one-argument constructor never
     * sets it, so it keeps its empty initial value.
     */
    private var taskFlag: String = ""
    private val mainHandler = Handler(Looper.getMainLooper())

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initFlag(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initFlag(attrs)
    }

    /**
     * Applies the bundled Source Sans Pro face to every view in the preference's row.
     */
    public override fun onCreateView(parent: ViewGroup): View {
        val v = super.onCreateView(parent)
        FontSetterUtil.changeFontFaceRecursively(
            v,
            FontCache.getTypeface(parent.context.assets, "fonts/SourceSansPro-Regular.ttf")
        )
        return v
    }

    public override fun onDialogClosed(positiveResult: Boolean) {
        super.onDialogClosed(positiveResult)

        // returned is set when the background task finishes and done when the delayed main-thread
        // check has run; each side tests the other's flag before showing the done toast.
        var returned = false
        var done = false
        if (positiveResult) {
            val duration = Toast.LENGTH_LONG

            val toast = Toast.makeText(context, com.melvovio.core.R.string.text_view_loading, duration)
            toast.show()

            //check if init finish
            val showDone = Runnable {
                if (returned) {
                    val d = Toast.LENGTH_SHORT
                    val t = Toast.makeText(context, com.melvovio.core.R.string.settings_done, d)
                    t.show()
                }
                done = true
            }
            // Even a 1 ms delay runs the check on a later pass of the main loop, after this method
            // has returned.
            mainHandler.postDelayed(showDone, 1)

            GlobalScope.launch(Dispatchers.IO) {
                // The flag is matched in order against the three resource strings; a flag matching
                // none of them runs no task but still sets returned.
                if (taskFlag == context.getString(R.string.library_rescan_immediate)) {
                    rescanLibrary()
                } else if (taskFlag == context.getString(R.string.reading_plan_rescan_immediate)) {
                    fixReadingPlans()
                } else if (taskFlag == context.getString(R.string.reading_template_rescan_immediate)) {
                    rescanReadingTemplates()
                }

                returned = true
                launch(Dispatchers.Main) {
                    // This done toast is shown through the main activity rather than this
                    // preference's context; if there is no such activity, no toast is shown.
                    val a = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                    a?.takeIf { done }?.apply {
                        Toast.makeText(this, com.melvovio.core.R.string.settings_done, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun fixReadingPlans() {
        DailyReadingManager.getInstance().setReadingPlansNeedUpdate(true)
        DailyReadingManager.getInstance().repairDuplicateAssignments()
    }

    private fun rescanLibrary() {
        otLibrary.getInstance().completeLocalScan("AsyncPreference-InitializeLibrary")
        otLibrary.getInstance().resetLocalFiles("AsyncPreference-RebuildLibraryFromDocumentScan")
    }

    private fun rescanReadingTemplates() {
        NrpUtil.rescanReadingTemplates(context)
    }

    private fun initFlag(attrs: AttributeSet) {

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AsyncPreference, 0, 0)

        // A missing attribute becomes an empty flag.
        taskFlag = attributes.getString(R.styleable.AsyncPreference_asyncTaskFlag) ?: ""

        attributes.recycle()
    }

    companion object {
        /** The done check of [onDialogClosed] for a caller that holds its flags as refs. */
        fun finishDialogWork(returned: Ref.BooleanRef, preference: AsyncPreference, done: Ref.BooleanRef) {
            if (returned.element) {
                Toast.makeText(preference.context, com.melvovio.core.R.string.settings_done, Toast.LENGTH_SHORT).show()
            }
            done.element = true
        }
    }
}
