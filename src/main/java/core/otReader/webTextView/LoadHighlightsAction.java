/*
 * Turns changed annotation records from a data store into one JavaScript batch for the page.
 * Removal scripts come first, followed by add scripts for in-range highlights and notes. Items are
 * sorted by their count value and annotation type. Highlights and notes to add are collected into
 * lists and emitted once after the loop, and the combined text is then run on the page in a single
 * call.
 */
package core.otReader.webTextView;

import core.otBook.location.otEPubWordLocation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import unnamed.Annotation;
import unnamed.AnnotationManager;
import unnamed.DynamicValue;
import unnamed.ElementList;
import unnamed.ItemState;
import unnamed.MutableText;
import unnamed.ObjectList2;
import unnamed.OtString;
import unnamed.PropertyBag;
import unnamed.TypedMap;
import unnamed.VoidAction;
import unnamed.WebScriptCalls;

public final class LoadHighlightsAction
    implements VoidAction
{
   /**
    * All inputs are fixed at construction; startLocation and endLocation bound which annotations
    * are added.
    */
   public final otWebTextView webTextView;
   public final TypedMap dataStore;
   public final long bookId;
   public final otEPubWordLocation startLocation;
   public final otEPubWordLocation endLocation;

   public LoadHighlightsAction(
       otWebTextView webTextView,
       TypedMap dataStore,
       long bookId,
       otEPubWordLocation startLocation,
       otEPubWordLocation endLocation)
   {
      this.webTextView = webTextView;
      this.dataStore = dataStore;
      this.bookId = bookId;
      this.startLocation = startLocation;
      this.endLocation = endLocation;
   }

   @Override
   public final void invoke()
   {
      // Without an EPub resource nothing is done, not even loading highlighters.
      if (webTextView.GetEPubResource() == null)
         return;

      // Runs before the data store check, so highlighters load even when dataStore is null.
      webTextView.LoadHighlighters();

      if (dataStore == null)
         return;

      // The list is looked up under the annotation manager's managed data set name and cast to
      // ObjectList2.
      ObjectList2 dataSet =
          (ObjectList2) dataStore.getValue(AnnotationManager.getInstance().GetManagedDataSetName().value);

      if (dataSet == null || dataSet.items.size() <= 0)
         return;

      MutableText builder = new MutableText();
      ElementList highlights = new ElementList();
      ElementList notes = new ElementList();

      otEPubWordLocation.create(bookId, webTextView.mStartContentBlockId, 0);
      otEPubWordLocation.create(bookId, webTextView.mEndContentBlockId, 0);

      for (ItemState item : (ArrayList<ItemState>) dataSet.items)
      {
         PropertyBag data = item.target;

         // Only items whose target belongs to the annotation table are handled; all others are
         // skipped.
         boolean mightIncludeHighlights =
             data != null &&
             (data.name == Annotation.TableName().value ||
              StringUtils.equals(data.name, Annotation.TableName().value));
         if (mightIncludeHighlights == false)
            continue;

         long annotationId = data.getId();
         DynamicValue type = data.findProperty("annotation_type_id");
         long annotationType = type.getLong();

         // Annotation type 16 is collected as a highlight, type 1 as a note.
         switch (item.count)
         {
            // Counts 101 and 103 add an annotation: it is reloaded by id and given startLocation's
            // product id. It is collected only if it covers the start–end range. addIfAbsent keeps
            // an annotation that appears twice from being added twice.
            case 101:
               //@fallthrough
            case 103:
               Annotation annotation = AnnotationManager.getInstance().loadAnnotation(annotationId);
               if (annotation != null)
                   annotation.SetProductId(startLocation.productId);

               boolean addNote =
                (annotation == null)
                   ? false
                   : annotation.containsRange(startLocation, endLocation);

               if (addNote)
               {
                  if (annotationType == 16L)
                  {
                     highlights.addIfAbsent(annotation);
                  }
                  else if (annotationType == 1L)
                  {
                     notes.addIfAbsent(annotation);
                  }
               }
               break;

            // Count 102 appends a removal script straight away, with no load and no range check;
            // any other count is ignored.
            case 102:
               if (annotationType == 16L)
               {
                  OtString removeScript = WebScriptCalls.removeHighlight(annotationId);
                  builder.appendOTString(removeScript);
               }
               else if (annotationType == 1L)
               {
                  OtString removeScript = WebScriptCalls.removeNote(annotationId);
                  builder.appendOTString(removeScript);
               }
               break;
         }
      }

      // Add scripts go after every removal script collected in the loop, so in the batch removals
      // come before additions.
      if (highlights.items.size() > 0)
      {
         OtString addScript = WebScriptCalls.buildAddHighlightsDocument(highlights);
         builder.appendOTString(addScript);
      }

      if (notes.items.size() > 0)
      {
         OtString addScript = WebScriptCalls.addNotes(notes);
         builder.appendOTString(addScript);
      }

      // Run the collected script on the page.
      webTextView.RunJavascriptOnPage(new OtString(builder));
   }
}
