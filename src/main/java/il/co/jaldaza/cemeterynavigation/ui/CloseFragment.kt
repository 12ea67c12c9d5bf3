/*
 * Fragment base whose close() finishes the host activity and throws if the fragment is detached.
 */
package il.co.jaldaza.cemeterynavigation.ui

import androidx.fragment.app.Fragment

abstract class CloseFragment : Fragment() {

    fun close() = requireActivity().finish()
}
