/*
 * Picks a ViewModelProvider.Factory. It uses the owner's default factory when the owner implements
 * HasDefaultViewModelProviderFactory, and otherwise the given fragment's default factory.
 */
package quabevio.melvovio.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        val factoryFromOwner = (owner as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
        return factoryFromOwner ?: fragment.defaultViewModelProviderFactory
    }
}
