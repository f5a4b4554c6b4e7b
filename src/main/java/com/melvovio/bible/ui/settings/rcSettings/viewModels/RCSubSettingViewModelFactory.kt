/*
 * Creates RCSubSettingViewModel with the given section title for a ViewModelProvider; requesting a
 * class that is neither RCSubSettingViewModel nor one of its supertypes throws
 * IllegalArgumentException.
 */
package com.melvovio.bible.ui.settings.rcSettings.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RCSubSettingViewModelFactory(
    private val subSettingTitle: String?,
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = if (
        modelClass.isAssignableFrom(RCSubSettingViewModel::class.java)
    ) {
        RCSubSettingViewModel(subSettingTitle) as T
    } else {
        throw IllegalArgumentException("Unknown View Model Class")
    }
}
