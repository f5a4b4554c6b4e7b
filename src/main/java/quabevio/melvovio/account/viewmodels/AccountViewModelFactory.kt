/*
 * Builds AccountViewModel instances for the lifecycle ViewModelProvider, handing each one the
 * repository given to this factory.
 */
package quabevio.melvovio.account.viewmodels

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import quabevio.melvovio.account.repo.IAccountRepo

import unnamed.StringFormatHelper

@StabilityInferred(parameters = 0)
class AccountViewModelFactory(private val accountRepo: IAccountRepo): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a requested supertype of AccountViewModel, such as
        // ViewModel itself; the unchecked cast then returns a new AccountViewModel.
        if (modelClass.isAssignableFrom(AccountViewModel::class.java)) {
            return AccountViewModel(accountRepo) as T
        }

        throw IllegalArgumentException(StringFormatHelper.concat("Unknown ViewModel class for factory! ", AccountViewModel::class.simpleName))
    }
}
