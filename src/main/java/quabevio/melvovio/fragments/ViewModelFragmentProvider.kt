/*
 * Function object that returns the fragment given to its constructor.
 */
package quabevio.melvovio.fragments

import androidx.fragment.app.Fragment

class ViewModelFragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
