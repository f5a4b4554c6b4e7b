/*
 * Holds reusable composable lambdas for an annotation overview screen: dividers and headers that
 * go into a lazy list, and the title and body text of a delete-confirmation dialog. The
 * LazyItemScope slots are list items. The ColumnScope slots fill a column, such as a dialog body.
 * Both text slots take their colors and font family from QuabeVioTheme.
 */
package quabevio.melvovio.fragments.annotations.views.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import quabevio.melvovio.R
import quabevio.melvovio.common.HORIZONTAL_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.common.OTHorizontalDivider
import quabevio.melvovio.common.TOP_PADDING_CUSTOM_DIALOG
import quabevio.melvovio.fragments.annotations.models.dataModels.AnnotationTypeEnum
import quabevio.melvovio.themes.QuabeVioTheme

/**
 * Each slot is a var, so any code in the module can assign a new lambda, and later callers draw
 * that new content instead.
 */
internal object ComposableSingletonsAnnotationOverviewKt {
  /**
   * Dividers take 5 dp above and below. The three dividers are the same and are kept as
   * separate slots.
   */
  internal var firstDivider: @Composable LazyItemScope.() -> Unit = {
      OTHorizontalDivider(
         modifier = Modifier.padding(vertical = 5.dp)
      )
  }

  /**
   * The tags header passes TAGS to AnnotationHeader, while the category slot below calls
   * CategoryHeader with no type.
   */
  internal var tagsHeader: @Composable LazyItemScope.() -> Unit = {
      AnnotationHeader(AnnotationTypeEnum.TAGS)
  }

  internal var secondDivider: @Composable LazyItemScope.() -> Unit = {
      OTHorizontalDivider(
         modifier = Modifier.padding(vertical = 5.dp)
      )
  }

  internal var categoryHeader: @Composable LazyItemScope.() -> Unit = {
      CategoryHeader()
  }

  internal var thirdDivider: @Composable LazyItemScope.() -> Unit = {
      OTHorizontalDivider(
         modifier = Modifier.padding(vertical = 5.dp)
      )
  }

  /**
   * The two padding calls are chained, so the top and horizontal insets add together and neither
   * replaces the other. At 18 sp and bold, the title stands out from the 14 sp body text below.
   */
  internal var deleteDialogTitle: @Composable ColumnScope.() -> Unit = {
      Text(
         text = stringResource(id = R.string.confirm_delete),
         modifier = Modifier
            .padding(TOP_PADDING_CUSTOM_DIALOG)
            .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
         color = QuabeVioTheme.colors.otMainForeground,
         fontSize = 18.sp,
         fontWeight = FontWeight.Bold,
         fontFamily = QuabeVioTheme.typography.sourceSansPro
      )
  }

  /**
   * This uses the same padding chain, color and font as the title, so both lines line up.
   */
  internal var deleteDialogText: @Composable ColumnScope.() -> Unit = {
      Text(
         text = stringResource(id = R.string.undoable_action_question),
         modifier = Modifier
            .padding(TOP_PADDING_CUSTOM_DIALOG)
            .padding(HORIZONTAL_PADDING_CUSTOM_DIALOG),
         color = QuabeVioTheme.colors.otMainForeground,
         fontSize = 14.sp,
         fontFamily = QuabeVioTheme.typography.sourceSansPro
      )
  }
}
