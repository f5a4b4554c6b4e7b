/*
 * Shows a first-run privacy prompt pinned to the bottom of the screen. It offers two choices:
 * accept all consents, or open the consent settings screen. Accepting marks all consents as given,
 * resets a counter and writes the consents. Once the write reports back, it records the accept-all
 * choice in telemetry and calls onPrivacyPopupFinished. It also starts a download check that
 * queues downloads only when mobile data may be used. Choosing settings launches
 * ConsentUpdateActivity and finishes the popup at once.
 */
package quabevio.melvovio.views.tutorials.firstRun

import android.content.Intent
import android.os.Bundle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import androidx.core.content.ContextCompat

import quabevio.melvovio.R
import quabevio.melvovio.common.OTTextOnlyButton
import quabevio.melvovio.fragments.updatedfirstrun.ConsentUpdateActivity
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.relatedcontent.EntityDbDownloadCallback
import quabevio.melvovio.themes.QuabeVioTheme

import core.otFoundation.application.otTelemetry

import unnamed.DownloadManager2

@Composable
fun PrivacyPopup(
    onPrivacyPopupFinished: () -> Unit
) {
    // Back press and outside taps are both disabled and no dismiss request is given, so the popup
    // stays up until the caller reacts to onPrivacyPopupFinished.
    Popup(
        alignment = Alignment.BottomCenter,
        properties = PopupProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        // The context is read during composition so the click lambdas below can use it later for
        // writing consents, checking mobile data and starting the activity.
        val context = LocalContext.current
        // widthIn caps the card at 500dp on wide screens, and the padding keeps 16dp side margins
        // on narrow ones.
        Card(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .widthIn(max = 500.dp),
            shape = RoundedCornerShape(4.dp),
            colors = CardColors(
                containerColor = Color.Black,
                contentColor = Color.Unspecified,
                disabledContainerColor = Color.Unspecified,
                disabledContentColor = Color.Unspecified
            )
        ) {
            Text(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .padding(top = 7.dp, bottom = 5.dp),
                text = stringResource(R.string.app_consent_your_privacy),
                fontSize = 19.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                color = Color.White,
                fontWeight = FontWeight.W600
            )
            Text(
                modifier = Modifier.padding(horizontal = 16.dp),
                text = stringResource(R.string.privacy_accept_or_settings),
                fontSize = 15.sp,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                color = Color.White
            )
            // Arrangement.End right-aligns both buttons, with Accept placed left of Settings.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Order matters here: yesToAll and resetCounter run before writeConsents, so the
                // write sees the accepted state. checkDownloads is called from the click handler
                // itself, not inside the writeConsents callback, so starting it does not depend on
                // that callback.
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.privacy_accept),
                    textColor = Color(0xFF1A96E3),
                    fontSize = 15.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    fontWeight = FontWeight.W600,
                    onButtonClick = {
                        FirstRunConsentUtil.yesToAll()
                        FirstRunConsentUtil.resetCounter()
                        FirstRunConsentUtil.writeConsents(context) {
                            // Telemetry and finishing happen only inside the writeConsents
                            // callback, so the popup is not reported finished until the consent
                            // write calls back.
                            otTelemetry.Instance()
                                .SetSelectedAcceptAllConsent(true)
                            onPrivacyPopupFinished()
                        }
                        FirstRunUtil.checkDownloads(object : EntityDbDownloadCallback {
                            // Helper that hands one document code to DownloadManager2. It is used
                            // as a method reference below.
                            fun queueDownload(docCode: Long) {
                                DownloadManager2.getInstance()
                                    .downloadProduct(docCode, false)
                            }

                            // The already-downloaded, downloading and no-connection outcomes
                            // deliberately do nothing.
                            override fun onAlreadyDownloaded() {}
                            override fun onDataConnection(toDownload: List<Long>) {
                                // only queue the downloads when mobile data may be used
                                if (FirstRunUtil.canUseMobileData(context)) {
                                    toDownload.forEach(::queueDownload)
                                }
                            }

                            override fun onDownloading() {}
                            override fun onNoConnection() {}
                        }, true)
                    }
                )
                // Unlike Accept, this button writes no consents and calls onPrivacyPopupFinished
                // right after starting the activity. FLAG_ACTIVITY_NEW_TASK lets the launch work
                // from a context that may not be an Activity. REORDER_TO_FRONT brings an existing
                // ConsentUpdateActivity forward instead of stacking a new one.
                OTTextOnlyButton(
                    buttonText = stringResource(R.string.privacy_settings),
                    textColor = Color(0xFF1A96E3),
                    fontSize = 15.sp,
                    fontFamily = QuabeVioTheme.typography.sourceSansPro,
                    onButtonClick = {
                        val intent = Intent(context, ConsentUpdateActivity::class.java)
                        val bundle = Bundle()
                        bundle.putBoolean("IS_CONSENT_UPDATE", true)
                        intent.putExtras(bundle)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        ContextCompat.startActivity(context, intent, bundle)
                        onPrivacyPopupFinished()
                    }
                )
            }
        }
    }
}
