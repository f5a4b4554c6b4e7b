/*
 * Picks one of four purchase-page variant ids and publishes it in two places: a StateFlow on each
 * instance and a companion field that getVariant reads. Building an instance starts a background
 * lookup of the stored variant for experiment 20240605 through the analytics manager. A reply of
 * 0, or an otException from that call, leads to a random pick instead. setSubscriptionTestVariant
 * writes a chosen id and updates both places only when the write succeeds. Until a result arrives,
 * experimentVariant holds null and getVariant returns 0 or whatever another instance stored last.
 */
package quabevio.melvovio.fragments.subscriptions.repo

import core.otFoundation.analytics.otAnalyticsManager
import core.otFoundation.exception.otException
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import unnamed.BooleanCallback

class SubscriptionABCDVariant {
    /**
     * Holds null until a variant is resolved, and asStateFlow exposes it read-only.
     */
    private val _experimentVariant = MutableStateFlow<Int?>(null)
    val experimentVariant = _experimentVariant.asStateFlow()

    //last derived variant, shared by all instances
    companion object {
        var purchaseVariant: Int = 0
    }

    init {
        // The lookup runs on the IO dispatcher and does not block the constructor, so callers may
        // read the variant before it is set.
        MainScope().launch(Dispatchers.IO) {
            initializeSubscriptionVariant()
        }
    }

    fun getVariant(): Int {
        return purchaseVariant
    }

    //picks one of the four purchase page variants of experiment 20240605
    private fun getRandomChoice(): Int {
        val range = 0..3
        // The range 0..3 is inclusive, which gives four equally likely outcomes; 3 falls to the
        // else branch.
        val random = range.random(Random)

        return when (random) {
            0 -> 2024060501
            1 -> 2024060502
            2 -> 2024060503
            else -> 2024060504
        }
    }

    private fun initializeSubscriptionVariant() {
        try {
            otAnalyticsManager.Instance().GetExperimentVariant(20240605) {
                var variantInt: Int? = it as Int?

                if (variantInt == 0) {
                    variantInt = getRandomChoice()
                }

                purchaseVariant = variantInt!!
                _experimentVariant.value = variantInt
            }
        } catch (ex: otException) {
            //if an error occurs just set the fallback
            val variantInt: Int = getRandomChoice()

            purchaseVariant = variantInt
            _experimentVariant.value = variantInt
        }

    }

    fun setSubscriptionTestVariant(
        analyticsExperimentVariant: Int,
        callback: BooleanCallback
    ) {
        otAnalyticsManager.Instance().SetExperimentVariant(20240605, analyticsExperimentVariant) {
            // Both holders change only on a true reply, and the callback gets the same Boolean
            // either way.
            if (it as Boolean) {
                _experimentVariant.value = analyticsExperimentVariant
                purchaseVariant = analyticsExperimentVariant
            }

            callback(it)
        }
    }
}
