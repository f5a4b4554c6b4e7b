/*
 * Builds and launches an Android share chooser for a verse's text. createShareIntent asks
 * generateURL for a link only when the share is not a record offset. It then makes an email
 * ACTION_SEND intent the chooser's main target and adds labeled intents for the Twitter, Facebook
 * and WhatsApp activities that the package manager reports. Each per-app builder formats the same
 * inputs in its own way: without a record offset the link is attached, and with one the content is
 * quoted and the link is left out. The object holds no state besides its tag, so its functions can
 * be called in any order.
 */
package quabevio.melvovio.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

import quabevio.melvovio.R

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.device.otDevice

import unnamed.LibraryProduct
import unnamed.MutableText
import unnamed.OtString

object ShareUtils {
    /**
     * Class simple name, kept for log tagging.
     */
    val TAG: String = ShareUtils::class.java.simpleName

    private fun createDefaultIntent(isRecordOffset: Boolean, verseContent: String, url: String): Intent {
        val defaultIntent = Intent()
        val shareText = StringBuilder()
        if (!isRecordOffset) {
            shareText.append(verseContent, " (", url, ")")
        } else {
            shareText.append("\"", verseContent, "\"")
        }
        defaultIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString())
        return defaultIntent
    }

    @JvmStatic
    fun createShareIntent(context: Context,
                          doc: LibraryProduct,
                          isRecordOffset: Boolean,
                          startLocation: otVerseLocation?,
                          endLocation: otVerseLocation?,
                          verseReference: String,
                          verseContent: String) {
        // The app name appears only in the email body's "Sent from" line.
        val appName = context.resources.getString(R.string.app_name)

        // url will be empty if not a bible or a recordoffset
        var url = ""
        // A link is built only when both locations are present, so a record offset or a missing
        // location leaves url empty. Every builder then either skips it or appends an empty
        // string.
        if (!isRecordOffset) {
            if (startLocation != null && endLocation != null) {
                // generateURL can itself return an empty string when the document is not a Bible
                // or the book is out of range.
                url = generateURL(doc, startLocation, endLocation)
            }
        }

        // Without a package manager the function returns before any chooser is built, so nothing
        // is shown to the user.
        val packageManager = context.packageManager ?: return

        // Create share intent and app specific intents to pass to ACTION_CHOOSER
        val share = Intent(Intent.ACTION_SEND)
        // This intent is only used to query for activities that accept plain text; it is never
        // started.
        share.setType("text/plain")
        // The email intent gets ACTION_SEND inside its builder already; this line sets the same
        // value again.
        val emailIntent = createEmailIntent(isRecordOffset, verseReference, verseContent, url, appName)
        emailIntent.action = Intent.ACTION_SEND
        // The email intent is the chooser's primary target, and the app-specific intents are added
        // as extras below.
        val chooserIntent = Intent.createChooser(emailIntent, "Share Verse")
        // The list comes back from the system in its own order, and that order decides the order
        // of the extra intents.
        val resInfo = packageManager.queryIntentActivities(share, 0)
        val extraIntents = createShareIntentsListAndroid10Above(resInfo, packageManager, url, isRecordOffset, verseContent)
        // EXTRA_INITIAL_INTENTS expects an array, so the list is converted before it is attached.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toTypedArray())
        context.startActivity(chooserIntent)
    }

    /**
     * The tweet text budget is 135 minus the link length. For example, a 40-character url leaves
     * 95 characters for the verse, and the link is added after a blank line. With a record offset
     * no link is used, so the full 135 is available.
     */
    private fun createTwitterIntent(isRecordOffset: Boolean, verseContent: String, url: String): Intent {
        val tweetIntent = Intent()

        val twitterMaxLength = 135 - url.length
        val tweetContent = StringBuilder()
        if (!isRecordOffset) {
            tweetContent.append(getTruncatedContent(verseContent, twitterMaxLength, isRecordOffset), "\n\n", url)
        } else {
            // Only the opening quote is added here; getTruncatedContent supplies the closing one
            // in both of its branches when the record offset flag is set.
            tweetContent.append("\"")
            tweetContent.append(getTruncatedContent(verseContent, twitterMaxLength, isRecordOffset))
            tweetContent.append("\n")
        }
        tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetContent.toString())
        return tweetIntent
    }

    /**
     * The WhatsApp intent is pinned to the resolved package. It carries the verse text only, never
     * the link, and in record-offset mode the text is quoted.
     */
    private fun createWhatsAppIntent(isRecordOffset: Boolean, verseContent: String, packageName: String): Intent {
        val whatsAppIntent = Intent()
        val textToShare = StringBuilder()
        if (!isRecordOffset) {
            textToShare.append(verseContent)
        } else {
            textToShare.append("\"", verseContent, "\"")
        }

        whatsAppIntent.`package` = packageName
        whatsAppIntent.putExtra(Intent.EXTRA_TEXT, textToShare.toString())
        return whatsAppIntent
    }

    /**
     * The Facebook intent carries only the link. In record-offset mode the text extra is an empty
     * string.
     */
    private fun createFacebookIntent(isRecordOffset: Boolean, url: String): Intent {
        val fbIntent = Intent()
        val shareText = StringBuilder()
        if (!isRecordOffset) {
            shareText.append(url)
        } else {
            shareText.append("")
        }
        fbIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString())
        return fbIntent
    }

    /**
     * Without a record offset the subject becomes "Bible Reading - " plus the reference, and the
     * body is the content, a blank line, "Sent from <app> (<url>)". With a record offset the
     * subject stays "Bible Reading", and the body is the quoted content plus "Sent from <app>"
     * with no link.
     */
    private fun createEmailIntent(isRecordOffset: Boolean, verseReference: String, verseContent: String, url: String,
                                  appName: String): Intent {
        val emailIntent = Intent()
        val subject = StringBuilder("Bible Reading")
        if (!isRecordOffset) {
            subject.append(" - ").append(verseReference)
        }
        val messageText = StringBuilder()
        if (!isRecordOffset) {
            messageText.append(verseContent, "\n\nSent from ", appName, " (")
            messageText.append(url).append(")")
        } else {
            messageText.append("\"", verseContent, "\"", "\n\n", "Sent from ", appName)
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString())
        emailIntent.putExtra(Intent.EXTRA_TEXT, messageText.toString())

        // Set our default MIME type
        emailIntent.type = "text/plain"
        emailIntent.action = Intent.ACTION_SEND
        return emailIntent
    }

    /**
     * Content longer than maxLength is cut to maxLength−1 characters, trimmed back to the last
     * space, stripped of trailing spaces, and then given "…\"". For example, a 120-character verse
     * with maxLength 95 keeps at most 94 characters before the ellipsis. Shorter content is
     * returned unchanged, plus a closing quote only in record-offset mode.
     */
    private fun getTruncatedContent(content: String, maxLength: Int, isRecordOffset: Boolean): String {
        var truncated: String
        if (content.length > maxLength) {
            // Truncate the string to the desired length
            truncated = content.substring(0, maxLength - 1)

            // Remove the last word
            if (truncated[truncated.length - 1] != ' ') {
                // Dropping everything after the last space avoids ending the tweet in the middle
                // of a word.
                truncated = truncated.substring(0, truncated.lastIndexOf(' '))
            }

            // Now eliminate spaces at the end
            while (truncated[truncated.length - 1] == ' ') {
                truncated = truncated.substring(0, truncated.length - 1)
            }

            // Add quotes and ellipsis to the end of the updated content
            truncated += "…\""
        } else {
            truncated = content
            if (isRecordOffset) {
                // Just add a quotes to the end of the recopd offset content
                truncated += "\""
            }
        }
        return truncated
    }

    private fun generateURL(doc: LibraryProduct?, startLoc: otVerseLocation?, endLoc: otVerseLocation?): String {
        if (startLoc == null || endLoc == null || doc == null) return ""
        val startLocCopy = otVerseLocation.copy(startLoc)
        // The product id is taken from the passed document, not from the location, and the library
        // lookup below uses that id.
        startLocCopy.SetProductId(doc.GetObjectId())
        var url: MutableText? = null
        if (startLocCopy.productId > 0) {
            val cur = otLibrary.getInstance().getDocument(startLocCopy.productId)
            // Book codes between 1 and 199 pass this check. Codes with no entry in the table
            // below, such as 86, 87 or anything above 96, give an empty book name, so the path has
            // nothing between "/" and the chapter.
            if (startLocCopy.book > 0 && startLocCopy.book < 200) {
                if (cur != null && cur.isBible()) {
                    url = MutableText()

                    // Just the website
                    url.appendString("http://")

                    // Just the web app
                    url.appendString("share-link.example/b")

                    // Append the OS version ID
                    val version = otDevice.getInstance().osVersion
                    val strOsVersion = OtString(version)
                    // A single digit is chosen by exact match on the OS version string. Any other
                    // version appends nothing, so the path reads "b/".
                    if (strOsVersion.equalsWithCase("27", true)) {
                        url.appendString("1")
                    } else if (strOsVersion.equalsWithCase("24", true)) {
                        url.appendString("2")
                    } else if (strOsVersion.equalsWithCase("26", true)) {
                        url.appendString("3")
                    } else if (strOsVersion.equalsWithCase("29", true)) {
                        url.appendString("4")
                    } else if (strOsVersion.equalsWithCase("30", true)) {
                        url.appendString("5")
                    }
                    url.appendString("/")

                    // Append the book name
                    val strBookName = when (startLocCopy.book) {
                        1 -> "Gen"
                        2 -> "Exod"
                        3 -> "Lev"
                        4 -> "Num"
                        5 -> "Deut"
                        6 -> "Josh"
                        7 -> "Judg"
                        8 -> "Ruth"
                        9 -> "1Sam"
                        10 -> "2Sam"
                        11 -> "1Kgs"
                        12 -> "2Kgs"
                        13 -> "1Chr"
                        14 -> "2Chr"
                        15 -> "Ezra"
                        16 -> "Neh"
                        17 -> "Esth"
                        18 -> "Job"
                        19 -> "Ps"
                        20 -> "Prov"
                        21 -> "Eccl"
                        22 -> "Song"
                        23 -> "Isa"
                        24 -> "Jer"
                        25 -> "Lam"
                        26 -> "Ezek"
                        27 -> "Dan"
                        28 -> "Hos"
                        29 -> "Joel"
                        30 -> "Amos"
                        31 -> "Obad"
                        32 -> "Jonah"
                        33 -> "Mic"
                        34 -> "Nah"
                        35 -> "Hab"
                        36 -> "Zeph"
                        37 -> "Hag"
                        38 -> "Zech"
                        39 -> "Mal"
                        40 -> "Matt"
                        41 -> "Mark"
                        42 -> "Luke"
                        43 -> "John"
                        44 -> "Acts"
                        45 -> "Rom"
                        46 -> "1Cor"
                        47 -> "2Cor"
                        48 -> "Gal"
                        49 -> "Eph"
                        50 -> "Phil"
                        51 -> "Col"
                        52 -> "1Thess"
                        53 -> "2Thess"
                        54 -> "1Tim"
                        55 -> "2Tim"
                        56 -> "Titus"
                        57 -> "Phlm"
                        58 -> "Heb"
                        59 -> "Jas"
                        60 -> "1Pet"
                        61 -> "2Pet"
                        62 -> "1John"
                        63 -> "2John"
                        64 -> "3John"
                        65 -> "Jude"
                        66 -> "Rev"
                        67 -> "Tob"
                        68 -> "Jdt"
                        69 -> "AddEsth"
                        70 -> "Wis"
                        71 -> "Sir"
                        72 -> "Bar"
                        73 -> "EpJer"
                        74 -> "PrAzar"
                        75 -> "Sus"
                        76 -> "Bel"
                        77 -> "1Macc"
                        78 -> "2Macc"
                        79 -> "1Esd"
                        80 -> "PrMan"
                        81 -> "AddPs"
                        82 -> "3Macc"
                        83 -> "2Esd"
                        84 -> "4Macc"
                        85 -> "AddDan"
                        88 -> "JoshA"
                        89 -> "JudgB"
                        90 -> "DanTh"
                        91 -> "TobS"
                        92 -> "SusTh"
                        93 -> "BelTh"
                        94 -> "3Esd"
                        95 -> "4Esd"
                        96 -> "EpLao"
                        else -> ""
                    }
                    url.appendString(strBookName)

                    // Append the chapter and verse, if we have any
                    if (startLocCopy.chapter > 0 && startLocCopy.chapter < 200) {
                        url.appendString(".")
                        url.appendInt(startLocCopy.chapter)

                        // Append the verse
                        if (startLocCopy.verse > 0 && startLocCopy.verse < 200) {
                            url.appendString(".")
                            url.appendInt(startLocCopy.verse)
                        }
                    }

                    // Only care about endings within the same book
                    if (endLoc.book == startLocCopy.book) {
                        // Check if we have a range
                        if (endLoc.chapter != startLocCopy.chapter || endLoc.verse != startLocCopy.verse) {
                            // If we have an ending verse range
                            url.appendString("-")

                            // Check if ther's a chapter
                            if (endLoc.chapter != startLocCopy.chapter) {
                                // A range that crosses chapters appends "chapter.verse", for
                                // example start 3.16 and end 4.2 give "3.16-4.2". End locations in
                                // a different book add no range.
                                url.appendInt(endLoc.chapter)
                                url.appendString(".")
                                url.appendInt(endLoc.verse)
                            } else {
                                // Within the same chapter only the end verse follows the dash, as
                                // in "3.16-18".
                                url.appendInt(endLoc.verse)
                            }
                        }
                    }

                    // Append the suffix
                    url.appendString(".")
                    // cur is known to be non-null and a Bible here, because of the check that
                    // created url.
                    url.appendString(cur.getAbbreviatedTitle())
                }
            }
        }
        // url stays null whenever one of the guards above failed, and the function then falls
        // through to the empty string.
        if (url != null) {
            val tempUrl = OtString(url)
            if (tempUrl != null) return tempUrl.value
        }
        return ""
    }

    /**
     * Builds labeled share intents for the Twitter, Facebook and WhatsApp activities among the resolved ones.
     */
    fun createShareIntentsListAndroid10Above(resInfo: List<ResolveInfo>,
                                             pm: PackageManager,
                                             url: String,
                                             isRecordOffset: Boolean,
                                             verseContent: String): List<LabeledIntent> {
        val extraIntents: MutableList<LabeledIntent> = ArrayList()
        // Each resolved activity is checked once, so a package that exposes several text-accepting
        // activities yields one labeled intent per activity.
        for (i in resInfo.indices) {
            val info = resInfo[i]
            val packageName = info.activityInfo.packageName
            // Matching uses a substring of the package name, so any package whose name contains
            // one of these strings gets that app's intent. All other packages are skipped.
            val appIntent: Intent? = when {
                packageName.contains("com.twitter.android") -> createTwitterIntent(isRecordOffset, verseContent, url)
                packageName.contains("com.facebook.katana") -> createFacebookIntent(isRecordOffset, url)
                packageName.contains("com.whatsapp") -> createWhatsAppIntent(isRecordOffset, verseContent, packageName)
                else -> null
            }
            appIntent?.let {
                // Setting the component aims the intent at exactly the resolved activity rather
                // than letting the system pick one.
                it.component = ComponentName(packageName, info.activityInfo.name)
                it.action = Intent.ACTION_SEND
                it.type = "text/plain"
                // The label and icon come from the resolve info, so the chooser shows each app's
                // own name and icon.
                extraIntents.add(LabeledIntent(it, packageName, info.loadLabel(pm), info.icon))
            }
        }
        return extraIntents
    }
}
