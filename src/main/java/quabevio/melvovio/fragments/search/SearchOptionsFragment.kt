/*
 * Lets the user choose one of two search modes, which is stored as a database type in the settings
 * data store and shown through a pair of radio buttons. onCreateView inflates the layout, wires
 * both row views to buttonPressed, and checks the radio that matches the stored type.
 * buttonPressed writes the new type and sets both radios, so one is checked and the other cleared.
 * The view is returned inside otFragmentViewWrapper, with a generic toolbar whose back button pops
 * this fragment from its container.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import org.greenrobot.eventbus.EventBus

import unnamed.AppSession
import unnamed.SettingsManager

class SearchOptionsFragment : OTFragment() {

    private lateinit var mButtonPlainText : View
    private lateinit var mRadioPlainText : RadioButton

    private lateinit var mButtonMorphology : View
    private lateinit var mRadioMorphology: RadioButton

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    // Search mode: 0 = plain text, 1 = morphology
    private fun buttonPressed(id: Int) {
        val f = SettingsManager.getInstance().dataStore
        // The setting is written first and then both radios are set by hand, because the two
        // radios are checked and cleared here rather than by a group. An id other than the two row
        // ids changes nothing.
        when (id) {
            R.id.plain_text -> {
                f.setDatabaseType(0)
                mRadioPlainText.isChecked = true
                mRadioMorphology.isChecked = false
            }

            R.id.morphology -> {
                f.setDatabaseType(1)
                mRadioMorphology.isChecked = true
                mRadioPlainText.isChecked = false
            }

        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {


        mRootView = inflater.inflate(R.layout.search_options, container, false)

        mButtonPlainText = mRootView.findViewById(R.id.plain_text)
        mRadioPlainText = mRootView.findViewById(R.id.search_search_on_plain_text)

        mButtonMorphology = mRootView.findViewById(R.id.morphology)
        mRadioMorphology = mRootView.findViewById(R.id.search_search_on_morphology)


        mButtonPlainText.setOnClickListener { buttonPressed(R.id.plain_text) }
        mButtonMorphology.setOnClickListener { buttonPressed(R.id.morphology) }

        // A stored type other than 0 or 1 matches neither branch, so both radios keep the checked
        // state the layout gave them.
        when (SettingsManager.getInstance().dataStore.getDatabaseType()) {
            0 -> {
                mRadioPlainText.isChecked = true
                mRadioMorphology.isChecked = false
            }

            1 -> {
                mRadioMorphology.isChecked = true
                mRadioPlainText.isChecked = false
            }

        }


        if (mToolbarID == 0) {
            // set default toolbar
            mToolbarID = R.layout.nux_toolbar_generic1
        }

        // The toolbar is inflated with no parent, so it is not attached to any view hierarchy
        // here.
        mToolbarView = inflater.inflate(mToolbarID, null)

        //****************************************
        //  Init Toolbar Stuff
        //****************************************
        // Back Button
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }

        // Set Title
        val mToolbarTitle = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
        mToolbarTitle.text = resources.getString(R.string.set_book_search_range)

        // Title size and font are overridden only when inActivity() is true; otherwise the
        // layout's own styling stays.
        if (inActivity()) {
            mToolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            mToolbarTitle.setFamilyAndStyle("SourceSansPro", "regular")
        }

        // Options menu
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon)
        mToolbarOptions.visibility = View.GONE

        // The wrapper, not mRootView, is what this fragment returns as its view, so mRootView must
        // be added to it before returning.
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper?.addView(mRootView)
        return wrapper
    }

    override fun onResume() {
        super.onResume()
        // On every resume, a keyboard-dismiss event is posted on the default EventBus for
        // whichever subscriber hides the soft keyboard.
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
    }

    override fun reset() {

    }

}
