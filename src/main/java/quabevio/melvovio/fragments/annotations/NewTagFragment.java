/*
 * Creates a user tag from typed text. onCreateView wires the OK, cancel and toolbar back views to
 * TagDialogClickListener instances built with distinct codes, and the static invoke methods are
 * the entry points into the private handlers. A non-empty entry is turned into a tag through
 * AnnotationManager and the result is posted as a sticky TagCreationEvent; close then hides the
 * keyboard and pops the fragment.
 */
package quabevio.melvovio.fragments.annotations;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.events.TagCreationEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import org.greenrobot.eventbus.EventBus;

import unnamed.AnnotationManager;
import unnamed.OtString;
import unnamed.TagDialogClickListener;
import unnamed.UserTagsTable;

public class NewTagFragment extends OTFragment {

   /**
    * Kept in a field because close and createTagFromInput read it after the view is created.
    */
   private EditText editText;

   @Override
   public void reset() {

   }

   @Override
   public RelativeLayout getOverrideToolBar() {
      return null;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      mRootView = inflater.inflate(R.layout.fragment_new_tag, container, false);

      editText = mRootView.findViewById(R.id.tag_title);

      BaseTextView okButton = (BaseTextView) mRootView.findViewById(R.id.create_tag_ok);
      BaseTextView cancelButton = (BaseTextView) mRootView.findViewById(R.id.create_tag_cancel);

      okButton.setOnClickListener(new TagDialogClickListener(this, 0));
      cancelButton.setOnClickListener(new TagDialogClickListener(this, 1));

      // Uses the generic toolbar layout when none was set.
      if (mToolbarID == 0) {
         mToolbarID = R.layout.nux_toolbar_generic1;
      }

      View toolbarView;
      toolbarView = inflater.inflate(mToolbarID, null);

      this.mToolbarView = toolbarView;
      this.mToolbarBack = mToolbarView.findViewById(R.id.back);

      this.mToolbarBack.setOnClickListener(new TagDialogClickListener(this, 2));

      mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
      // The options icon is hidden; this screen has no menu.
      mToolbarOptions.setVisibility(View.GONE);

      BaseTextView title = mToolbarView.findViewById(R.id.note_title);
      title.setText(getString(R.string.annotations_create_tag));

      // Font size and family are applied only when inActivity returns true.
      if (this.inActivity() == true) {

         title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
         title.setFamilyAndStyle("SourceSansPro", "regular");
      }

      // The root view is returned inside an otFragmentViewWrapper held in the inherited wrapper
      // field.
      this.wrapper = new otFragmentViewWrapper(this.getActivity(), this);
      this.wrapper.addView(mRootView);

      return this.wrapper;
   }

   @Override
   public void onBackPressed() {
      close();
   }


   private void close() {

      // Focus is cleared and the keyboard hidden before popping, while the edit field is still
      // attached.
      editText.clearFocus();
      UIUtils.hideSoftKeyboard(editText);

      getContainer().pop(NewTagFragment.this);
   }

   private void createTagFromInput(View view) {
      String tagString = editText.getText().toString();
      OtString dbString = new OtString(tagString);

      // Empty input does nothing and leaves the screen open.
      if(dbString.value.length() > 0) {
         UserTagsTable t = AnnotationManager.getInstance().createTag(dbString);

         TagCreationEvent postEvent;

         // A null result from createTag still posts an event, built without an id, and still
         // closes the screen.
         if (t == null) {
            postEvent = new TagCreationEvent();
         } else {
            postEvent = new TagCreationEvent(t.GetObjectId());
         }

         // Posted as sticky, so a subscriber that registers later can still read it.
         EventBus.getDefault().postSticky(postEvent);

         close();
      }
   }

   /**
    * Cancel goes through onBackPressed and the toolbar back through closeTagDialog; both end in
    * close.
    */
   public static void invokeCreateTagCancel(NewTagFragment fragment, View view) {
      fragment.cancelTagCreation(view);
   }

   public static void invokeCreateTagOk(NewTagFragment fragment, View view) {
      fragment.createTagFromInput(view);
   }

   public static void invokeCloseTagDialog(NewTagFragment fragment, View view) {
      fragment.closeTagDialog(view);
   }

   private void closeTagDialog(View view) {
      this.close();
   }

   private void cancelTagCreation(View view) {
      this.onBackPressed();
   }
}
