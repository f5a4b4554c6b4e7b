/*
 * Declares a fragment that adds nothing to Fragment's default behaviour.
 */
package quabevio.melvovio.fragments

import androidx.fragment.app.Fragment

class EmptyNavFragment : Fragment()
