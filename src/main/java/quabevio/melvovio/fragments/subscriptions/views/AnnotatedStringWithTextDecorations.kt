/*
 * Appends the text once, then adds one span style for each decoration that has a start, a length
 * and a type mapped by the when expression. Decorations that fail any of these checks are skipped
 * without error, so the text still renders with the remaining styles.
 */
package quabevio.melvovio.fragments.subscriptions.views

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionDuration
import quabevio.melvovio.fragments.subscriptions.data.TextDecorations
import quabevio.melvovio.fragments.subscriptions.repo.FeedTextDecorationType
import quabevio.melvovio.fragments.subscriptions.repo.createFlavorTextDecorationType

// Helpers that turn server text decorations into styled annotated text
// and that map a subscription duration to its recurring adverb.

fun getAnnotatedStringWithTextDecorations(
    text: String,
    textDecorations: List<TextDecorations>?,
): AnnotatedString {
    return buildAnnotatedString {
        append(text)

        textDecorations?.forEach { decoration ->
            val decorationType = decoration.type?.let { createFlavorTextDecorationType(it) }
            // A decoration without a start or a length is dropped rather than given a default
            // range.
            val start = decoration.start ?: return@forEach
            val length = decoration.length ?: return@forEach

            // A null or unmapped decoration type reaches else and is skipped.
            val annotationStyle = when (decorationType) {
                FeedTextDecorationType.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
                FeedTextDecorationType.SEMIBOLD -> SpanStyle(fontWeight = FontWeight.SemiBold)
                FeedTextDecorationType.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
                FeedTextDecorationType.STRIKETHROUGH -> SpanStyle(
                    textDecoration = TextDecoration.LineThrough,
                )

                // Both underline kinds map to the same plain underline, so a wavy underline draws
                // like a normal one.
                FeedTextDecorationType.UNDERLINE, FeedTextDecorationType.WAVY_UNDERLINE -> SpanStyle(
                    textDecoration = TextDecoration.Underline,
                )

                else -> return@forEach
            }
            // The end index is exclusive, so start 4 and length 3 style characters 4, 5 and 6.
            addStyle(style = annotationStyle, start = start, end = start + length)
        }
    }
}

/**
 * Any other duration, or null, yields null, so callers must handle a missing adverb.
 */
internal fun getReoccurringAdverb(duration: SubscriptionDuration?): String? = when (duration) {
    SubscriptionDuration.OneMonth -> "monthly"
    SubscriptionDuration.SixMonths -> "semi-annually"
    SubscriptionDuration.OneYear -> "annually"
    else -> null
}
