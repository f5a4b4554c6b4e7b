/*
 * Edits the title of one stored annotation in a card with OK and cancel buttons. onCreate loads
 * the annotation named by the AnnotationID argument and picks the analytics context from its type.
 * onCreateView fills the text field with the current title and remembers it in originalTitle. OK
 * writes the field back, saves, posts an AnnotationModifiedEvent and logs the exit, while cancel
 * only logs; both then finish the hosting activity, and onStop posts a DismissSoftKeyboardEvent.
 */
package quabevio.melvovio.fragments.annotations;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;

import core.otFoundation.analytics.AnalyticsParam;

import org.greenrobot.eventbus.EventBus;

import unnamed.Annotation;
import unnamed.ClickConsumer;
import unnamed.AnnotationManager;
import unnamed.OtString;
import unnamed.TitleEditClickListener;

/**
 * Fragment for editing or creating the title of a note.
 */
public class NoteTitleFragment extends OTFragment {
   private EditText mEditTitle;

   /**
    * Null when the id did not resolve; saving then skips the write but still logs and finishes.
    */
   private Annotation mAnnotation;

   /**
    * Title shown when the view was created, compared against the field when logging.
    */
   private String originalTitle;

   /**
    * Analytics context: type 256 switches it to saved_passage_creation, while type 1 and every
    * other type keep note_editor.
    */
   private String mAnalyticsContext = "note_editor";

   private void saveTitle(View view) {
      final String editedTitle = mEditTitle.getText().toString();
      OtString editedTitleDbString = new OtString(editedTitle);

      if (mAnnotation != null) {
         mAnnotation.setTitle(editedTitleDbString);
         mAnnotation.Save();

         //Send a message that the annotation was updated
         AnnotationModifiedEvent evt = new AnnotationModifiedEvent(mAnnotation.GetObjectId());
         // Posted non-sticky, so only subscribers registered at this moment receive it.
         EventBus.getDefault().post(evt);
      }

      logExitEditor(false);

      // Finishes the whole hosting activity rather than popping this fragment as onBackPressed
      // does.
      requireActivity().finish();
   }

   private void cancelEdit(View view) {
      logExitEditor(true);
      requireActivity().finish();
   }

   private void logExitEditor(boolean isCancel) {
      // The changed parameter is true only when this is not a cancel and originalTitle.equals on
      // the field's current text returns true; a cancel always logs false.
      AnalyticsDelegate.Companion.logEvent(mAnalyticsContext, "exit_editing_title",
            new AnalyticsParam[]{new AnalyticsParam("changed", originalTitle.equals(mEditTitle.getText()) && !isCancel)}
      );
   }

   @Override
   public void reset() {
   }

   /**
    * Factory that attaches the arguments; onCreate calls requireArguments, so a bundle must be
    * given.
    */
   public static NoteTitleFragment newInstance(Bundle bundle) {
      NoteTitleFragment fragment = new NoteTitleFragment();
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public RelativeLayout getOverrideToolBar() {
      return null;
   }

   public void onBackPressed() {
      getContainer().pop(NoteTitleFragment.this);
   }


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle bundle = requireArguments();
      // getLong returns 0 when the key is absent.
      long annotationId = bundle.getLong("AnnotationID");

      // The id may not resolve to an annotation, so the switch only runs when one was loaded.
      mAnnotation = AnnotationManager.getInstance().loadAnnotation(annotationId);
      if (mAnnotation != null) {
         switch (mAnnotation.getAnnotationType()) {
            case 1:
               mAnalyticsContext = "note_editor";
               break;
            case 256:
               mAnalyticsContext = "saved_passage_creation";
               break;
         }
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.nux_fragment_note_title, container, false);
      CardView cardView = rootView.findViewById(R.id.card_view);
      mEditTitle = rootView.findViewById(R.id.edit_title);
      //set the click listeners for buttons and card View
      TextView okButton = rootView.findViewById(R.id.ok);
      TextView cancelButton = rootView.findViewById(R.id.cancel);

      cardView.setOnClickListener(new ClickConsumer(5));
      okButton.setOnClickListener(new TitleEditClickListener(this, 0));
      cancelButton.setOnClickListener(new TitleEditClickListener(this, 1));

      // Without an annotation the field stays empty and originalTitle stays null.
      if (mAnnotation != null) {
         final OtString annotationTitle = mAnnotation.getTitle();
         final String title = annotationTitle.value;
         mEditTitle.setText(title);

         originalTitle = title;
      }

      //On wide screens give the card view a fixed width.

      Display display = requireActivity().getWindowManager().getDefaultDisplay();
      Point screenSize = new Point();
      display.getSize(screenSize);

      int width = screenSize.x;

      // Caps the card at 600 dp. If that converts to 1200 px, a 1600 px wide display gets a 1200
      // px card, while a 1080 px display keeps the layout's width.
      int dialogWidthInDp = 600;
      int dialogWidthInPixels = (int) UIUtils.convertDpToPixels(dialogWidthInDp);

      if (width > dialogWidthInPixels) {
         ViewGroup.LayoutParams params = cardView.getLayoutParams();
         params.width = dialogWidthInPixels;
      }
      return rootView;
   }

   @Override
   public void onStop() {
      super.onStop();

      //Dismiss the keyboard if its currently showing.
      DismissSoftKeyboardEvent evt = new DismissSoftKeyboardEvent();
      EventBus.getDefault().post((evt));

   }

   /**
    * Static entry points that let the button listeners reach the private cancel and save handlers.
    */
   public static void invokeCancelEdit(NoteTitleFragment fragment, View view) {
      fragment.cancelEdit(view);
   }

   public static void invokeSaveTitle(NoteTitleFragment fragment, View view) {
      fragment.saveTitle(view);
   }

   public static void consumeClick(View view) {
      // Intentionally empty: clicks on the card do nothing.
   }
}
