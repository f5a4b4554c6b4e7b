/*
 * Receives taps from a templates row: view all for a section, open a plan, or create one.
 */
package quabevio.melvovio.fragments.nrp

import quabevio.melvovio.fragments.nrp.data.Element
import quabevio.melvovio.fragments.nrp.data.ElementRoot

interface ReadingTemplatesCallback {
    fun viewAllClicked(root: ElementRoot, title: String)
    fun showPlan(planId: Long, element: Element)
    fun showCreatePlan(element: Element)
}
