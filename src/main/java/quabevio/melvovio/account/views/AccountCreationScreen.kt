/*
 * Builds the sign-up screen from top to bottom. It has a back/skip header, a title, thumbnails of
 * the chosen Bibles when a chooser view model is passed, email, password and first-name fields, a
 * sign-in link, a scrolling legal and newsletter card, and a create-account button. The three text
 * fields read and write state objects owned by IAccountViewModel, so edits go straight into the
 * view model. The legal text, the switch visibility and the switch position come from
 * accountCreationViewStateFlow. Toggling the switch calls setLegalSwitch, and the button hands the
 * success and failure callbacks to createAccount.
 */
package quabevio.melvovio.account.views

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import quabevio.melvovio.R
import quabevio.melvovio.account.repo.IAccountRepo
import quabevio.melvovio.account.viewmodels.IAccountViewModel
import quabevio.melvovio.common.OTSwitch
import quabevio.melvovio.common.autofill
import quabevio.melvovio.firstRun.models.IFirstRunBible
import quabevio.melvovio.firstRun.viewModels.IBibleChooserViewModel
import quabevio.melvovio.themes.QuabeVioTheme
import quabevio.melvovio.util.LoginManager

import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AccountCreationScreen(accountViewModel: IAccountViewModel,
                          bibleChooserViewModel: IBibleChooserViewModel?,
                          onLoginClicked: () -> Unit,
                          onSuccess: (LoginManager.OTAccountAction) -> Unit,
                          onFailure: () -> Unit,
                          onBack: () -> Unit,
                          onSkip: () -> Unit) {

  // Collected with lifecycle awareness, so updates stop while the host is below the started state;
  // the value is read only further down by NewsletterBox.
  val viewState = accountViewModel.accountCreationViewStateFlow.collectAsStateWithLifecycle()
  Surface(modifier = Modifier.fillMaxSize(), color = QuabeVioTheme.colors.otMainBackground) {
    Column(modifier = Modifier
          .fillMaxWidth()
          .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start) {
      Header(onBackClicked = onBack, onSkipClicked = onSkip)
      Spacer(modifier = Modifier.height(10.dp))
      val title = stringResource(R.string.register_bible_selections)
      Text(
          text = title,
          modifier = Modifier.fillMaxWidth(),
          color = QuabeVioTheme.colors.otBlackOrWhiteB3,
          fontSize = 22.sp,
          fontFamily = QuabeVioTheme.typography.sourceSansPro,
          textAlign = TextAlign.Center
      )

      // The chooser view model is optional, so the thumbnail row and its subtitle appear only when
      // one is given. When it is null, nothing between the title and the email field is drawn.
      bibleChooserViewModel?.let {vm ->
        val selectedProducts = vm.bibleChooserStateFlow.collectAsState().value.selectedProducts
        SelectedBiblesList(selectedProducts)
      }

      // The `by` delegates below read and write these view-model state objects directly. What the
      // user types lives in the view model rather than in this composition, and autofill writes to
      // the same place.
      val usernameState = accountViewModel.usernameState
      val passwordState = accountViewModel.passwordState
      val firstNamestate = accountViewModel.firstNameState
      var username by usernameState
      var password by passwordState
      var firstName by firstNamestate
      val emailText = stringResource(R.string.account_email)
      // Starts as the localized email hint and is swapped for an empty string while the field is
      // focused. The placeholder therefore shows nothing during editing.
      var emailLabel by remember { mutableStateOf(emailText) }
      // Holds a string resource id rather than text, with 0 meaning "no placeholder". The
      // placeholder lambda checks for 0 so that stringResource is only ever called with the real
      // id.
      var passwordLabel by remember { mutableStateOf(R.string.account_password) }
      // Local to this composition, so every visit to the screen starts with the password masked.
      var passwordVisible by remember { mutableStateOf(false) }

      Row(modifier = Modifier.border(BorderStroke(1.dp, QuabeVioTheme.colors.otLoginTextFieldBorderColor)),
          horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Autofill may offer either a new username or an email address here. Both kinds of fill
        // write to the same username state as typing does.
        OutlinedTextField(value = username, onValueChange = { username = it },
                          modifier = Modifier
                              .fillMaxWidth()
                              .onFocusChanged { focusState ->
                                // The placeholder is hidden while the field has focus
                                emailLabel = if (focusState.isFocused) "" else emailText
                              }
                              .autofill(
                                  autofillTypes = listOf(
                                      AutofillType.NewUsername,
                                      AutofillType.EmailAddress
                                  ),
                                  onFill = { username = it }),
                          textStyle = TextStyle(fontSize = 16.sp, lineHeight = 16.sp),
                          placeholder = { Text(text = emailLabel) },
                          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next, autoCorrect = true),
                          singleLine = true,
                          colors = OutlinedTextFieldDefaults.colors(
                              focusedTextColor = QuabeVioTheme.colors.otMainForeground,
                              unfocusedTextColor = QuabeVioTheme.colors.otMainForeground,
                              focusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                              unfocusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                              focusedBorderColor = Color.Transparent,
                              unfocusedBorderColor = Color.Transparent,
                              cursorColor = QuabeVioTheme.colors.otAccentColor))
      }

      Row(modifier = Modifier.border(BorderStroke(1.dp, QuabeVioTheme.colors.otLoginTextFieldBorderColor)),
          horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        OutlinedTextField(value = password,
                          onValueChange = { password = it },
                          modifier = Modifier
                              .fillMaxWidth()
                              .onFocusChanged { focusState ->
                                // The placeholder is hidden while the field has focus
                                passwordLabel = if (focusState.isFocused) 0 else R.string.account_password
                              }
                              .autofill(
                                  autofillTypes = listOf(AutofillType.NewPassword),
                                  onFill = { password = it }),
                          textStyle = TextStyle(fontSize = 16.sp, lineHeight = 16.sp),
                          placeholder = {
                            if (passwordLabel != 0) {
                              // Reached only while passwordLabel is the real resource id, that is,
                              // while the field is unfocused.
                              Text(text = stringResource(id = passwordLabel))
                            }
                          },
                          trailingIcon = {
                            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                              // The lock icon doubles as the visibility toggle. Its tint switches
                              // to the accent colour while the password is shown, and the
                              // visualTransformation below drops the masking at the same moment.
                              Icon(imageVector = Icons.Filled.Lock,
                                   contentDescription = null,
                                   tint = if (passwordVisible) QuabeVioTheme.colors.otAccentColor
                                   else QuabeVioTheme.colors.otMainForeground)
                            }
                          },
                          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done,
                              autoCorrect = true,
                              keyboardType = KeyboardType.Password),
                          visualTransformation = if (passwordVisible) VisualTransformation.None
                          else PasswordVisualTransformation(),
                          singleLine = true,
                          colors = OutlinedTextFieldDefaults.colors(
                              focusedTextColor = QuabeVioTheme.colors.otMainForeground,
                              unfocusedTextColor = QuabeVioTheme.colors.otMainForeground,
                              focusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                              unfocusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                              focusedBorderColor = Color.Transparent,
                              unfocusedBorderColor = Color.Transparent,
                              cursorColor = QuabeVioTheme.colors.otAccentColor))
      }

      Row(modifier = Modifier.border(
          BorderStroke(1.dp, QuabeVioTheme.colors.otLoginTextFieldBorderColor)
      ), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Unlike the email and password fields, this one keeps its placeholder while focused,
        // because its label is read straight from resources.
        OutlinedTextField(value = firstName,
                          onValueChange = { firstName = it },
                          modifier = Modifier
                              .fillMaxWidth()
                              .autofill(
                                  autofillTypes = listOf(AutofillType.PersonFirstName),
                                  onFill = { firstName = it }),
                          textStyle = TextStyle(fontSize = 16.sp, lineHeight = 16.sp),
                          placeholder = { Text(text = stringResource(id = R.string.account_first_name)) },
                          keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next, autoCorrect = true),
                          singleLine = true,
                          colors = OutlinedTextFieldDefaults.colors(
                              focusedTextColor = QuabeVioTheme.colors.otMainForeground,
                              unfocusedTextColor = QuabeVioTheme.colors.otMainForeground,
                              focusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                              unfocusedContainerColor = QuabeVioTheme.colors.otWhiteOrBlack,
                              focusedBorderColor = Color.Transparent,
                              unfocusedBorderColor = Color.Transparent,
                              cursorColor = QuabeVioTheme.colors.otAccentColor))
      }

      Row(
          modifier = Modifier
              .fillMaxWidth()
              .padding(top = 8.dp),
          horizontalArrangement = Arrangement.Center,
          verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
            text = stringResource(id = R.string.first_run_login_have_account),
            modifier = Modifier.padding(
                end = 4.dp
            ),
            color = QuabeVioTheme.colors.otMainForeground,
            fontSize = 17.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro
        )
        // Only this second word is clickable; the sentence before it is plain text.
        Text(
            text = stringResource(id = R.string.common_signin_button_text),
            modifier = Modifier.clickable { onLoginClicked() },
            color = QuabeVioTheme.colors.otAccentColor,
            fontSize = 17.sp,
            fontFamily = QuabeVioTheme.typography.sourceSansPro,
            textDecoration = TextDecoration.Underline
        )
      }

      // weight(1f) gives the card whatever height the column has left after the fields and before
      // the button. Long legal text then scrolls inside the card instead of pushing the button off
      // screen.
      NewsletterBox(legalMessage = viewState.value.legalText,
                    showSwitch = viewState.value.showNewsletterSwitch,
                    switchActive = viewState.value.newsletterSwitchActive,
                    onSwitchClicked = { on -> accountViewModel.setLegalSwitch(on) },
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
      )
      // The context is captured during composition because createAccount is called from a click
      // lambda, where composition locals cannot be read.
      val context = LocalContext.current
      Surface(modifier = Modifier.fillMaxWidth(), color = Color.Transparent) {
        Button(modifier = Modifier.fillMaxWidth(),
               onClick = { accountViewModel.createAccount(onSuccess, onFailure, context) }) {
          Text(text = stringResource(id = R.string.first_run_create_account))
        }
      }
    }
  }
}

/**
 * Draws the back arrow on the left and the bold skip label on the right, each inside a transparent
 * clickable Surface that invokes the matching callback.
 */
@Composable
private fun Header(onBackClicked: () -> Unit, onSkipClicked: () -> Unit) {
  Row(modifier = Modifier
      .fillMaxWidth()
      .defaultMinSize(minHeight = 36.dp)
      .padding(top = 15.dp, bottom = 5.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
    Surface(modifier = Modifier
        .padding(start = 5.dp)
        .clickable { onBackClicked() }, color = Color.Transparent) {
      Image(painter = painterResource(R.drawable.ic_base_arrow_back),
            contentDescription = stringResource(id = R.string.common_back_button_text),
            contentScale = ContentScale.Fit,
            colorFilter = ColorFilter.tint(QuabeVioTheme.colors.otMainForeground))
    }
    // The weighted spacer takes all free width in the row, which pushes the skip label to the far
    // end.
    Spacer(Modifier
        .fillMaxWidth()
        .weight(1f))
    Surface(modifier = Modifier
        .clickable { onSkipClicked() }, color = Color.Transparent) {
      Text(text = stringResource(id = R.string.common_skip_button_text),
           color = QuabeVioTheme.colors.otAccentColor,
           fontSize = 23.sp,
           fontFamily = QuabeVioTheme.typography.sourceSansPro,
           fontWeight = FontWeight.Bold)
    }
  }
}

/**
 * Shows a fixed header, the legal message with the privacy-policy label turned into a tappable
 * link, and optionally the newsletter switch beside them. The caller's modifier carries the weight
 * that sizes the card, and the card scrolls vertically within that size.
 */
@Composable
private fun NewsletterBox(
    legalMessage: String,
    showSwitch: Boolean,
    switchActive: Boolean,
    onSwitchClicked: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {

  // Remembered so the scroll position survives recompositions triggered by view-state changes.
  val scrollState = rememberScrollState()

  Card(colors = CardDefaults.cardColors(containerColor = Color.Transparent),
       modifier = modifier
           .padding(8.dp)
           .verticalScroll(scrollState)
  ) {
    Row(modifier = Modifier.padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
      Column(modifier = Modifier
          .fillMaxWidth()
          .weight(1f),
             verticalArrangement = Arrangement.Top,
             horizontalAlignment = Alignment.Start) {
        val headerText = stringResource(id = R.string.first_run_newsletter_header)
          Text(
              text = headerText,
              color = QuabeVioTheme.colors.otBlackOrWhiteB3,
              fontSize = 13.sp,
              fontWeight = FontWeight.Normal,
              fontFamily = QuabeVioTheme.typography.sourceSansPro,
              lineHeight = 16.34f.sp
          )

        val builder = AnnotatedString.Builder()
        val privacyLabel = stringResource(id = R.string.privacy_policy)

        // The privacy policy label inside the legal text becomes a link
        val labels = legalMessage.split(privacyLabel)
        // If the label does not occur in legalMessage, split returns the whole message as the only
        // piece. The link label is then appended after the full text.
        builder.append(labels[0] ?: "")
        // The annotation starts here and ends at pop(), so it covers exactly the characters of the
        // appended label and nothing before or after.
        builder.pushStringAnnotation(IAccountRepo.PRIVACY_TAG, "https://www.publisher.example/press/privacy.php")
        builder.withStyle(style = SpanStyle(color = QuabeVioTheme.colors.otAccentColor, textDecoration = TextDecoration.Underline)) {
          append(privacyLabel)
        }
        builder.pop()

        // Only the first piece after the label is appended.
        if (labels.size > 1 && labels[1] != null) {
          builder.append(labels[1])
        }

        // Converted once per composition and captured by the click handler below. The offsets
        // tested there match the string that is drawn.
        val text = builder.toAnnotatedString()

        val context = LocalContext.current
        // A tap reports a character offset. Asking for annotations from that offset to the same
        // offset returns only those that cover the tapped character, so taps outside the label do
        // nothing.
        ClickableText(
            text = text,
            style = TextStyle(
                color = QuabeVioTheme.colors.otBlackOrWhiteB3,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = QuabeVioTheme.typography.sourceSansPro,
                lineHeight = 15.08f.sp
            ),
            onClick = {offset ->
              text.getStringAnnotations(tag = IAccountRepo.PRIVACY_TAG, start = offset, end = offset).firstOrNull()?.let {
                // Opens the annotation's stored address with a generic view intent, leaving the
                // choice of app to the system.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.item)))
              }
            }
        )
      }
      // When hidden, the text column's weight lets it take the full row width.
      if (showSwitch) {
        OTSwitch(switchActive, onSwitchClicked)
      }
    }
  }
}

/**
 * Draws one chosen Bible's cover image in a fixed-size rectangular card, loaded asynchronously
 * through Coil.
 */
@Composable
private fun ProductThumbnail(bible: IFirstRunBible) {
  // Audio products get a 32 by 32 dp square, and all others a 32 by 48 dp portrait frame.
  // ContentScale.Fit keeps the whole image visible inside either shape.
  val sizeModifier = if (bible.isAudio)
    Modifier.size(32.dp)
  else Modifier.size(32.dp, 48.dp)
  Card(modifier = sizeModifier, shape = RectangleShape) {
    AsyncImage(
        ImageRequest.Builder(LocalContext.current)
            .data(bible.getThumbnailData)
            .memoryCacheKey(bible.productId.toString())
            .memoryCachePolicy(CachePolicy.ENABLED)
            .build(),
        contentDescription = bible.title,
        contentScale = ContentScale.Fit
    )
  }
}

/**
 * Lays out the selected thumbnails as a centred group above a fixed subtitle.
 */
@Composable
private fun SelectedBiblesList(selectedBibles: List<IFirstRunBible>?) {
  Column(modifier = Modifier
      .fillMaxWidth()
      .padding(bottom = 10.dp),
         verticalArrangement = Arrangement.Top,
         horizontalAlignment = Alignment.Start) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
      // The inner row wraps its content and is centred by the outer row. Thumbnails sit 10 dp
      // apart as one centred cluster rather than spreading across the width.
      Row(
          horizontalArrangement = Arrangement.spacedBy(10.dp),
          verticalAlignment = Alignment.CenterVertically
      ) {
        // A null or empty list draws no thumbnails, but the subtitle below is still shown.
        selectedBibles?.forEach {
          ProductThumbnail(it)
        }
      }
    }

    Text(
        text = stringResource(id = R.string.first_run_account_subtitle),
        modifier = Modifier.padding(
            top = 3.dp,
            start = 16.dp,
            end = 24.dp
        ),
        color = QuabeVioTheme.colors.otBlackOrWhiteB3,
        fontSize = 15.sp,
        textAlign = TextAlign.Center
    )
  }
}
