/*
 * Shows a subscription's base plans as radio buttons and walks the user through a two-step
 * choose-then-confirm purchase. provide() stores the callback and ids and, unless an id is -1,
 * loadPrices() fills the radio group from the marketing feed and pre-checks the plan matching the
 * billing id. The first OK press with a selection builds confirmation text from the plan's price
 * label and the current subscription's expiry date, then fades the radio group out over 300 ms.
 * Only after that fade ends does state become Confirmation, so the next OK press launches the
 * billing flow and dismisses through the callback. Missing data at any step shows a generic error
 * and disables OK, leaving Cancel as the only exit.
 */
package quabevio.melvovio.subscriptions

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.subscriptions.data.BasePlan
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionMarketingFeedGson
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionFeedParser
import quabevio.melvovio.iap.GooglePlayBillingManager

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import unnamed.OtString
import unnamed.StringFormatHelper

class UpgradeDowngradeDialogView : FrameLayout {
    private val cancelButton: TextView
    private val okButton: TextView
    private val contentTextView: TextView
    private val priceRadioGroup: RadioGroup
    private var callback: DialogCallback? = null
    /**
     * -1 until provide() runs; getNewBillingStartDateAsString() matches library subscriptions
     * against this value.
     */
    var subscriptionId: Long = -1
    /**
     * Keys are the generated ids of the radio buttons built in loadPrices(); moveToConfirmation()
     * and initiatePurchase() look up the checked plan here.
     */
    private val radioIdToBasePlan = HashMap<Int, BasePlan>()
    private var state: State = State.Radio
    /**
     * Stays empty when no feed item matches the subscription id, in which case no radio buttons
     * are added.
     */
    var basePlans: List<BasePlan> = listOf()

    /**
     * All three constructors inflate the same layout without attaching it, then add it with
     * addView so this FrameLayout wraps it.
     */
    constructor(context: Context) : super(context) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_downgrade_view, this, false)
        cancelButton = view.findViewById(R.id.cancel_button)
        okButton = view.findViewById(R.id.ok_button)
        contentTextView = view.findViewById(R.id.content_text_view)
        priceRadioGroup = view.findViewById(R.id.price_radio_group)
        cancelButton.setOnClickListener(::onCancelClick)
        okButton.setOnClickListener(::onOkClick)
        addView(view)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_downgrade_view, this, false)
        cancelButton = view.findViewById(R.id.cancel_button)
        okButton = view.findViewById(R.id.ok_button)
        contentTextView = view.findViewById(R.id.content_text_view)
        priceRadioGroup = view.findViewById(R.id.price_radio_group)
        cancelButton.setOnClickListener(::onCancelClick)
        okButton.setOnClickListener(::onOkClick)
        addView(view)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_downgrade_view, this, false)
        cancelButton = view.findViewById(R.id.cancel_button)
        okButton = view.findViewById(R.id.ok_button)
        contentTextView = view.findViewById(R.id.content_text_view)
        priceRadioGroup = view.findViewById(R.id.price_radio_group)
        cancelButton.setOnClickListener(::onCancelClick)
        okButton.setOnClickListener(::onOkClick)
        addView(view)
    }

    fun onCancelClick(view: View) {
        callback?.dismiss()
    }

    fun onOkClick(view: View) {
        // checkedRadioButtonId is -1 when nothing is selected, so OK does nothing until a plan is
        // picked.
        if (state == State.Radio && priceRadioGroup.checkedRadioButtonId != -1) {
            moveToConfirmation()
        } else if (state == State.Confirmation) {
            initiatePurchase()
        }
    }

    private fun animateToConfirmation() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 300
        animator.addUpdateListener { onConfirmationAnimationUpdate(this, it) }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // The content text becomes visible at the start so it can fade in alongside the
                // radio group fading out.
                contentTextView.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // State switches only when the fade finishes, so purchase cannot be triggered
                // mid-animation.
                priceRadioGroup.isEnabled = false
                state = State.Confirmation
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        animator.start()
    }

    private fun getDurationLabel(basePlan: BasePlan): String {
        val phrase = context.getString(basePlan.duration.titleRes)

        // Combines the plan price, the " / " separator and the localized duration title into the
        // label used on radio buttons and in the confirmation text.
        return StringFormatHelper.formatPriceWithSeparator(basePlan.price, " / ", phrase)
    }

    private fun getNewBillingStartDateAsString(): String? {
        // Only the first SubscriptionInfo with a matching id is examined: its expiry is returned
        // formatted, or the loop breaks and null results when it has none.
        for (subInfo in otLibrary.getInstance().subscriptions.items.filterIsInstance<unnamed.SubscriptionInfo>()) {
            if (subInfo.GetSubscriptionId() != subscriptionId) { continue }

            // The returned value is not used.
            subInfo.GetExpires()?.toJodaDateTime()
            val dt = subInfo.GetExpires()

            if (dt != null) {
                val secondsSinceEpoch = dt.toUnixSeconds()
                // toUnixSeconds() is in seconds and Date takes milliseconds, e.g. 1,700,000,000 s
                // becomes 1,700,000,000,000 ms.
                val date = Date(secondsSinceEpoch.toLong() * 1000L)
                // Formats as abbreviated month, day and year in the device locale and default time
                // zone.
                val dateFormatter = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
                val dateStr = dateFormatter.format(date)

                return dateStr
            }
            break
        }
        return null
    }

    private fun initiatePurchase() {
        // Logged before the selection and activity checks, so it is recorded even when no billing
        // flow starts.
        otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "upgrade_downgrade_dialog")
        val basePlan = radioIdToBasePlan[priceRadioGroup.checkedRadioButtonId]
        if (basePlan != null) {
            // Without an activity no purchase is started and the dialog stays open.
            val activity: Activity? = callback?.activity()
            if (activity != null) {
                GooglePlayBillingManager.launchSubscriptionBillingFlow(activity, basePlan)
                callback?.dismiss()
            }
        }
    }

    private fun loadPrices(subscriptionId: Long, billingId: Long) {
        // Reads the feed's current value once; a null feed leaves basePlans unchanged.
        val feed: SubscriptionMarketingFeedGson? = SubscriptionFeedParser.subscriptionMarketingFeed.value
        val subscriptions = feed?.subscriptions
        // If several feed items share the id, the last one's base plans win.
        subscriptions?.forEach { item ->
            if (subscriptionId == item.subscriptionId) {
                basePlans = item.basePlans
            }
        }

        basePlans.forEachIndexed { index, basePlan ->
            val button = RadioButton(context)
            // Fresh unique ids keep radioIdToBasePlan keys from colliding with other views.
            button.id = View.generateViewId()
            button.text = getDurationLabel(basePlan)
            radioIdToBasePlan[button.id] = basePlan

            // Pre-selects the plan the user is currently billed on.
            if (basePlan.basePlanId == billingId) {
                priceRadioGroup.check(button.id)
                button.isChecked = true
            }

            val params: RadioGroup.LayoutParams = android.widget.RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT,
            )

            // The last button gets extra bottom spacing; with three plans that is index 2.
            if (index == basePlans.size - 1) {
                params.setMargins(0.dp, 12.dp, 0.dp, 20.dp)
            } else {
                params.setMargins(0.dp, 12.dp, 0.dp, 0.dp)
            }

            button.layoutParams = params

            priceRadioGroup.addView(button)
        }
    }

    private fun moveToConfirmation() {
        val selectedPlan = radioIdToBasePlan[priceRadioGroup.checkedRadioButtonId]
        // Also covers a checked id that was never registered in the map.
        if (selectedPlan == null) { unknownError(); return }
        val durationLabel = getDurationLabel(selectedPlan)

        if (durationLabel.isEmpty()) {
            unknownError()
        } else {
            // The OK button is relabeled before the confirmation step is shown.
            okButton.text = context.getString(R.string.settings_continue)
            formatContentText(durationLabel)
            animateToConfirmation()
        }
    }

    private fun formatContentText(durationLabel: String) {
        val dateString = getNewBillingStartDateAsString()
        // Without an expiry date the confirmation text cannot be built, so the error view is shown
        // instead.
        if (dateString == null) {
            unknownError()
            return
        }

        val content = context.getString(R.string.subscriptions_new_pricing_verbiage)
        // Fills the localized template with the price label and the formatted date.
        val result = OtString.formatNamed(content, durationLabel, dateString)

        contentTextView.text = result.value
    }

    /**
     * Leaves Cancel as the only working action, since OK is disabled and the plan list is hidden.
     */
    private fun unknownError() {
        priceRadioGroup.visibility = View.INVISIBLE
        contentTextView.visibility = View.VISIBLE
        contentTextView.text = context.getString(R.string.unknown_error)
        okButton.isEnabled = false
    }

    /**
     * Converts dp to pixels with the system density, truncating; 12 at density 1.5 gives 18 px.
     */
    val Int.dp: Int
        get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * The host supplies dismiss() for Cancel and after purchase, and the activity the billing flow
     * needs.
     */
    interface DialogCallback {
        fun dismiss()
        fun activity(): Activity?
    }

    fun provide(dialogCallback: DialogCallback, dialogSubscriptionId: Long, billingId: Long) {
        callback = dialogCallback
        subscriptionId = dialogSubscriptionId
        // The callback is stored first so Cancel still dismisses even when either id is the -1
        // sentinel and the error view is shown.
        if (dialogSubscriptionId == -1L || billingId == -1L) { unknownError(); return; }

        loadPrices(dialogSubscriptionId, billingId)
    }

    companion object {
        /**
         * One frame of the fade: the radio group fades out as the confirmation text fades in.
         */
        @JvmStatic
        fun onConfirmationAnimationUpdate(view: UpgradeDowngradeDialogView, animator: ValueAnimator) {
            // The value runs 0 to 1; at 0.25 the radio group alpha is 0.75 and the content text
            // alpha 0.25.
            val value = animator.animatedValue as Float
            view.priceRadioGroup.alpha = 1 - value
            view.contentTextView.alpha = value
        }
    }

    /**
     * Radio while choosing a plan, Confirmation once the fade has finished and OK will buy.
     */
    enum class State {
        Radio,
        Confirmation,
    }
}
