/*
 * Shows the stored highlighters as a list with two extra rows at the end, a new row and then an
 * all-highlighters row, and routes taps to editing, listing annotations or restyling one
 * annotation. onCreate reads the launch arguments and registers on EventBus. onCreateView builds
 * the toolbar and starts reloadList, which clears the list, builds a SimpleAdapter from
 * AnnotationManager on a background AsyncTask, and installs it with this fragment as the item
 * click listener. Each highlighter row carries its Highlighter as the view tag, which onItemClick
 * reads back, and its overflow icon opens a popup whose edit and delete actions act on
 * mSelectedHighlighter. Deletions and HighlighterModifiedEvent both end in reloadList.
 */
package quabevio.melvovio.fragments.annotations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.events.AnnotationModifiedEvent;
import quabevio.melvovio.events.HighlighterModifiedEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.Utility;
import quabevio.melvovio.views.SwatchView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.Annotation;
import unnamed.BackClickListener;
import unnamed.AnnotationManager;
import unnamed.DeleteConfirmListener;
import unnamed.Highlighter;

public class HighlighterFragment extends OTFragment implements AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
   /**
    * Window id from the arguments, defaulting to 2 when absent, forwarded in the bundles built by
    * editHighlighter and by the annotation-list branches of onItemClick.
    */
   private int mWindowId;
   private static final String ANNOTATION_ID = "AnnotationId";
   /**
    * Highlighter whose overflow menu was opened last; onMenuItemClick acts on it because the menu
    * callback only receives the MenuItem.
    */
   private Highlighter mSelectedHighlighter;
   /**
    * When true, tapping a highlighter row applies it to the annotation mTargetHighlightId and
    * closes, instead of opening the annotation list.
    */
   private boolean isSettingHighlighter;
   /**
    * Id of the annotation to restyle; getLong yields 0 when the argument is missing, and 0 makes
    * onItemClick skip the restyle.
    */
   private long mTargetHighlightId;
   private boolean isFromDrawer;
   private ListView mListView;
   private PopupMenu mPopupMenu;

   /**
    * Background fetch owned by reloadList: it is cancelled and replaced on each reload, and set
    * back to null once its result is delivered.
    */
   private AsyncTask<Void, Void, ListAdapter> fetchTask;

   /**
    * The single key the SimpleAdapter maps to the row's titleLabel.
    */
   private static final String COLOR_NAME = "color-name";


   public void reset() {

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Registered here and unregistered in onDestroy, so events are received for the fragment's
      // whole lifetime, including while it is paused.
      EventBus.getDefault().register(this);

      Bundle bundle = getArguments();
      // Arguments are required; a fragment created without them fails here with a
      // NullPointerException.
      Objects.requireNonNull(bundle);
      mWindowId = bundle.getInt("WindowID", 2);
      isSettingHighlighter = bundle.getBoolean("isSettingHighlighter", false);
      mTargetHighlightId = bundle.getLong(ANNOTATION_ID);
      isFromDrawer = bundle.getBoolean("is_from_drawer", false);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      mRootView = inflater.inflate(R.layout.highlights_list, container, false);

      mListView = mRootView.findViewById(android.R.id.list);

      // Falls back to the generic toolbar layout when no toolbar layout was set.
      if (mToolbarID == 0) {
         mToolbarID = R.layout.nux_toolbar_generic1;
      }
      View toolbarView = inflater.inflate(mToolbarID, null);
      mToolbarView = toolbarView;
      mToolbarBack = toolbarView.findViewById(R.id.back);
      mToolbarBack.setOnClickListener(new BackClickListener(this, 17));
      BaseTextView title = mToolbarView.findViewById(R.id.note_title);
      title.setText(requireContext().getString(R.string.highlights));
      title.setFamilyAndStyle("SourceSansPro", "regular");
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
      // The options icon is hidden; new highlighters come from the options menu item or the new
      // row.
      mToolbarOptions.setVisibility(View.GONE);

      // mListView is already assigned at this point, so the fetch's onPreExecute can clear it and
      // onPostExecute can fill it.
      reloadList();

      // The root view is wrapped in an otFragmentViewWrapper, and the wrapper is what gets
      // returned.
      return badLayoutMethodThatIWillFix(mRootView);
   }

   /**
    * Rebuilds the menu each time with a single item whose id, 1, onOptionsItemSelected maps to
    * createNewHighlighter.
    */
   public void onPrepareOptionsMenu(Menu menu) {
      menu.clear();
      menu.add(0, 1, 1, R.string.create_highlighter);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Every item is reported as handled, including ids not matched below; home calls popToRoot
      // on the container instead of the pop used by close.
      switch (item.getItemId()) {
         case android.R.id.home:

            getContainer().popToRoot(this);
            break;

         case 1:
            createNewHighlighter();
            break;
      }

      return true;
   }

   @Override
   public void onResume() {
      super.onResume();

      // Picks up a HighlighterModifiedEvent still stored as sticky; onEvent removes it, so the
      // same stored event does not trigger another reload on the next resume.
      HighlighterModifiedEvent evt = EventBus.getDefault().getStickyEvent(HighlighterModifiedEvent.class);
      if (evt != null) {
         onEvent(evt);
      }
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      EventBus.getDefault().unregister(this);

      // Only the most recently created popup is kept in the field, so only that one is dismissed.
      if(mPopupMenu != null){
         mPopupMenu.dismiss();
      }
   }

   private void close() {
      getContainer().pop(HighlighterFragment.this);
   }

   /**
    * Uses -1 as the highlighter id, the same value onItemClick sends from the new row.
    */
   private void createNewHighlighter(){
      editHighlighter(-1);
   }

   private void deleteHighlighter(Highlighter highlighter) {
      AnnotationManager dataManager = AnnotationManager.getInstance();
      // A highlighter is deleted only while more than one exists. With 2 colors the size is 2, so
      // the delete runs and the list reloads; with 1 the dialog offers only cancel and nothing is
      // deleted.
      if(dataManager.loadAllColors().items.size() > 1) {
         dataManager.deleteColor(highlighter);

         reloadList();
      }else{
         new AlertDialog.Builder(getActivity())
               .setMessage(R.string.last_highlighter_warning)
               .setTitle(R.string.attention)
               .setNegativeButton(R.string.cancel, null)
               .show();
      }
   }

   @Subscribe
   public void onEvent(HighlighterModifiedEvent event){
      // Removed first so that onResume does not replay this same sticky event.
      EventBus.getDefault().removeStickyEvent(event);
      reloadList();
   }

   /**
    * The edit fragment receives the target container, the highlighter id and the window id, and is
    * pushed onto this fragment's container.
    */
   private void editHighlighter(long highlighterId) {
      Bundle bundle = new Bundle();
      bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
      bundle.putLong("highlighterID", highlighterId);
      bundle.putInt("WindowID", mWindowId);

      getContainer().push(HighlighterEditFragment.class, bundle, this);
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Highlighter rows carry their Highlighter as the tag; the new and all rows carry null.
      Highlighter highlighter = (Highlighter) view.getTag();
      // The adapter always ends with the new row and then the all row, so both positions are found
      // from the count. With 3 highlighters the count is 5, last is 4 (all), newItem is 3 (new),
      // and positions 0 to 2 are highlighters.
      int last = parent.getCount() - 1;
      int newItem = last - 1;

      // The last row's tag is null, so FilterHighlighter is left out of this bundle.
      if (position == last) {
         Bundle bundle = new Bundle();
         bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
         if (highlighter != null) {
            bundle.putString("FilterHighlighter", Long.toString(highlighter.GetObjectId()));
         }
         bundle.putLong("AnnotationTypeId", 16L);

         bundle.putInt("WindowID", mWindowId);
         bundle.putString("Title", " ----------- >1");
         bundle.putString("fragment_source", this.getClass().getSimpleName());
         bundle.putBoolean("is_from_drawer", isFromDrawer);

         getContainer().push(AnnotationsPagerFragment.class, bundle, this);
      } else if (position == newItem) {

         Bundle bundle = new Bundle();
         bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
         // -1 as the highlighter id, matching createNewHighlighter.
         bundle.putLong("highlighterID", -1);
         bundle.putBoolean("is_from_drawer", isFromDrawer);

         getContainer().push(HighlighterEditFragment.class, bundle, this);
      } else {
         // In setting mode the tapped highlighter becomes the style of the target annotation,
         // which is saved and announced with a sticky AnnotationModifiedEvent; the fragment closes
         // even when there is no target or no highlighter.
         if(isSettingHighlighter){
            if(mTargetHighlightId != 0 && highlighter != null) {
               Annotation selectedAnnotation = AnnotationManager.getInstance().loadAnnotation(mTargetHighlightId);
               selectedAnnotation.setStyle(highlighter);
               selectedAnnotation.Save();

               AnnotationModifiedEvent evt = new AnnotationModifiedEvent(mTargetHighlightId);
               EventBus.getDefault().postSticky(evt);
            }
            close();
         }else{
            // Otherwise opens the annotation list with FilterHighlighter set to this highlighter's
            // object id as a decimal string.
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            if (highlighter != null) {
               bundle.putString("FilterHighlighter", Long.toString(highlighter.GetObjectId()));
            }
            bundle.putLong("AnnotationTypeId", 16L);

            bundle.putInt("WindowID", mWindowId);
            bundle.putString("Title", " ----------- >2");
            bundle.putString("fragment_source", this.getClass().getSimpleName());
            bundle.putBoolean("is_from_drawer", isFromDrawer);

            getContainer().push(AnnotationsPagerFragment.class, bundle, this);
         }
      }
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {

      int id = item.getItemId();
      // Set by showPopupMenu before the menu was shown.
      Highlighter highlighter = mSelectedHighlighter;

      switch (id) {
         case R.id.edit:
            editHighlighter(highlighter.GetObjectId());
            return true;

         case R.id.delete:

            // A highlighter with no annotation list counts as having 0 annotations.
            int itemCount = 0;
            if(highlighter.getAnnotations() != null)
               itemCount = highlighter.getAnnotations().items.size();

            // Only an unused highlighter gets a dialog with a delete button, backed by a
            // DeleteConfirmListener. One with annotations gets a warning that shows the count and
            // offers only cancel; for example, 4 annotations picks the plural form for 4 and
            // formats 4 into it.
            if(itemCount == 0) {
               new AlertDialog.Builder(getActivity())
                     .setMessage(R.string.really_delete_question)
                     .setPositiveButton(R.string.delete, new DeleteConfirmListener(this, highlighter, 3))
                     .setNegativeButton(R.string.cancel, null)
                     .show();
            }else{
               String plural = String.format(getResources().getQuantityString(R.plurals.delete_highlighter_warn, itemCount), itemCount);

               // Resolves the theme's alert icon attribute to a resource id for the dialog icon.
               TypedValue tv = new TypedValue();
               requireActivity().getTheme().resolveAttribute(R.attr.otDialogAlertIcon, tv, true);
               new AlertDialog.Builder(getActivity())
                     .setMessage(plural)
                     .setIcon(tv.resourceId)
                     .setTitle(R.string.attention)
                     .setNegativeButton(R.string.cancel, null)
                     .show();
            }


            return true;
      }

      // Ids other than edit and delete are left unhandled.
      return false;
   }

   private void showPopupMenu(View v, Highlighter highlighter) {
      // Anchored to the tapped overflow icon and aligned to its end edge; each call replaces the
      // stored popup.
      mPopupMenu = new PopupMenu(getActivity(), v, Gravity.END);
      mSelectedHighlighter = highlighter;
      mPopupMenu.inflate(R.menu.highlighters);
      mPopupMenu.setOnMenuItemClickListener(HighlighterFragment.this);
      mPopupMenu.show();
   }

   /**
    * Runs on the AsyncTask background thread. It returns null when no AnnotationManager instance
    * exists, which leaves the list without an adapter.
    */
   private ListAdapter getAdapter() {
      AnnotationManager dataManager = AnnotationManager.getInstance();
      if(dataManager == null)
         return null;

      final List<Highlighter> highlighters = Utility.getRealArrayList(dataManager.loadAllColors());

      // One map per highlighter plus the two trailing rows; the capacity is only a sizing hint.
      List<Map<String, String>> theData = new ArrayList(highlighters.size() + 1);

      Highlighter highlighter;

      Iterator iterator = highlighters.iterator();
      while (iterator.hasNext()) {
         highlighter = (Highlighter) iterator.next();
         HashMap<String, String> map = new HashMap();
         // The row text is the highlighter's name column.
         map.put(COLOR_NAME, highlighter.getStringAtColumnNamed("name").value);
         theData.add(map);
      }

      Map<String, String> map = new HashMap();
      map.put(COLOR_NAME, getString(R.string.new_label));


      theData.add(map);

      Map<String, String> allHighlighters = new HashMap();
      allHighlighters.put(COLOR_NAME, getResources().getString(R.string.annotations_all_highlighters));

      theData.add(allHighlighters);

      return new SimpleAdapter(getActivity(), theData, R.layout.highlighter_list_item, new String[]{COLOR_NAME}, new int[]{R.id.titleLabel}) {

         @Override
         public Object getItem(int position) {
            // Positions past the highlighters, which are the new and all rows, return null.
            return position < highlighters.size() ? highlighters.get(position) : null;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            SwatchView swatchView = view.findViewById(R.id.swatch);
            ImageView overflow = view.findViewById(R.id.overflow);

            Highlighter highlighterA;

            // Last row (all highlighters): no swatch, overflow set INVISIBLE so it keeps its
            // space, and a null tag.
            if (position == this.getCount() - 1) {
               swatchView.setVisibility(View.GONE);
               overflow.setVisibility(View.INVISIBLE);

               view.setTag(null);
               return view;
            }

            // Second-to-last row (new): the swatch is shown with the add symbol instead of a
            // color.
            if (position == this.getCount() - 2) {
               swatchView.setVisibility(View.VISIBLE);
               overflow.setVisibility(View.INVISIBLE);

               swatchView.setAddSymbol(true);
               view.setTag(null);
               return view;
            }

            // Rows are recycled through convertView, so visibility and the add symbol are reset
            // explicitly; otherwise a row reused from the new row would keep its add symbol and
            // hidden overflow.
            swatchView.setVisibility(View.VISIBLE);
            overflow.setVisibility(View.VISIBLE);
            long intensity = ((Highlighter) highlighters.get(position)).getInt64AtColumnNamed("intensity");

            swatchView.setIntensity(intensity);
            swatchView.SetOTColor(((Highlighter) highlighters.get(position)).getColor());
            swatchView.setAddSymbol(false);

            // Captured per row so the overflow click opens the menu for this row's highlighter.
            highlighterA = highlighters.get(position);

            overflow.setOnClickListener((v) -> {
               showPopupMenu(v, highlighterA);
            });

            view.setTag(highlighterA);

            return view;
         }
      };
   }

   public void onBackPressed() {
      close();
   }

   @Override
   public RelativeLayout getOverrideToolBar() {
      return null;
   }

   /**
    * Static entry point that forwards to goBack, which closes this fragment.
    */
   public static void invokeBackPressed(HighlighterFragment fragment, View view) {
      fragment.goBack(view);
   }

   /**
    * Static entry point that forwards to deleteAfterConfirm; dialog and which are ignored, and
    * deleteHighlighter still applies the last-highlighter check.
    */
   public static void invokeDeleteHighlighter(HighlighterFragment fragment, Highlighter highlighter, DialogInterface dialog, int which) {
      fragment.deleteAfterConfirm(highlighter, dialog, which);
   }

   private void goBack(View view) {
      this.onBackPressed();
   }

   private void deleteAfterConfirm(Highlighter highlighter, DialogInterface dialog, int which) {
      this.deleteHighlighter(highlighter);
   }

   private void reloadList() {
      // A pending fetch is cancelled, and a cancelled AsyncTask does not run onPostExecute, so an
      // older result cannot overwrite a newer list.
      if (this.fetchTask != null) {
         this.fetchTask.cancel(true);
      }
      this.fetchTask = new AsyncTask<Void, Void, ListAdapter>() {
         public ListAdapter doInBackground(Void... params) {
            ListAdapter adapter = null;
            // Any failure while building the adapter is printed and yields a null adapter, which
            // leaves the list without one.
            try {
               adapter = getAdapter();
            } catch (Throwable e) {
               e.printStackTrace();
            }
            return adapter;
         }

         public void onPostExecute(ListAdapter adapter) {
            Activity activity = HighlighterFragment.this.getActivity();
            // The adapter is installed only when the task was not cancelled, the activity is still
            // attached and not finishing, and the list view exists.
            if (!this.isCancelled() && activity != null && !activity.isFinishing() && mListView != null) {
               mListView.setAdapter(adapter);
               mListView.setOnItemClickListener(HighlighterFragment.this);
            }

            // Cleared after delivery so that the next reload has nothing to cancel.
            HighlighterFragment.this.fetchTask = null;
         }

         protected void onPreExecute() {
            // The old adapter is dropped before the fetch starts, so the list shows nothing while
            // loading.
            if (mListView != null) {
               mListView.setAdapter(null);
            }

         }
      };
      this.fetchTask.execute(new Void[0]);
   }

   @Deprecated
   public View badLayoutMethodThatIWillFix(View view) {
      // Stores the wrapper in the inherited wrapper field before returning it.
      this.wrapper = new otFragmentViewWrapper(view.getContext(), this);
      this.wrapper.addView(view);
      return (View) this.wrapper;
   }

}
