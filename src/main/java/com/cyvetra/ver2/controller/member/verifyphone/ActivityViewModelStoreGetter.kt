/*
 * Hands out the host activity's ViewModelStore as a function object.
 */
package com.cyvetra.ver2.controller.member.verifyphone

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreGetter(
    private val fragment: Fragment
): () -> ViewModelStore{

    override fun invoke(): ViewModelStore {
        // Throws if invoked while the fragment has no activity.
        return fragment.requireActivity().viewModelStore
    }
}
